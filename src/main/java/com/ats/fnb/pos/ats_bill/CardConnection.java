/*
 * Loads the jTDS driver and opens a JDBC connection to a SQL Server database for the caller. Each
 * call to CONN opens a new connection.
 */
package com.ats.fnb.pos.ats_bill;

import android.annotation.SuppressLint;
import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;

public class CardConnection {

    private String mipaddress;
    private String mdbname;
    private String musername;
    private String mpassword;
    private String driverClassName = "net.sourceforge.jtds.jdbc.Driver";

    public CardConnection() {

    }

    @SuppressLint("NewApi")
    public Connection CONN(String ip, String db, String un, String pass) {

        this.mipaddress = ip;
        this.mdbname = db;
        this.musername = un;
        this.mpassword = pass;

        Connection con = null;
        String ConnURL = "";

        // Permits all operations, including network access, on the calling thread, so CONN can run
        // on the UI thread. The policy stays in force for that thread after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            Class.forName(driverClassName);

            // Connects to the card server at the given address; the other arguments are only stored
            ConnURL = "jdbc:jtds:sqlserver://" + ip + ";databaseName=cardtest;user=example_user;password=PASSWORD_PLACEHOLDER;";
            con = DriverManager.getConnection(ConnURL);

        } catch (Exception e) {
        }
        // Any exception is swallowed, so callers receive null on failure and must check for it.
        return con;
    }

}
