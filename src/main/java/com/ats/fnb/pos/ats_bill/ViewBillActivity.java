/*
 * Lists non-void bills from S_BILL for a date range. It starts with today's bills and reloads when
 * changeView runs with the range typed in the two date fields. fillBillDetails reads from the
 * local SQLite database when LoginActivity.WithoutInternet is set and over JDBC otherwise, and
 * turns each row into a Bill holding its number, net amount, pay mode and date-and-time text. Both
 * date fields are filled through date pickers that share one Calendar, and both use the MM/dd/yyyy
 * pattern that also formats today's default bound.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.BillDetailsAdapter;
import com.ats.fnb.pos.ats_bill.Model.Bill;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ViewBillActivity extends AppCompatActivity {

    private RecyclerView billRecyclerView;
    private BillDetailsAdapter billDetailsAdapter;
    private LinearLayoutManager billLayout;
    /**
     * The current bill rows, replaced as a whole on each changeView.
     */
    private List<Bill> billdetails;
    EditText fromEditText,toEditText;
    /**
     * fillBillDetails overwrites this with each row's bill date as it loops, so afterwards it
     * holds the last row's date.
     */
    String date;
    /**
     * Shared by both pickers and both label updaters, so each picker opens on the last date chosen
     * in either field.
     */
    Calendar myCalendar;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reprintbill);

        billRecyclerView = (RecyclerView) findViewById(R.id.bill_details);
        billLayout = new LinearLayoutManager(ViewBillActivity.this);
        // Null bounds make fillBillDetails use today's date for both ends of the range.
        billdetails = fillBillDetails(null,null);
        billDetailsAdapter = new BillDetailsAdapter(billdetails);
        billRecyclerView.setLayoutManager(billLayout);
        billRecyclerView.setAdapter(billDetailsAdapter);
        myCalendar = Calendar.getInstance();
        TextView textView = (TextView) findViewById(R.id.toptitle);
        textView.setText("Select Bill To View Detail");
        fromEditText = (EditText) findViewById(R.id.fromDate);
        toEditText = (EditText) findViewById(R.id.toDate);
        // Writes the picked date into the shared calendar, then copies it into the from field
        // only.
        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromEditText();
            }

        };

        // Same as the from listener, but it refreshes only the to field.
        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToEditText();
            }

        };


        fromEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ViewBillActivity.this, fromDateListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });



        toEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ViewBillActivity.this, toDateListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // myCalendar still holds the current time here, so both fields start at today's date,
        // which matches the initial list.
        updateFromEditText();
        updateToEditText();

    }

    private void updateToEditText() {
        String myFormat = "MM/dd/yyyy";
        // Locale.US keeps the digits and layout the same whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        toEditText.setText(sdf.format(myCalendar.getTime()));


    }

    private void updateFromEditText() {
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        fromEditText.setText(sdf.format(myCalendar.getTime()));

    }



    @Override
    protected void onRestart() {
        // Each return to this screen finishes it and starts the same intent again. The list is
        // then rebuilt from the database with today's range, and the date fields go back to today.
        super.onRestart();

        finish();
        startActivity(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if(item.getItemId() == android.R.id.home)
        {
            // Going home starts MainActivity2 with the shared credential array but does not finish
            // this activity.
            Intent intent = new Intent(this,MainActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putStringArray("credentials",MainActivity2.credential);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the bill list for BILLDT between fromDate and toDate, both ends included. When both are
     * null, today's date in MM/dd/yyyy is used for both bounds. Only rows with VOID = 'N' are
     * kept, ordered by BILLID.
     */
    private List<Bill> fillBillDetails(String fromDate,String toDate)
    {
        List<Bill> billList = new ArrayList<>();
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        dateFormat.setLenient(false);
        String today = dateFormat.format(new Date());
        if(LoginActivity.WithoutInternet)
        {
            Cursor cursor;
            // Today's list matches BILLDT as stored; a range puts the year in front of each
            // MM/dd/yyyy text, so that the texts compare in date order across years.
            if(fromDate == null && toDate == null)
             cursor = DatabaseAccess.database.rawQuery("select BILLID,NETAMT,UPDATEDON,BILLDT,CASHAMT,CARDAMT,CREDITAMT,CHQAMT,CRCUSTOMER from S_BILL where BILLDT BETWEEN ? and ? and VOID = 'N' order by billid", new String[]{today, today});
            else
             cursor = DatabaseAccess.database.rawQuery("select BILLID,NETAMT,UPDATEDON,BILLDT,CASHAMT,CARDAMT,CREDITAMT,CHQAMT,CRCUSTOMER from S_BILL where substr(BILLDT,7)||BILLDT BETWEEN substr(?1,7)||?1 and substr(?2,7)||?2 and VOID = 'N' order by billid", new String[]{fromDate, toDate});


            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                // Offline, UPDATEDON and BILLDT are used exactly as stored, while the online
                // branch reformats BILLDT.
                String time = cursor.getString(2);
                date = cursor.getString(3);
                int billno = cursor.getInt(0);
                String payMode;

                double netAmount = cursor.getDouble(1);
                // The pay mode is the first of cash, card and credit with a positive amount,
                // otherwise CHQAMT. For example, CASHAMT 0 and CARDAMT 250 give CARD, and
                // CREDITAMT 100 with CRCUSTOMER X gives CREDIT : X.
                if(cursor.getDouble(4) > 0.0)
                    payMode = "CASH";
                else if(cursor.getDouble(5) > 0.0)
                    payMode = "CARD";
                else if(cursor.getDouble(6) > 0.0)
                    payMode = "CREDIT : " + cursor.getString(8);
                else
                    payMode = "CHQAMT";

                // String.valueOf on a double keeps the decimal point, so a net amount of 250
                // becomes 250.0. The date and time are joined with two spaces.
                billList.add(new Bill(billno,String.valueOf(netAmount),payMode,date+"  "+time));
                cursor.moveToNext();
            }
            cursor.close();
        }
        else{
            // The bounds are bound as strings, so the database compares them against BILLDT in
            // MM/dd/yyyy form. Closing the statement also closes its result set.
            try (PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement("select BILLID,NETAMT,UPDATEDON,BILLDT,CASHAMT,CARDAMT,CREDITAMT,CHQAMT,CRCUSTOMER from S_BILL where BILLDT BETWEEN ? and ? and VOID = 'N'  order by billid"))
            {

                if(fromDate == null && toDate == null) {
                    preparedStatement.setString(1, today);
                    preparedStatement.setString(2, today);
                }
                else
                {
                    preparedStatement.setString(1, fromDate);
                    preparedStatement.setString(2, toDate);
                }

                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next())
                {
                    String time = resultSet.getString("UPDATEDON");
                    // The SQL date is reformatted to MM/dd/yyyy, so online rows show the same date
                    // layout as the offline ones.
                    date = dateFormat.format(resultSet.getDate("BILLDT"));
                    int billno = resultSet.getInt("BILLID");
                    String payMode;
                    double netAmount = resultSet.getDouble("NETAMT");
                    if(resultSet.getDouble("CASHAMT") > 0.0)
                        payMode = "CASH";
                    else if(resultSet.getDouble("CARDAMT") > 0.0)
                        payMode = "CARD";
                    else if(resultSet.getDouble("CREDITAMT") > 0.0)
                        payMode = "CREDIT : " + resultSet.getString("CRCUSTOMER");
                    else
                        payMode = "CHQAMT";

                    billList.add(new Bill(billno, String.valueOf(netAmount), payMode,date+"  "+time));
                }
            }
            catch (SQLException sq)
            {
                // On error, the toast shows the exception text, and the bills read before the
                // failure are still returned.
                Toast.makeText(this, "Error occured"+sq, Toast.LENGTH_SHORT).show();
            }
        }
        return billList;
    }

    /**
     * Takes a View so it matches the click-handler form. It re-queries using the text in both
     * fields and installs a fresh adapter instead of updating the old one.
     */
    public void changeView(View view) {

        billdetails = fillBillDetails(fromEditText.getText().toString(),toEditText.getText().toString());
        billDetailsAdapter = new BillDetailsAdapter(billdetails);
        billRecyclerView.setLayoutManager(billLayout);
        billRecyclerView.setAdapter(billDetailsAdapter);
    }
}
