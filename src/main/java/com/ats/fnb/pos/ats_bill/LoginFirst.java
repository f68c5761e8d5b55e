/*
 * Gates the app behind an account check, then passes control to LoginActivity. On start it reads
 * the "PERFERENCE" preferences, and if an earlier login was saved it goes straight to
 * moveToNextActivity. Otherwise the user signs in against a remote SQL Server login database
 * through jTDS. A match saves the credentials, the database name, the licence day count (nod) and
 * the entry date. moveToNextActivity refreshes nod and entryDate from the server, or falls back to
 * the saved values. checkValidity then decides whether LoginActivity opens or this activity
 * finishes.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.StringTokenizer;

public class LoginFirst extends AppCompatActivity {

    EditText userName, password;
    Button loginBtn;
    SharedPreferences sharedPreferences;
    String connectionString, entryDate;
    int nod;
    Connection conn = null;
    boolean isFirstLogin = true;
    /**
     * Set by firstLogin, authUser and getOflineRecord; they hold the current account and database
     * name as public statics.
     */
    public static String user, pass, databaseName;
    public static final String TAG = "LoginFirst";

    /**
     * Keys under which saveInfo stores the login and licence values in the preferences.
     */
    public static final String USERNAME = "userName";
    public static final String PASSWORD = "password";
    public static final String DATABASE_NAME = "database name";
    public static final String NOD = "nod";
    public static final String ENTRY_DATE = "entry_date";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_first);

        sharedPreferences = getSharedPreferences("PERFERENCE", MODE_PRIVATE);
        // A saved login skips the form, but the layout setup below still runs after
        // moveToNextActivity returns.
        if(!firstLogin()){
            moveToNextActivity();
        }

        initWidget();
        setUpLoginButton();
    }



    private void initWidget(){
        userName = (EditText) findViewById(R.id.userName);
        password = (EditText) findViewById(R.id.password);
        loginBtn = (Button) findViewById(R.id.login);
    }

    private boolean firstLogin(){
        // A missing "isfirstrun" key counts as a first run; saveInfo later writes false.
        Boolean firstLogin = Boolean.valueOf(sharedPreferences.getBoolean("isfirstrun", true));

        if(firstLogin){
            return true;
        }else{
            user = sharedPreferences.getString(USERNAME, "");
            pass = sharedPreferences.getString(PASSWORD, "");
            databaseName = sharedPreferences.getString(DATABASE_NAME, "");
            nod = sharedPreferences.getInt(NOD, 0);
            entryDate = sharedPreferences.getString(ENTRY_DATE, "");
            return false;
        }
    }

    private void setUpLoginButton(){
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authUser();
            }
        });
    }


    private void authUser(){
        // serverConnection changes conn only when the connection succeeds. The null check below
        // therefore ends the attempt silently when no connection was ever made.
        serverConnection();
        user = userName.getText().toString();
        pass = password.getText().toString();
        if (conn == null) {
            return;
        }
        try {
            String query = "select connectionString,nod,entrydate from gguser_login where email = ? and password = ?";
            PreparedStatement ps = conn.prepareStatement(query);
            ps.setString(1, user);
            ps.setString(2, pass);
            ResultSet rs = ps.executeQuery();
            if(rs.next()){
                connectionString = rs.getString(1);
                // The second "|"-separated token of connectionString becomes databaseName, and the
                // first is discarded. For example, "srv|shopdb|x" gives "shopdb". A string with
                // fewer than two tokens throws NoSuchElementException, which the SQLException
                // handler does not catch.
                StringTokenizer st = new StringTokenizer(connectionString , "|" );
                st.nextToken();
                databaseName = st.nextToken();
                nod = rs.getInt(2);
                entryDate = rs.getString(3);
                saveInfo();
                moveToNextActivity();
            }else{
                // No matching row clears both fields so that the user can retype.
                userName.setText("");
                password.setText("");
            }
        } catch (SQLException e) {
        }
    }


    /**
     * Reloads the saved values when the server cannot be reached. The toast appears if any of
     * user, password or database name is empty, but the loaded values are kept either way.
     */
    private void getOflineRecord(){
        user = sharedPreferences.getString(USERNAME, "");
        pass = sharedPreferences.getString(PASSWORD, "");
        databaseName = sharedPreferences.getString(DATABASE_NAME, "");
        nod = sharedPreferences.getInt(NOD, 0);
        entryDate = sharedPreferences.getString(ENTRY_DATE, "");

        if(user.equals("") || pass.equals("") || databaseName.equals("")){
            Toast.makeText(LoginFirst.this,
                    "No Record Found. You Need Network Connection For First Run",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * commit writes synchronously, and setting "isfirstrun" to false makes the next start skip the
     * form.
     */
    private void saveInfo(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USERNAME, user);
        editor.putString(PASSWORD, pass);
        editor.putString(DATABASE_NAME, databaseName);
        editor.putInt(NOD, nod);
        editor.putString(ENTRY_DATE, entryDate);
        editor.putBoolean("isfirstrun", false);
        editor.commit();
    }


    private void serverConnection(){
        // permitAll lifts StrictMode's checks, so the JDBC network call can run on the calling
        // thread.
        StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(tp);

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            // Targets the s_login database on the host named by the licence_server string
            // resource. Any failure leaves conn unchanged.
            String connString = "jdbc:jtds:sqlserver://" + getString(R.string.licence_server) + ";databaseName=s_login;user=<DB_USER>;password=<DB_PASSWORD>;";
            conn = DriverManager.getConnection(connString);

        } catch (Exception e) {

        }
    }

    private void moveToNextActivity(){
        // updateDays runs first so that checkValidity sees the latest nod and entryDate.
        updateDays();
        if(!checkValidity()){
            finish();
            return;
        }
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void updateDays(){
        serverConnection();

        try{
            if(conn == null){
                getOflineRecord();
                return;
            }
            String query = "select nod,entrydate from gguser_login where email = ? and password = ?";
            PreparedStatement ps = conn.prepareStatement(query);
            ps.setString(1, user);
            ps.setString(2, pass);
            ResultSet rs = ps.executeQuery();
            // If no row matches, the earlier nod and entryDate stay in place and nothing is saved.
            if(rs.next()){
                nod = rs.getInt(1);
                entryDate = rs.getString(2);
                saveInfo();
            }



        }catch (SQLException e){

        }


    }

    /**
     * entryDate is split on "-" or space into year, month and day, and any text after the third
     * token is ignored. lastDate is the entry date plus nod days, and graceDate adds ten more. For
     * example, with nod 30, a check 35 days after entry passes lastDate but not graceDate.
     */
    private boolean checkValidity(){

        Calendar today = Calendar.getInstance();
        Calendar entryDateCal = Calendar.getInstance();
        Calendar lastDate = Calendar.getInstance();
        Calendar graceDate = Calendar.getInstance();
        // Without an entry date, the licence counts as not activated and the caller finishes the
        // activity.
        if(entryDate == null){
            Toast.makeText(this, "Not Activated", Toast.LENGTH_LONG).show();
            return false;
        }
        StringTokenizer st = new StringTokenizer(entryDate, "- " );
        int year = Integer.parseInt(st.nextToken());
        int month = Integer.parseInt(st.nextToken());
        int day = Integer.parseInt(st.nextToken());

        entryDateCal.set(Calendar.YEAR, year);
        entryDateCal.set(Calendar.MONTH, month);
        entryDateCal.set(Calendar.DAY_OF_MONTH, day);

        lastDate.set(Calendar.YEAR, year);
        lastDate.set(Calendar.MONTH, month);
        lastDate.set(Calendar.DAY_OF_MONTH, day);
        lastDate.add(Calendar.DAY_OF_MONTH, nod);

        // licence stays usable for 10 more days after expiry
        graceDate.set(Calendar.YEAR, year);
        graceDate.set(Calendar.MONTH, month);
        graceDate.set(Calendar.DAY_OF_MONTH, day);
        graceDate.add(Calendar.DAY_OF_MONTH, nod+10);




        if(graceDate.getTimeInMillis() - today.getTimeInMillis() <= 0){
            Toast.makeText(this, "Renew Your Licence. Contact\nExample Vendor Co", Toast.LENGTH_LONG).show();
            finish();
            return false;
        }


        long expiryTime = lastDate.getTimeInMillis() - today.getTimeInMillis();

        // Whole days until graceDate, truncated by integer division; in the nod 30, day 35 example
        // this gives 5.
        int left = (int) ((graceDate.getTimeInMillis() - today.getTimeInMillis()) /
                (1000*60*60*24));

        // Between lastDate and graceDate the user is only warned; both paths return true.
        if(expiryTime <= 0){
            Toast.makeText(this, "Please Renew License in " + left + " day(s)", Toast.LENGTH_LONG).show();
            return true;
        }
        return true;
    }

}
