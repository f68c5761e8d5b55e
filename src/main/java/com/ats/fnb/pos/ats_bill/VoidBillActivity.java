/*
 * Lists today's bills that are not void for the user to choose from, loading them once in onCreate
 * into a BillDetailsAdapter. Bills come from local SQLite when LoginActivity.WithoutInternet is
 * set and from the JDBC connection otherwise. Both branches use the same columns and the same rule
 * for naming the payment mode. Returning to the screen restarts the activity, so the list is
 * reloaded.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.BillDetailsAdapter;
import com.ats.fnb.pos.ats_bill.Model.Bill;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VoidBillActivity extends AppCompatActivity {
    final String TAG = "VoidBillActivity";

    private RecyclerView billRecyclerView;
    private LinearLayoutManager billLayout;
    private BillDetailsAdapter billDetailsAdapter;
    private List<Bill> billdetails;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_void_bill);
        billRecyclerView = (RecyclerView) findViewById(R.id.bill_details);

        billLayout = new LinearLayoutManager(this);
        billdetails = fillBillDetails();
        billDetailsAdapter = new BillDetailsAdapter(billdetails);
        billRecyclerView.setLayoutManager(billLayout);
        billRecyclerView.setAdapter(billDetailsAdapter);
    }

    /**
     * Replaces this instance with a fresh one from the same intent, so changes made on another
     * screen show up in the list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up opens MainActivity2 with its static credential array as the "credentials" extra; this
        // activity is not finished here.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putStringArray("credentials", MainActivity2.credential);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one Bill per S_BILL row dated today and not void, ordered by billno; the shown number
     * is BILLID and the amount is NETAMT as text.
     */
    private List<Bill> fillBillDetails() {

        List<Bill> bills = new ArrayList<>();
        // BILLDT is matched as exact MM/dd/yyyy text, so only rows stored in that exact form are
        // found.
        DateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        dateformat.setLenient(false);
        Date date = new Date();
        String currentdate = dateformat.format(date);

        String paymode;
        if (LoginActivity.WithoutInternet) {
            // Here today's date is pasted into the SQL text; the JDBC branch binds it as a
            // parameter instead.
            Cursor row = DatabaseAccess.database.rawQuery("select BILLID,NETAMT,UPDATEDON,CASHAMT,CARDAMT,CREDITAMT,CHQAMT,CRCUSTOMER from S_BILL where BILLDT = '" + currentdate + "' and VOID = 'N' order by billno", null);
            row.moveToFirst();
            while (!row.isAfterLast()) {

                String time = row.getString(2);
                int billno = row.getInt(0);
                double amt = row.getDouble(1);
                // The first non-zero amount column decides the payment mode; cheque is the fallback
                paymode = row.getDouble(3) > 0.0 ? "CASH"
                        : row.getDouble(4) > 0.0 ? "CARD"
                        : row.getDouble(5) > 0.0 ? "CREDIT : " + row.getString(7) : "CHQAMT";
                bills.add(new Bill(billno, String.valueOf(amt), paymode, time));
                row.moveToNext();
            }
            row.close();
        } else {
            // Closing the statement also closes its result set.
            try (PreparedStatement stmt = LoginActivity.getCon().prepareStatement("select BILLID,NETAMT,UPDATEDON,CASHAMT,CARDAMT,CREDITAMT,CHQAMT,CRCUSTOMER from S_BILL where BILLDT = ? and VOID = 'N' order by billno")) {
                stmt.setString(1, currentdate);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {

                    String time = rs.getString("UPDATEDON");
                    int billno = rs.getInt("BILLID");
                    double amt = rs.getDouble("NETAMT");
                    // Checks in the same order as the SQLite branch. For example, cash 0, card 0
                    // and credit 150 give "CREDIT : " followed by CRCUSTOMER, and all three at
                    // zero or below give "CHQAMT".
                    paymode = rs.getDouble("CASHAMT") > 0.0 ? "CASH"
                            : rs.getDouble("CARDAMT") > 0.0 ? "CARD"
                            : rs.getDouble("CREDITAMT") > 0.0 ? "CREDIT : " + rs.getString("CRCUSTOMER") : "CHQAMT";
                    bills.add(new Bill(billno, String.valueOf(amt), paymode, time));
                }
            } catch (SQLException e) {
                // A query failure shows a toast and returns whatever bills were read before it,
                // possibly none.
                Toast.makeText(this, "Error occured" + e, Toast.LENGTH_SHORT).show();
            }
        }
        return bills;
    }
}
