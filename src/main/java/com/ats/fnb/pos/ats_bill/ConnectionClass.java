/*
 * Opens a jTDS JDBC connection to SQL Server at the given ip and returns it, or null if the driver
 * or connection fails. The URL takes the database name from LoginFirst.databaseName. It places the
 * user name and password in the URL as well.
 */
package com.ats.fnb.pos.ats_bill;

import android.annotation.SuppressLint;
import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;

public class ConnectionClass {
    private String driverClass = "net.sourceforge.jtds.jdbc.Driver";
    private String musername, mpassword, mipaddress, mdbname;


    @SuppressLint("NewApi")
    public Connection CONN(String ip, String dbname, String username, String password) {
        mipaddress = ip;
        mdbname = dbname;
        musername = username;
        mpassword = password;

        Connection con = null;
        String ConnURL;
        // permitAll lets the network connection run on the calling thread, including the main
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            Class.forName(driverClass);
            ConnURL = "jdbc:jtds:sqlserver://" + ip + ";databaseName=" + LoginFirst.databaseName + ";user=" + username + ";password=" + password + ";";
            con = DriverManager.getConnection(ConnURL);
        } catch (Exception e) {
        }
        return con;
    }
}
