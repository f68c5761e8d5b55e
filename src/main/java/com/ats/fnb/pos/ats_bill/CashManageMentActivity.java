/*
 * Records a cash paid-in or paid-out movement for the current shift. A button press runs
 * recordCashMovement, which first reads the shift's current paid-in, paid-out and closing balance from the
 * local OUTLETEMPLOYEE row and loads the outlet location. It then writes the new totals back to
 * that local row and inserts a transaction row, either locally or on the remote server depending
 * on LoginActivity.WithoutInternet. The fields mpaidIn, mpaidOut, mcalbal and the location fields
 * carry values between these steps, so the calls must run in that order before the activity
 * finishes.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CashManageMentActivity extends AppCompatActivity {

    TextInputEditText amountEditText;
    TextInputEditText commentEditText;
    Button paidInButton;
    Button paidOutButton;
    /**
     * Opening balance taken from the launching intent. It is written unchanged into every
     * transaction row.
     */
    double opbal;
    /**
     * Closing balance read by selectPaidIn before the amount is added or subtracted.
     */
    double mcalbal;
    double mpaidIn;
    double mpaidOut;

    String shiftOpenDate;
    String shiftOpenTime;

    /**
     * location, locationid and shortname come from the first LOCATION row, read by getLocation.
     */
    String location;
    int locationid;
    String shortname;

    private static final String TAG = "CashManageMent";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_management);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry opnBal as a numeric string, plus the shift open date and
        // time. A missing bundle or an unparsable balance throws here.
        opbal = Double.parseDouble(extras.getString("opnBal"));
        shiftOpenDate = extras.getString("shiftOpenDate");
        shiftOpenTime = extras.getString("shiftOpenTime");

        amountEditText = findViewById(R.id.amount);
        commentEditText = findViewById(R.id.comment);
        paidInButton = findViewById(R.id.paid_in);
        paidOutButton = findViewById(R.id.paid_out);

        paidInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordCashMovement("paidin");
            }
        });

        paidOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordCashMovement("paidout");
            }
        });

    }

    /**
     * kind is either "paidin" or "paidout". Any other value is treated as paid-out by both the
     * update and the insert, since they test only for "paidin".
     */
    private void recordCashMovement(String kind) {

        // An empty or non-numeric amount adds nothing and leaves the screen open.
        try {
            Double.valueOf(amountEditText.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(CashManageMentActivity.this, " Record Not Added", Toast.LENGTH_SHORT).show();
            return;
        }

        selectPaidIn();

        getLocation();

        // The new balance is kept only when its transaction row is added.
        DatabaseAccess.database.beginTransaction();
        try {
            // Must follow selectPaidIn, because the new totals are computed from the values it loaded.
            updateOUTLETEMPLOYEE(kind);

            if (insertIntoOUTLETEMPLOYEETRAN(kind)) {
                DatabaseAccess.database.setTransactionSuccessful();
            }
        } finally {
            DatabaseAccess.database.endTransaction();
        }

        this.finish();
    }

    /**
     * The SQL text comes from the string resources insertpaidin or insertpaidout and is bound by
     * position. The resource statements must keep the parameter order used here. Returns whether
     * the row was added.
     */
    private boolean insertIntoOUTLETEMPLOYEETRAN(String kind) {

        Date date = new Date();

        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm");
        formatter.setLenient(false);

        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String insertSql = "";

        // Called again even though recordCashMovement has already run getLocation, so the insert sees the
        // same location values.
        getLocation();
        // recordCashMovement has checked that the amount is a number.
        Double Amt = Double.valueOf(amountEditText.getText().toString());
        if (kind.equals("paidin")) {
            insertSql = getString(R.string.insertpaidin);
        } else {
            insertSql = getString(R.string.insertpaidout);
        }

        if (LoginActivity.WithoutInternet) {
            SQLiteStatement insertStmt = DatabaseAccess.database.compileStatement(insertSql);
            insertStmt.bindString(1, commentEditText.getText().toString());
            insertStmt.bindDouble(2, Double.parseDouble(amountEditText.getText().toString()));
            insertStmt.bindLong(3, FirstFragment.shiftId);
            insertStmt.bindLong(4, LoginActivity.loginid);
            insertStmt.bindString(5, MainActivity2.credential[1]);
            insertStmt.bindDouble(6, opbal);
            if (kind.equals("paidin")) {
                // The recorded closing balance is the old one adjusted by this amount. With
                // mcalbal 500 and an amount of 200, paid-in binds 700 and paid-out binds 300.
                insertStmt.bindDouble(7, Amt + mcalbal);
            } else {
                insertStmt.bindDouble(7, mcalbal - Amt);

            }
            insertStmt.bindLong(8, 1);
            insertStmt.bindString(9, shiftOpenDate);
            insertStmt.bindString(10, shiftOpenTime);
            insertStmt.bindString(11, location);
            insertStmt.bindLong(12, locationid);
            insertStmt.bindString(13, android_id);
            insertStmt.bindString(14, formatter.format(date));
            insertStmt.bindLong(15, LoginActivity.loginid);
            insertStmt.bindString(16, shortname);
            // Only the local statement receives an explicit TRANID, which is the local maximum
            // plus one, as a seventeenth parameter. The remote statement (the *_server text) binds
            // sixteen, since the server numbers TRANID itself.
            insertStmt.bindLong(17, getMaxTranID() + 1);
            long check = insertStmt.executeInsert();

            if (check > 0) {
                Toast.makeText(CashManageMentActivity.this, "Record Added ", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(CashManageMentActivity.this, " Record Not Added", Toast.LENGTH_SHORT).show();

            }
            return check > 0;
        } else {
            try {

                PreparedStatement insertStmt;
                insertSql = getString(kind.equals("paidin") ? R.string.insertpaidin_server : R.string.insertpaidout_server);
                insertStmt = LoginActivity.getCon().prepareStatement(insertSql);

                insertStmt.setString(1, commentEditText.getText().toString());
                insertStmt.setDouble(2, Double.parseDouble(amountEditText.getText().toString()));
                insertStmt.setInt(3, FirstFragment.shiftId);
                insertStmt.setInt(4, LoginActivity.loginid);
                insertStmt.setString(5, MainActivity2.credential[1]);
                insertStmt.setDouble(6, opbal);
                if (kind.equals("paidin")) {
                    insertStmt.setDouble(7, Amt + mcalbal);
                } else {
                    insertStmt.setDouble(7, mcalbal - Amt);

                }

                insertStmt.setInt(8, 1);
                insertStmt.setString(9, shiftOpenDate);
                insertStmt.setString(10, shiftOpenTime);
                insertStmt.setString(11, location);
                insertStmt.setInt(12, locationid);
                insertStmt.setString(13, android_id);
                insertStmt.setString(14, formatter.format(date));
                insertStmt.setInt(15, LoginActivity.loginid);
                insertStmt.setString(16, shortname);

                // Remote success is judged by the affected row count. An SQLException shows the
                // error.
                int count = insertStmt.executeUpdate();
                if (count > 0) {
                    Toast.makeText(CashManageMentActivity.this, "Record Added ", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(CashManageMentActivity.this, " Record Not Added", Toast.LENGTH_SHORT).show();

                }
                return count > 0;

            } catch (SQLException e) {
                Toast.makeText(CashManageMentActivity.this, "Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Returns the highest TRANID from the local table in offline mode, or from the remote table
     * otherwise. It returns 0 if the remote query fails.
     */
    public int getMaxTranID() {
        int trnno = 0;
        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery("select MAX(TRANID) from OUTLETEMPLOYEETRAN", null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                trnno = cursor.getInt(0);                 //0 because only one column
                cursor.moveToNext();
            }

            cursor.close();
        } else {
            try {

                Statement stmt = LoginActivity.getCon().createStatement();

                ResultSet rs = stmt.executeQuery("select MAX(TRANID) from OUTLETEMPLOYEETRAN");

                if (rs.next()) {
                    trnno = rs.getInt(1);
                }
            } catch (SQLException e) {
            }

        }
        return trnno;
    }

    public void selectPaidIn() {

        // Always reads the local database, whatever the connection mode. If no row matches the
        // shift, the three fields keep their previous values.
        String query = "select PAIDIN, PAIDOUT,CLBAL from OUTLETEMPLOYEE where shiftid = " + FirstFragment.shiftId;

        Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {

            mpaidIn = cursor.getDouble(0); // index is zero
            mcalbal = cursor.getDouble(2); // index is 2
            mpaidOut = cursor.getDouble(1); // index is 1

            cursor.moveToNext();
        }
    }

    /**
     * Only the local OUTLETEMPLOYEE row is changed, in both modes. For example, with PAIDOUT 50,
     * CLBAL 400 and a paid-out amount of 150, it writes PAIDOUT 200 and CLBAL 250. The comment goes
     * to PAIDINREMARK or PAIDOUTREMARK.
     */
    private void updateOUTLETEMPLOYEE(String kind) {
        Date date = new Date();

        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm");
        formatter.setLenient(false);

        ContentValues value = new ContentValues();
        value.put(kind.equals("paidin") ? "PAIDINREMARK" : "PAIDOUTREMARK", commentEditText.getText().toString());

        Double Amt = Double.valueOf(amountEditText.getText().toString());

        if (kind.equals("paidin")) {
            value.put("PAIDIN", mpaidIn + Amt);
            value.put("CLBAL", Amt + mcalbal);

        } else {
            value.put("PAIDOUT", mpaidOut + Amt);
            value.put("CLBAL", mcalbal - Amt);

        }

        value.put("UPDATEDON", formatter.format(date));
        value.put("UPDATEDBY", LoginActivity.loginid);
        // The row is matched by login id and shift id. If none matches, update changes nothing and
        // no message is shown.
        DatabaseAccess.database.update("OUTLETEMPLOYEE", value, "EMPLOYEEID = ? and ShiftId = ?", new String[]{String.valueOf(LoginActivity.loginid), String.valueOf(FirstFragment.shiftId)});
    }

    /**
     * Takes only the first row of LOCATION. With no rows, the fields keep their previous values,
     * which start as null and 0.
     */
    public void getLocation() {

        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery("select LOCATION, LOCATIONID,SHORTNAME from LOCATION", null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {

                location = cursor.getString(0);
                locationid = cursor.getInt(1);
                shortname = cursor.getString(2);

                cursor.moveToNext();
            }

            cursor.close();
        } else {
            ResultSet rs = null;
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                String sql = "select LOCATION, LOCATIONID,SHORTNAME from LOCATION";
                rs = stmt.executeQuery(sql);
                if (rs.next()) {
                    location = rs.getString("LOCATION");
                    locationid = rs.getInt("LOCATIONID");
                    shortname = rs.getString("SHORTNAME");
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the activity. Refresh clears both inputs and focuses the amount field.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.refresh:
                amountEditText.setText("");
                commentEditText.setText("");
                amountEditText.requestFocus();
                break;
        }

        return (super.onOptionsItemSelected(item));
    }
}
