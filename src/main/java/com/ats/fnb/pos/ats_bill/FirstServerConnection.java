/*
 * Runs the one-time server setup before login. A first-run flag in the "PERFERENCE" preferences
 * decides the path. On first run the form collects an address, database name, user name and
 * password and tests them through ConnectionClass.CONN. A successful test reveals the save button,
 * which stores the values and clears the flag. Every later start goes straight to LoginActivity.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;

public class FirstServerConnection extends AppCompatActivity {
    private static final  String TAG="FirstServerConnection";

    private EditText editTextIpAddress, editTextDbName, editTextUserName, editTextPassword;
    private Button btnSave,btnCheckConnection;
    private ConnectionClass connectionClass;
    private Connection con;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_serverconnection);

        SharedPreferences prefs =getSharedPreferences("PERFERENCE", MODE_PRIVATE);
        // The flag defaults to true, so a fresh install shows the setup form.
        Boolean isFirsttime=prefs.getBoolean("isfirstrun",true);
        if (isFirsttime) {
            editTextIpAddress = findViewById(R.id.ipaddress_edittext);
            editTextDbName = findViewById(R.id.dbname_edittext);
            editTextUserName = findViewById(R.id.username_edittext);
            editTextPassword = findViewById(R.id.password_edittext);
            btnSave = findViewById(R.id.btnsave);
            btnCheckConnection=findViewById(R.id.connectionCheck);

            btnCheckConnection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connectionClass = new ConnectionClass();
                    // A null connection means the check failed; only a non-null one makes the save
                    // button visible.
                    con = connectionClass.CONN(editTextIpAddress.getText().toString(), editTextDbName.getText().toString(), editTextUserName.getText().toString(), editTextPassword.getText().toString());
                    if (con == null) {
                        Toast.makeText(FirstServerConnection.this, "Error in Sql server connection", Toast.LENGTH_SHORT).show();
                    } else {
                        btnSave.setVisibility(View.VISIBLE);
                        Toast.makeText(FirstServerConnection.this, "Connection Established", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the four entered values under ServerDetails before clearing the
                    // first-run flag. If the app stopped in between, setup would show again rather
                    // than be skipped without saved details. commit writes synchronously, so both
                    // are in place before login starts.
                    SharedPreferences.Editor editor = getSharedPreferences("ServerDetails", MODE_PRIVATE).edit();
                    editor.putString("ip", editTextIpAddress.getText().toString());
                    editor.putString("db", editTextDbName.getText().toString());
                    editor.putString("usrname", editTextUserName.getText().toString());
                    editor.putString("pwd", editTextPassword.getText().toString());
                    editor.commit();
                    getSharedPreferences("PERFERENCE", MODE_PRIVATE).edit().putBoolean("isfirstrun", false).commit();
                    Intent intent=new Intent(FirstServerConnection.this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        } else {
            // Setup is already done: the app opens login directly and finishes this activity, so
            // back does not return here.
            Intent intent=new Intent(FirstServerConnection.this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
