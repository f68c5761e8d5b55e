/*
 * Lists non-void bills for a date range so one can be chosen for reprint, showing today's bills
 * when the screen opens. onCreate loads today's list by calling fillBillDetails with null bounds,
 * then wires two date fields to DatePickerDialogs that share one Calendar, myCalendar. changeView
 * reads both fields as MM/dd/yyyy text, queries again and swaps in a new BillDetailsAdapter.
 * fillBillDetails reads either through DatabaseAccess.database or through a JDBC connection from
 * LoginActivity, depending on LoginActivity.WithoutInternet. It labels each bill by its first
 * positive payment column.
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

public class ReprintBill extends AppCompatActivity {

    private RecyclerView billRecyclerView;
    private BillDetailsAdapter billDetailsAdapter;
    /**
     * The list the adapter currently shows; each new query replaces it with a new list rather than
     * changing the old one.
     */
    private List<Bill> billdetails;
    private LinearLayoutManager billLayout;
    /**
     * Both date pickers share this calendar, so picking a to-date also moves the date the
     * from-picker opens on, and the other way round.
     */
    Calendar myCalendar;
    EditText fromEditText,toEditText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reprintbill);

        billRecyclerView = (RecyclerView) findViewById(R.id.bill_details);
        billLayout = new LinearLayoutManager(this);
        // Null bounds make fillBillDetails use today's date for both ends of the range.
        billdetails = fillBillDetails(null,null);
        TextView header = (TextView)findViewById(R.id.toptitle);
        header.setText("Select Bill To Reprint ");
        billDetailsAdapter = new BillDetailsAdapter(billdetails);
        billRecyclerView.setLayoutManager(billLayout);
        billRecyclerView.setAdapter(billDetailsAdapter);

        myCalendar = Calendar.getInstance();
        fromEditText=(EditText)findViewById(R.id.fromDate);
        toEditText=(EditText)findViewById(R.id.toDate);
        // Writes the picked day into the shared calendar and shows it in the from field; toDateListener
        // below does the same for the to field.
        DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromEditText();
            }

        };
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
                new DatePickerDialog(ReprintBill.this, fromDateListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        toEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(ReprintBill.this, toDateListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        // Both fields start at the current date, which matches the null-bound query used for the
        // first list.
        updateFromEditText();
        updateToEditText();

    }
    /**
     * Uses the same MM/dd/yyyy pattern as fillBillDetails, so the field text can be passed
     * straight in as a query bound.
     */
    private void updateToEditText() {
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toEditText.setText(sdf.format(myCalendar.getTime()));
    }
    private void updateFromEditText() {
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromEditText.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Coming back to this screen rebuilds it from its own intent, so the list and both fields
     * reset to today.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            // The up arrow opens MainActivity2 and passes its static credential array in a bundle
            // under "credentials"; the item is still handed to the superclass afterwards.
            Intent intent = new Intent(this,MainActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putStringArray("credentials", MainActivity2.credential);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns one Bill for each non-void S_BILL row whose BILLDT lies between fromDate and toDate
     * inclusive, ordered by billno; when both are null, today's date is used for both bounds. The
     * method never returns null: after an SQLException in the JDBC branch, a toast is shown and
     * the rows read so far are returned.
     */
    private List<Bill> fillBillDetails(String fromDate,String toDate) {
        List<Bill> bills = new ArrayList<Bill>();

        //Date
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        dateFormat.setLenient(false);
        String date = dateFormat.format(new Date());

        if (LoginActivity.WithoutInternet) {
            Cursor cursor;
            // Without a range, show today's bills; a range puts the year in front of each
            // MM/dd/yyyy text, so that the texts compare in date order across years.
            if (fromDate == null && toDate == null)
                cursor = DatabaseAccess.database.rawQuery("select BILLID,NETAMT,UPDATEDON,CASHAMT,CARDAMT,CREDITAMT,CHQAMT,CRCUSTOMER from S_BILL where BILLDT BETWEEN '" + date + "' and '" + date + "' and VOID = 'N' order by billno", null);
            else
                cursor = DatabaseAccess.database.rawQuery("select  BILLID,NETAMT,UPDATEDON,CASHAMT,CARDAMT,CREDITAMT,CHQAMT,CRCUSTOMER from S_BILL where substr(BILLDT,7)||BILLDT BETWEEN substr(?1,7)||?1 and substr(?2,7)||?2 and VOID = 'N' order by billno", new String[]{fromDate, toDate});
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // never runs and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String datetime = cursor.getString(2);
                int billNo = cursor.getInt(0);
                double amount = cursor.getDouble(1);
                double cash = cursor.getDouble(3);
                double card = cursor.getDouble(4);
                double credit = cursor.getDouble(5);
                // The label takes the first positive amount in the order cash, card, credit. For
                // example, cash 0 and card 120.0 give CARD. If none of them is positive, the label
                // stays the literal CHQAMT.
                String payMode = "CHQAMT";
                if (cash > 0)
                    payMode = "CASH";
                else if (card > 0)
                    payMode = "CARD";
                else if (credit > 0) {
                    // Column 7 is CRCUSTOMER, so credit bills show the customer after the prefix.
                    payMode = "CREDIT : " + cursor.getString(7);
                }
                // The amount is stored as text from String.valueOf, for example 250.0 rather than
                // 250.
                Bill bd = new Bill(billNo, String.valueOf(amount), payMode, datetime);
                bills.add(bd);
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            // Closing the statement also closes its result set.
            try (PreparedStatement stmt = LoginActivity.getCon().prepareStatement("select BILLID,NETAMT,UPDATEDON,CASHAMT,CARDAMT,CREDITAMT,CHQAMT,CRCUSTOMER from S_BILL where BILLDT BETWEEN ? and ? and VOID = 'N' order by billno")) {
                ResultSet rs;
                // Both cases bind parameters to the same prepared statement; only the bound values
                // differ.
                if(fromDate == null && toDate == null)
                {
                    stmt.setString(1, date);
                    stmt.setString(2, date);
                }
                else
                {
                    stmt.setString(1, fromDate);
                    stmt.setString(2, toDate);
                }
                rs = stmt.executeQuery();
                while (rs.next()) {
                    String datetime = rs.getString("UPDATEDON");
                    int billNo = rs.getInt("BILLID");
                    double amount = rs.getDouble("NETAMT");
                    double cash = rs.getDouble("CASHAMT");
                    // CARDAMT and CREDITAMT are read only when no earlier column is positive.
                    // Forcing them to 0 otherwise gives the same label as the if chain below.
                    double card = cash > 0 ? 0 : rs.getDouble("CARDAMT");
                    double credit = cash > 0 || card > 0 ? 0 : rs.getDouble("CREDITAMT");
                    String payMode = "CHQAMT";
                    if (cash > 0)
                        payMode = "CASH";
                    else if (card > 0)
                        payMode = "CARD";
                    else if (credit > 0) {
                        String crcustomer = rs.getString("CRCUSTOMER");
                        payMode = "CREDIT : " + crcustomer;
                    }
                    Bill bd = new Bill(billNo, String.valueOf(amount), payMode, datetime);
                    bills.add(bd);
                }
            } catch (SQLException se){
                Toast.makeText(ReprintBill.this, "Error occured" + se, Toast.LENGTH_SHORT).show();
            }
        }
        return bills;
    }

    public void changeView(View v)
    {
        // The field text is passed as the bounds without checking. A fresh adapter is set with the
        // same layout manager instead of updating the old adapter.
        billdetails = fillBillDetails(fromEditText.getText().toString(),toEditText.getText().toString());
        billDetailsAdapter = new BillDetailsAdapter(billdetails);
        billRecyclerView.setLayoutManager(billLayout);
        billRecyclerView.setAdapter(billDetailsAdapter);
    }

}
