/*
 * Collects a customer's name, mobile number, email and two address lines, and validates them. It
 * then writes the same customer record into the remote Master table (only while online) and
 * afterwards into the local SQLite Master table. On success it makes the new customer the current
 * one in FirstFragment's static state and reopens MainActivity2 with the stored credentials.
 * getMaxAID supplies the next local AID, and the refresh menu item clears the form.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Model.Customer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddNewCustomerActivity extends AppCompatActivity {

    EditText custName;
    EditText CustNo, CustEmail, CustAdd1, CustAdd2;
    Button submitButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);

        custName = findViewById(R.id.customer_name);
        CustNo = findViewById(R.id.customer_no);
        CustEmail = findViewById(R.id.emailaddress);
        CustAdd1 = findViewById(R.id.address);
        CustAdd2 = findViewById(R.id.address2);

        submitButton = findViewById(R.id.submit_customer);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cusName = custName.getText().toString();
                String cusNo = CustNo.getText().toString();


                // Checks run in order and stop at the first failure, so only one field shows an
                // error at a time. The address fields are never validated.
                if (TextUtils.isEmpty(cusName)) {
                    custName.setError("Customer Name Required");
                } else if (TextUtils.isEmpty(cusNo)) {
                    CustNo.setError("Mobile Number Required");
                } else if (CustNo.length() != 10) {
                    CustNo.setError("Mobile Number Incorrect");
                } else if (!EmailReceipt.isEmailValid(CustEmail.getText().toString())) {
                    CustEmail.setError("Enter Valid Email");
                } else {
                    addCustomer(cusName, cusNo, CustEmail.getText().toString(), CustAdd1.getText().toString(), CustAdd2.getText().toString());

                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home returns true at once after going back. Refresh breaks out of the switch and still
        // passes the item to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.refresh:
                refresh();
                break;
        }

        return (super.onOptionsItemSelected(item));
    }

    /**
     * Both inserts share one try block, so an SQLException from the remote insert skips the local
     * one. Whether the customer counts as added is decided only by the local insert's result in
     * check. The new customer keeps its AID and e-mail (in terminalno, as the search gives it).
     */
    private void addCustomer(final String custName, final String custNo, final String emailAdd, String Add1, String Add2) {


        Date date = new Date();

        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        formatter.setLenient(false);

        String todayDateAndTime = formatter.format(date);

        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Starts at -1 so that a failure before the local insert leads to the "Customer Not Added"
        // branch. executeInsert also returns -1 when the SQLite insert fails.
        long check = -1;

        int serverRows = 0;
        try {
            // The server copy is written only while online; offline the local row alone is added.
            if (!LoginActivity.WithoutInternet) {
            PreparedStatement stmt = LoginActivity.getCon().prepareStatement("insert into Master(slabid," +
                    "DOB," +
                    "DOA," +
                    "ACCtype," +
                    "ACCOUNT," +
                    "OPBAL," +
                    "CLBAL," +
                    "DRCR," +
                    "add1," +
                    "add2," +
                    "add3," +
                    "telephone," +
                    "ref," +
                    "accid," +
                    "TERMINALNO," +
                    "CREATEDON," +
                    "CREATEDBY" +
                    ")" +
                    "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // Values are bound by position and follow the column list above. The customer name
            // goes to ACCOUNT, the two address lines to add1 and add2, and the mobile number to
            // ref. The email goes to the fifteenth column, and the formatted timestamp and login
            // id go to the last two.
            stmt.setInt(1, 0);
            stmt.setString(2, "02/29/1804");
            stmt.setString(3, "02/29/1804");
            stmt.setString(4, "TYPE I");
            stmt.setString(5, custName);
            stmt.setInt(6, 0);
            stmt.setInt(7, 0);
            stmt.setString(8, "DR");
            stmt.setString(9, Add1);
            stmt.setString(10, Add2);
            stmt.setString(11, "");
            stmt.setInt(12, 0);
            stmt.setString(13, custNo);
            stmt.setInt(14, 2);
            stmt.setString(15, emailAdd);
            stmt.setString(16, todayDateAndTime);
            stmt.setInt(17, LoginActivity.loginid);


            serverRows = stmt.executeUpdate();
            }

            //Update LOCAL DATABASE
            SQLiteStatement statement = DatabaseAccess.database.compileStatement("insert into Master(slabid," +
                    "DOB," +
                    "DOA," +
                    "ACCtype," +
                    "ACCOUNT," +
                    "OPBAL," +
                    "CLBAL," +
                    "DRCR," +
                    "add1," +
                    "add2," +
                    "add3," +
                    "telephone," +
                    "ref," +
                    "accid," +
                    "TERMINALNO," +
                    "CREATEDON," +
                    "CREATEDBY," +
                    "AID" +
                    ")" +
                    "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            statement.bindLong(1, 0);
            statement.bindString(2, "02/29/1804");
            statement.bindString(3, "02/29/1804");
            statement.bindString(4, "TYPE I");
            statement.bindString(5, custName);
            statement.bindLong(6, 0);
            statement.bindLong(7, 0);
            statement.bindString(8, "DR");
            statement.bindString(9, Add1);
            statement.bindString(10, Add2);
            statement.bindString(11, "");
            statement.bindLong(12, 0);
            statement.bindString(13, custNo);
            statement.bindLong(14, 2);
            statement.bindString(15, emailAdd);
            statement.bindString(16, todayDateAndTime);
            statement.bindLong(17, LoginActivity.loginid);
            // getMaxAID reads the local maximum: a highest AID of 41 binds 42.
            statement.bindLong(18, getMaxAID() + 1);

            check = statement.executeInsert();


        } catch (SQLException | android.database.SQLException e) {
            Toast.makeText(this, " " + e, Toast.LENGTH_SHORT).show();
        }
        if (check >= 0) {
            Toast.makeText(AddNewCustomerActivity.this, "Customer Added ", Toast.LENGTH_SHORT).show();

            // The new customer is pushed straight into FirstFragment's static fields and its name
            // view, so that screen shows the customer when MainActivity2 appears again.
            FirstFragment.finalCustomer = new Customer(custName, custNo, "", "0", getMaxAID(), Add1, Add2, 0, emailAdd);
            FirstFragment.CustomerName.setText(FirstFragment.finalCustomer.getAccount());

            Intent goToPreviousActivity = new Intent(AddNewCustomerActivity.this, MainActivity2.class);
            Bundle bundle = new Bundle();
            // Passes MainActivity2's static credential array under the "credentials" key to the
            // MainActivity2 instance that this intent starts.
            bundle.putStringArray("credentials", MainActivity2.credential);
            goToPreviousActivity.putExtras(bundle);
            startActivity(goToPreviousActivity);
        } else {
            Toast.makeText(AddNewCustomerActivity.this, "Customer Not Added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the highest AID in the local Master table, online or offline, since the local row is
     * numbered from it in both modes. An aggregate query always yields one row, so the isAfterLast
     * check only guards the read.
     */
    public int getMaxAID() {

        int aid = 0;
        Cursor cursor = DatabaseAccess.database.rawQuery("select MAX(AID) from MASTER", null);
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            aid = cursor.getInt(0);                 //0 because only one column
            cursor.moveToNext();
        }
        cursor.close();
        return aid;
    }

    /**
     * Clears every input and returns focus to the name field. Called from the refresh menu item.
     */
    private void refresh() {

        custName.setText("");
        CustNo.setText("");
        CustEmail.setText("");
        CustAdd1.setText("");
        CustAdd2.setText("");
        custName.requestFocus();
    }
}
