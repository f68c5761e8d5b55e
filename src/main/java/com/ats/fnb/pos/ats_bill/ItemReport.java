/*
 * Builds an item-wise sales report for a chosen date range and kitchen, shows it in a list, and
 * can send a 40-column text version of it to a network printer. onCreate puts today's date in both
 * date fields and loads the kitchen names into the spinner, with "ALL" first. It then loads the
 * report. The spinner listener, the Go button and refresh each pick fetchAllData or fetchData
 * based on selectedKitchen. Both fetch methods rebuild the shared allItem list and the
 * qtyTotal/amtTotal sums, and print later reads all three. getIp reads the printer address from
 * the local database or from a JDBC connection, depending on LoginActivity.WithoutInternet.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ats.fnb.pos.ats_bill.Adapter.ItemReportAdapter;
import com.ats.fnb.pos.ats_bill.Model.ItemReportModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ItemReport extends AppCompatActivity {


    private static final String TAG = "Item Report";


    ListView mItemListView;
    Spinner mKitchenSpinner;
    EditText mFromDate, mToDate;
    Button goButton;
    ArrayList<String> kitchenList;
    /**
     * Maps each kitchen description shown in the spinner to the KITCHEN.DELETEDBY value read with
     * it; it is filled only in offline mode, so in online mode it stays empty.
     */
    HashMap <String , Integer> descToIdMap;

    /*
    Variable to  Store Selected KitchenItem
     */
    String selectedKitchen;

    /*
    Variable to  Store KitchenId
     */
    int selectedKitchenId;

    /**
     *********************DATE*****************
     */
    Calendar fromCalendar, toCalendar;
    /**
     * The same formatted text is both displayed in the date fields and passed as the billdt bounds
     * of the report queries.
     */
    DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");



    /**
     * Shared between the two fetch methods and print; each fetch clears the list and resets both
     * totals before summing its rows, so the totals always describe the rows currently listed.
     */
    ArrayList<ItemReportModel> allItem = new ArrayList<>();
    int qtyTotal;
    float amtTotal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_report);

        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        // initWidget must run before the date setters, which write into the EditTexts.
        // AddItemsToKitchenArrayList must run before setUpKitchenSpinner, whose adapter wraps
        // kitchenList.
        initWidget();
        setFromDate();
        setToDate();

        AddItemsToKitchenArrayList();
        // The listener is registered before the adapter is set, so the spinner's initial selection
        // of "ALL" can trigger a load in addition to the explicit fetchAllData call.
        setUpSpinnerListener();
        setUpKitchenSpinner();
        fetchAllData();

        setUpDateListener();
        setUpGoButton();
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sale_report_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Print and refresh act on the data already loaded; every branch still falls through to
        // the superclass handler.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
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


    private void initWidget() {
        mItemListView = (ListView) findViewById(R.id.item_report_listview);
        mKitchenSpinner = (Spinner) findViewById(R.id.kitchenSpinner);
        mFromDate = (EditText) findViewById(R.id.fromDate);
        mToDate = (EditText) findViewById(R.id.toDate);
        goButton = (Button) findViewById(R.id.changeLayout);
    }


    private void setUpSpinnerListener(){
        mKitchenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matching "ALL" ignores case. Any other name must be a key of descToIdMap,
                // because the looked-up Integer is unboxed into selectedKitchenId before fetchData
                // runs.
                selectedKitchen = parent.getSelectedItem().toString();
                if(selectedKitchen.equalsIgnoreCase("ALL")){
                    fetchAllData();
                }else {
                    selectedKitchenId = descToIdMap.get(selectedKitchen);
                    fetchData();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setUpKitchenSpinner() {
        // Position 0 is always "ALL", because AddItemsToKitchenArrayList adds it before any
        // kitchen rows.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, kitchenList);
        mKitchenSpinner.setAdapter(adapter);
        mKitchenSpinner.setSelection(0);
    }


    /**
     * Called after every change to fromCalendar so that the field text, which is what the queries
     * read, follows the calendar.
     */
    private void setFromDate(){
        Date date = fromCalendar.getTime();
        String formatDate = dateFormatter.format(date);
        mFromDate.setText(formatDate);
    }


    private void setToDate(){
        Date date = toCalendar.getTime();
        String formatDate = dateFormatter.format(date);
        mToDate.setText(formatDate);
    }

    /**
     * Sums amtdis and QTY per ITEMDESC over all bills between the two field dates, inclusive,
     * skipping voided bills. For example, Tea rows of qty 2 / 20.0 and qty 1 / 10.0 become one
     * row, Tea 3 30.0, and that row adds 3 to qtyTotal and 30.0 to amtTotal.
     */
    private void fetchAllData(){
        allItem.clear();
        amtTotal = 0;
        qtyTotal = 0;


        // The join with item keeps only detail rows whose itemid exists in item. Rows are grouped
        // by the description, so two item ids that share a description are merged into one row.
        String query = "SELECT sum(S_BILLDETAIL.amtdis),S_BILLDETAIL.ITEMDESC,sum(S_BILLDETAIL.QTY) " +
                "FROM S_BILL,S_BILLDETAIL,item " +
                "WHERE S_BILL.billid = S_BILLDETAIL.billid " +
                " and S_BILLDETAIL.itemid =Item.itemid " +
                "and S_BILL.void <>'Y' " +
                "and s_bill.billdt >= ? " +
                "and  s_bill.billdt  <= ? " +
                "group by S_BILLDETAIL.ITEMDESC";



        // The dates are bound as text parameters straight from the fields, not from the calendars.
        Cursor cursor = DatabaseAccess.database.rawQuery(query,
                new String[]{mFromDate.getText().toString(), mToDate.getText().toString()});
        while (cursor.moveToNext()){
            float amtdis = cursor.getFloat(0);
            String itemdesc = cursor.getString(1);
            int qty = cursor.getInt(2);

            amtTotal = amtTotal + amtdis;
            qtyTotal = qtyTotal + qty;

            ItemReportModel itemReportModel = new ItemReportModel(itemdesc, qty, amtdis);
            allItem.add(itemReportModel);
        }

        // A new adapter is created on each fetch, so the list view shows the rebuilt allItem.
        ItemReportAdapter itemReportAdapter = new ItemReportAdapter(this, allItem);
        mItemListView.setAdapter(itemReportAdapter);

    }

    /**
     * Same totals and grouping as fetchAllData, but limited to items whose deletedby column equals
     * the id mapped from the selected kitchen name.
     */
    private void fetchData(){
        allItem.clear();
        amtTotal = 0;
        qtyTotal = 0;


        // selectedKitchenId is an int and is joined into the SQL text; only the dates are bound
        // parameters.
        String query = "SELECT sum(S_BILLDETAIL.amtdis),S_BILLDETAIL.ITEMDESC,sum(S_BILLDETAIL.QTY) " +
                "FROM S_BILL,S_BILLDETAIL,item " +
                "WHERE S_BILL.billid = S_BILLDETAIL.billid " +
                " and S_BILLDETAIL.itemid =Item.itemid " +
                "and S_BILL.void <>'Y' " +
                "and s_bill.billdt >= ? " +
                "and  s_bill.billdt  <= ? " +
                "and item.deletedby= " + selectedKitchenId+ " " +
                "group by s_billdetail.itemdesc";



        Cursor cursor = DatabaseAccess.database.rawQuery(query,
                new String[]{mFromDate.getText().toString(), mToDate.getText().toString()});
        while (cursor.moveToNext()){
            float amtdis = cursor.getFloat(0);
            String itemdesc = cursor.getString(1);
            int qty = cursor.getInt(2);


            ItemReportModel itemReportModel = new ItemReportModel(itemdesc, qty, amtdis);
            amtTotal = amtTotal + amtdis;
            qtyTotal = qtyTotal + qty;
            allItem.add(itemReportModel);
        }

        ItemReportAdapter itemReportAdapter = new ItemReportAdapter(this, allItem);
        mItemListView.setAdapter(itemReportAdapter);

    }

    /**
     * Fills the spinner source and the name-to-id map. Without offline mode, the list holds only
     * "ALL". If two kitchens share a description, both appear in the list, but the map keeps the
     * id of the later row.
     */
    public void AddItemsToKitchenArrayList() {
        kitchenList = new ArrayList<String>();

        kitchenList.add("ALL");

        descToIdMap = new HashMap<>();

        if (LoginActivity.WithoutInternet) {
            String SQL = "select KITDESC " + " , " +
                "DELETEDBY " +
                "from KITCHEN " +
                "order by kitdesc";


            Cursor cursor = DatabaseAccess.database.rawQuery(SQL, null);
            // An empty KITCHEN table leaves the list with just "ALL".
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                kitchenList.add(cursor.getString(0));
                descToIdMap.put(cursor.getString(0), cursor.getInt(1));
                cursor.moveToNext();
            }
        }
    }


    /**
     * The date listeners only update the calendar and the field text; the report is reloaded only
     * when Go, a spinner change or refresh asks for it.
     */
    private void setUpDateListener() {
        DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setFromDate();
            }

        };

        DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setToDate();
            }

        };



        mFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the calendar's current date. Calendar.MONTH and the dialog's
                // monthOfYear both count from zero, so the values pass straight through.
                new DatePickerDialog(ItemReport.this, fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        mToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ItemReport.this, toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }


    /**
     * Resets both dates to today and the spinner to "ALL". It then branches on the value held in
     * selectedKitchen when this method runs.
     */
    private void refresh() {
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        setToDate();
        setFromDate();
        mKitchenSpinner.setSelection(0);
        if (selectedKitchen.equalsIgnoreCase("ALL")) {
            fetchAllData();
        } else {
            fetchData();
        }
    }

    private void setUpGoButton(){
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the query for the current kitchen with whatever dates the fields hold
                // now.
                if (selectedKitchen.equalsIgnoreCase("ALL")) {
                    fetchAllData();
                } else {
                    fetchData();
                }
            }
        });
    }

    /**
     * Each line is 27 + 5 + 8 = 40 characters wide, matching the dash rules. The name is
     * left-aligned in 27, the quantity left-aligned in 5 and the amount right-aligned in 8 with
     * one decimal. For example, "Paneer Tikka", 3, 450.0 becomes the name plus 15 spaces, "3    ",
     * then "   450.0".
     */
    private void print(){

        String header = getBillHeader();
        // Only the to-date is kept in a variable; the from-date is read inline below.
        String date = mToDate.getText().toString();
        String report =  header +
                "\nITEM REPORT\n" +
                "\nFrom : " + mFromDate.getText().toString() + "  To : " + date +
                "\n\n" + "----------------------------------------" + "\n" +
                String.format("%-27s",  "Item Name")+
                String.format("%-5s",   "QTY") +
                String.format("%8s" ,   "AMT") + "\n" +
                "----------------------------------------" + "\n";

        for (int i = 0; i < allItem.size(); i++) {
            ItemReportModel itemReportModel = allItem.get(i);
            String itemname = itemReportModel.getItemdesc();
            // Names are cut to 25 characters, so at least two spaces always separate the name from
            // the quantity column.
            if (itemname.length() > 25) {
                itemname = itemname.substring(0, 25);
            }

            report = report + "\n" +


                    String.format("%-27s" , itemname) +
                    String.format("%-5d"  , itemReportModel.getQty()) +
                    String.format("%8.1f" , itemReportModel.getAmt());

        }

        // "Total : " is right-aligned in 27 so that the total quantity and amount fall under their
        // columns; both totals come from the last fetch.
        report = report + "\n" + "----------------------------------------"
                + "\n" +

                String.format("%27s" ,  "Total : ") +
                String.format("%-5d"  , qtyTotal) +
                String.format("%8.1f" , amtTotal)+

                "\n"+"----------------------------------------"+"\n";
        // The printer address and the finished report text are handed to WifiPrinterConnection as
        // its two execute arguments.
        String IP = getIp();
        WifiPrinterConnection wifi = new WifiPrinterConnection(ItemReport.this);
        wifi.execute(new String[]{IP, report});
    }

    /**
     * Centres each non-null header column of the first BILLHEADER row to width 38, each on its own
     * new line. In online mode, or when the table is empty, the header is an empty string.
     */
    private String getBillHeader(){
        String header = "";
        if(LoginActivity.WithoutInternet) {
            Cursor c = DatabaseAccess.database.rawQuery("select H1,H2,H3,H4,H5,H6 from BILLHEADER", null);
            c.moveToFirst();
            if (c.isAfterLast() == false) {
                int i;
                for (i = 0; i < 6; i++) {
                    if (c.getString(i) != null) {
                        header += "\n" + StringUtilsClass.center(c.getString(i), 38);
                    }
                }
                c.moveToNext();
            }
            c.close();
        }
        return header;
    }

    /**
     * Returns the first IPADDRESS of a PNAME row with BILL = 1. It reads the local database in
     * offline mode and the JDBC connection otherwise. A SQLException or no matching rows leaves
     * the list empty, and then "1" is returned.
     */
    public static String getIp(){


        List<String> list=new LinkedList<>();

        if(LoginActivity.WithoutInternet) {
            Cursor c = DatabaseAccess.database.rawQuery("select IPADDRESS from PNAME where BILL = 1", null);
            c.moveToFirst();
            while (!c.isAfterLast()) {

                list.add(c.getString(0));
                c.moveToNext();
            }
            c.close();
        }
        else {



            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery("select IPADDRESS from PNAME where BILL = 1");

                while (rs.next()) {
                    list.add(rs.getString("IPADDRESS"));
                }
            } catch (SQLException e) {
            }
        }



        if(list.size()>0){
            return list.get(0);
        }
        else {
            return "1";
        }

    }

}
