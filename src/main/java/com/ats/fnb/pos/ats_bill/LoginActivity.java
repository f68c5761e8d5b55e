package com.ats.fnb.pos.ats_bill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * User login. Opens the local database, checks the user name and password against s_login (on
 * the server while online, else in the local copy), keeps the user's id and passwords in the static
 * fields below and opens MainActivity2 with the "credentials" extra:
 * [0] loginid, [1] user name, [2] waiter number (the loginid, as bills store WAITERNO).
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * When true every screen uses the local SQLite copy instead of the server.
     */
    public static boolean WithoutInternet;
    public static int loginid;
    public static String android_id;
    /**
     * Passwords of the logged-in user for void, complimentary bill, discount, bill reprint, bill
     * edit and complimentary item (s_login columns void, comp, disc, bill, editbill, compitem).
     */
    public static String voidBill, compBill, discBill, bill, editbill, compitem;

    private static Connection con;
    private static Context appContext;

    private static final String LOGIN_QUERY = "select loginid,username,void,comp,disc,bill,editbill,compitem from s_login where username = ? and password = ?";

    EditText userName, password;
    Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        appContext = getApplicationContext();
        DatabaseAccess.open(this);
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        userName = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        loginBtn = findViewById(R.id.login_button);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(userName.getText().toString(), password.getText().toString());
            }
        });
    }

    private void login(String user, String pass) {
        // row holds the selected columns by position; [0] is left empty, the loginid goes to id.
        String[] row = null;
        int id = 0;
        Connection connection = WithoutInternet ? null : getCon();
        boolean local = connection == null;
        if (!local) {
            try {
                PreparedStatement ps = connection.prepareStatement(LOGIN_QUERY);
                ps.setString(1, user);
                ps.setString(2, pass);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    id = rs.getInt(1);
                    row = new String[8];
                    for (int i = 1; i < 8; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                }
                rs.close();
                ps.close();
            } catch (SQLException e) {
                row = null;
                local = true;
            }
        }
        if (local) {
            Cursor cursor = DatabaseAccess.database.rawQuery(LOGIN_QUERY, new String[]{user, pass});
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
                row = new String[8];
                for (int i = 1; i < 8; i++) {
                    row[i] = cursor.getString(i);
                }
            }
            cursor.close();
        }

        if (row == null) {
            Toast.makeText(this, "Invalid User Name or Password", Toast.LENGTH_SHORT).show();
            return;
        }

        loginid = id;
        voidBill = row[2];
        compBill = row[3];
        discBill = row[4];
        bill = row[5];
        editbill = row[6];
        compitem = row[7];

        String[] credentials = {String.valueOf(loginid), row[1], String.valueOf(loginid)};
        Intent intent = new Intent(this, MainActivity2.class);
        intent.putExtra("credentials", credentials);
        startActivity(intent);
        finish();
    }

    /**
     * The shared server connection, made from the details FirstServerConnection saved. Null when no
     * details are saved or the server cannot be reached.
     */
    public static Connection getCon() {
        try {
            if (con != null && !con.isClosed()) {
                return con;
            }
        } catch (SQLException e) {
        }
        con = null;
        if (appContext == null) {
            return null;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("ServerDetails", MODE_PRIVATE);
        String ip = prefs.getString("ip", null);
        if (ip == null) {
            return null;
        }
        con = new ConnectionClass().CONN(ip, prefs.getString("db", ""), prefs.getString("usrname", ""), prefs.getString("pwd", ""));
        return con;
    }

    public static void closeCon() {
        if (con != null) {
            try {
                con.close();
            } catch (SQLException e) {
            }
            con = null;
        }
    }
}
