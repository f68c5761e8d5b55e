/*
 * Shows sales totals for a date range and prints them as a text summary to a network printer.
 * onCreate must run initWidgets before setCurrentDateAndTime and fetchRecord, since both use the
 * date fields. fetchRecord copies the field text into fromDate and toDate and runs one aggregate
 * query on s_bill through DatabaseAccess.database, whatever LoginActivity.WithoutInternet says. It
 * stores the results in float fields that fillRecord and print both read. Each date field has its
 * own Calendar for its picker. print joins the header rows and the last fetched totals, then sends
 * the text to the address from getIp.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SaleReport extends AppCompatActivity {

    EditText mFromDate, mToDate;
    Button goButton;
    TextView mSubTotal, mDiscountAmount, mTotalAmount,
            mCashAmount, mCardAmount, mCreditAmount, mChequeAmount, mBillCount;
    /**
     * Formats every date put into the fields, so the field text, which becomes the query bounds,
     * is always MM/dd/yyyy.
     */
    DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
    Calendar fromCalendar, toCalendar;
    /**
     * These are set only in fetchRecord, so print reports the range of the last fetch even if the
     * fields were changed since.
     */
    String fromDate, toDate;

    /**
     * Totals from the last fetchRecord, read by fillRecord and print.
     */
    float subTotal, discountAmount, totalAmount, cashAmount, cardAmount, creditAmount, chequeAmount;
    int billcount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_report);
        dateFormatter.setLenient(false);
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initWidgets();
        initVariable();
        setCurrentDateAndTime();
        // Today's totals are loaded before the pickers and Go button are wired; fetchRecord only
        // needs the fields that setCurrentDateAndTime has just filled.
        fetchRecord();
        setUpDateListener();
        setUpGoButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sale_report_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch still falls through to the superclass, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.print:
                print();
                break;
            case R.id.refresh:
                refresh();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpGoButton() {
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchRecord();
            }
        });
    }

    private void initWidgets() {
        mFromDate = (EditText) findViewById(R.id.fromDate);
        mToDate = (EditText) findViewById(R.id.toDate);
        goButton = (Button) findViewById(R.id.changeLayout);
        mSubTotal = (TextView) findViewById(R.id.subtotal);
        mDiscountAmount = (TextView) findViewById(R.id.discount_amount);
        mTotalAmount = (TextView) findViewById(R.id.total_amount);
        mCashAmount = (TextView) findViewById(R.id.cash_sale);
        mCardAmount = (TextView) findViewById(R.id.card_sale);
        mCreditAmount = (TextView) findViewById(R.id.credit_sale);
        mChequeAmount = (TextView) findViewById(R.id.cheque_sale);
        mBillCount = (TextView) findViewById(R.id.bill_count);
    }

    private void setUpDateListener() {
        // Each picker has its own calendar, so it reopens on the date it last set.
        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setFromDate(fromCalendar);

            }
        };
        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setToDate(toCalendar);
            }
        };

        mFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog fromDialog = new DatePickerDialog(SaleReport.this, fromDateListener,
                        fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                fromDialog.show();
            }
        });
        mToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog toDialog = new DatePickerDialog(SaleReport.this, toDateListener,
                        toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                toDialog.show();
            }
        });
    }

    private void initVariable() {
        subTotal = 0;
        discountAmount = 0;
        totalAmount = 0;
        cashAmount = 0;
        cardAmount = 0;
        creditAmount = 0;
        chequeAmount = 0;
        billcount = 0;
    }

    /**
     * Sets both fields to today so the next fetch covers one day. The calendars are left
     * unchanged, so the pickers still open on their last picked dates.
     */
    private void setCurrentDateAndTime() {
        Date date = new Date();
        String dateTime = dateFormatter.format(date);
        mFromDate.setText(dateTime);
        mToDate.setText(dateTime);
    }

    private void setFromDate(Calendar date) {
        Date myDate = date.getTime();
        String dateTime = dateFormatter.format(myDate);
        mFromDate.setText(dateTime);
    }

    private void setToDate(Calendar date) {
        Date myDate = date.getTime();
        String dateTime = dateFormatter.format(myDate);
        mToDate.setText(dateTime);
    }

    private void fetchRecord() {
        fromDate = mFromDate.getText().toString();
        toDate = mToDate.getText().toString();
        // The sums are subtotal (totalamt-disamt), discount, net, then cash, card, credit and
        // cheque, plus count(*). Both bounds are inclusive, and rows with void 'Y' are left out.
        // The year is put in front of each MM/dd/yyyy text, so that the texts compare in date
        // order across years.
        // An aggregate without GROUP BY always returns one row, so moveToNext succeeds and the
        // count is 0 for an empty range.
        String query = "select sum(totalamt-disamt) ,sum(disamt),sum(netamt),sum(cashamt)," +
                "sum(cardamt),sum(creditamt),sum(chqamt),count(*) from s_bill where substr(billdt,7)||billdt >= substr(?1,7)||?1  and substr(billdt,7)||billdt<= substr(?2,7)||?2 and void <> 'Y'";
        Cursor totals = DatabaseAccess.database.rawQuery(query, new String[]{fromDate, toDate});
        if (totals.moveToNext()) {
            subTotal = totals.getFloat(0);
            discountAmount = totals.getFloat(1);
            totalAmount = totals.getFloat(2);
            cashAmount = totals.getFloat(3);
            cardAmount = totals.getFloat(4);
            creditAmount = totals.getFloat(5);
            chequeAmount = totals.getFloat(6);
            billcount = totals.getInt(7);
        }
        fillRecord();
    }

    private void fillRecord() {
        // Joining with "" gives Java's float text, so 1250.5f shows as 1250.5.
        mSubTotal.setText("" + subTotal);
        mDiscountAmount.setText("" + discountAmount);
        mTotalAmount.setText("" + totalAmount);
        mCashAmount.setText("" + cashAmount);
        mCardAmount.setText("" + cardAmount);
        mCreditAmount.setText("" + creditAmount);
        mChequeAmount.setText("" + chequeAmount);
        mBillCount.setText("" + billcount);
    }

    /**
     * Zeroes the labels first, then resets the range to today and fetches again, which fills them
     * with today's totals.
     */
    private void refresh() {
        mSubTotal.setText("0");
        mDiscountAmount.setText("0");
        mTotalAmount.setText("0");
        mCashAmount.setText("0");
        mCardAmount.setText("0");
        mCreditAmount.setText("0");
        mChequeAmount.setText("0");
        mBillCount.setText("0");
        setCurrentDateAndTime();
        fetchRecord();
    }

    /**
     * Builds the slip only from the fields of the last fetch. The header lines and title are
     * centered to width 38 by StringUtilsClass.center. The text and printer address are passed to
     * WifiPrinterConnection.execute as its two arguments.
     */
    private void print() {
        String billBody = "";
        String billHeader = getBillHeader();
        billBody += billHeader;
        billBody += "\n";
        billBody += StringUtilsClass.center(" SALE SUMMARY", 38);
        billBody += "\n";
        billBody += " \n";
        billBody += " From : " + fromDate + "  To : " + toDate;
        billBody += "\n" + "\n----------------------------------------";
        billBody += "\n" + " \n";
        billBody += " SUBTOTAL    : " + subTotal;
        billBody += "\n" + " DISCOUNT    : " + discountAmount;
        billBody += "\n" + " \n";
        billBody += " NET AMOUNT  : " + totalAmount;
        billBody += "\n" + "\n CASH SALE   : " + cashAmount;
        billBody += "\n CARD SALE   : " + cardAmount;
        billBody += "\n CREDIT SALE : " + creditAmount;
        billBody += "\n CHEQUE SALE : " + chequeAmount;
        billBody += "\n" + "\n NO OF BILLS : " + billcount;
        billBody += "\n" + "\n----------------------------------------";
        billBody += "\n";
        String printerIP = getIp();
        WifiPrinterConnection wifiPrinterConnection = new WifiPrinterConnection(this);
        wifiPrinterConnection.execute(printerIP, billBody);

    }

    /**
     * Header lines come from BILLHEADER only when LoginActivity.WithoutInternet is set; otherwise
     * the header is empty. Each non-null H1–H6 column adds a newline and one centered line, so a
     * row with only H1 and H3 set gives two lines.
     */
    private String getBillHeader() {
        String head = "";
        if (LoginActivity.WithoutInternet) {
            Cursor headData = DatabaseAccess.database.rawQuery("select H1,H2,H3,H4,H5,H6 from BILLHEADER", null);
            headData.moveToFirst();
            // Only the first header row is used
            if (!headData.isAfterLast()) {
                for (int i = 0; i < 6; i++) {
                    if (headData.getString(i) != null) {
                        head += "\n" + StringUtilsClass.center(headData.getString(i), 38);
                    }
                }
                headData.moveToNext();
            }
            headData.close();
        }
        return head;
    }

    /**
     * Returns the first IPADDRESS from PNAME rows with BILL = 1, read from DatabaseAccess.database
     * or the JDBC connection depending on LoginActivity.WithoutInternet. An SQLException in the
     * JDBC branch is ignored, which leaves the list empty and leads to the value below.
     */
    public static String getIp() {
        String ips;
        List<String> ipList = new LinkedList<>();
        if (LoginActivity.WithoutInternet) {
            String IpQuery = "select IPADDRESS from PNAME where BILL = 1";
            Cursor IpData = DatabaseAccess.database.rawQuery(IpQuery, null);
            IpData.moveToFirst();
            while (!IpData.isAfterLast()) {
                ipList.add(IpData.getString(0));
                IpData.moveToNext();
            }
            IpData.close();
        } else {
            String IpQuery = "select IPADDRESS from PNAME where BILL = 1";
            Statement stmt;
            try {
                stmt = LoginActivity.getCon().createStatement();
                ResultSet rs = stmt.executeQuery(IpQuery);
                while (rs.next()) {
                    ipList.add(rs.getString("IPADDRESS"));
                }
            } catch (SQLException se) {
            }
        }

        // Fallback when no bill printer is configured
        if (ipList.size() > 0) {
            ips = ipList.get(0);
        } else {
            ips = "1";
        }
        return ips;
    }
}
