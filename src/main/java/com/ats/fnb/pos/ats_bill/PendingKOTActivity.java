/*
 * Shows pending KOT rows. On creation it sums every AMOUNT into a total label and loads the
 * distinct table numbers into a horizontal list. A tap on a table loads that table's rows into a
 * second list, which is then made visible. Each query runs against the local SQLite database in
 * DatabaseAccess when LoginActivity.WithoutInternet is set, and otherwise over the JDBC connection
 * from LoginActivity.getCon(). orderedTable must be filled before the table adapter is built and
 * before any tap, because tap positions are used as indexes into it.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.PendingKotAdapter;
import com.ats.fnb.pos.ats_bill.Adapter.RecyclerViewAdapter;
import com.ats.fnb.pos.ats_bill.Model.PendingItem;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PendingKOTActivity extends AppCompatActivity {

    private double TotalAmount = 0;
    /**
     * Rows for the currently selected table. AddPendingItem replaces the list on every tap, so a
     * new PendingKotAdapter is built each time.
     */
    private ArrayList<PendingItem> pendingItems;
    /**
     * Distinct TABLENO values in query order. Index i is the table shown at adapter position i in
     * filledTable, which is how a tap maps back to a table number.
     */
    private ArrayList<String> orderedTable;
    private RecyclerView filledTable;
    private RecyclerViewAdapter filledAdapter;
    private View ChildView;
    private PendingKotAdapter pendingKotAdapter;
    private RecyclerView pendingKotRecyclerview;
    private int tablePosition;
    private int RecyclerViewItemPosition2;
    private LinearLayoutManager filledLayout;
    private LinearLayoutManager pendingKotLayout;
    private TextView totalAmountTextView;

    public SQLiteOpenHelper openHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_kot_layout);

        // Offline this only warns and setup continues; online the queries below need getCon(),
        // so the screen closes.
        if(LoginActivity.getCon()==null){
            Toast.makeText(this,"Connection not valid",Toast.LENGTH_SHORT).show();
            if (!LoginActivity.WithoutInternet) {
                finish();
                return;
            }
        }

        filledTable = findViewById(R.id.table_recyclerview);
        pendingKotRecyclerview = findViewById(R.id.pending_kot_recyclerview);
        totalAmountTextView = findViewById(R.id.total_amount);

        // Tables scroll sideways. pendingKotLayout uses the default vertical orientation for the
        // item rows.
        filledLayout = new LinearLayoutManager(PendingKOTActivity.this, LinearLayoutManager.HORIZONTAL, false);
        pendingKotLayout = new LinearLayoutManager(PendingKOTActivity.this);

        //Get total amount of pending orders
        TotalAmount = totalAmount();
        // The double is concatenated in its default string form, so a sum of 120.5 and 80 shows as
        // ":200.5" and a whole 200 shows as ":200.0".
        totalAmountTextView.setText("Total Pending Order Amount is :"+TotalAmount);

        //Adding items to Table Array List
        AddItemsToTableArrayList();

        // The same orderedTable list is passed for both list arguments.
        filledAdapter = new RecyclerViewAdapter(PendingKOTActivity.this, "PendingKotActivity", orderedTable, orderedTable);

        filledTable.setLayoutManager(filledLayout);
        filledTable.setAdapter(filledAdapter);
        filledTable.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            // Because onSingleTapUp returns true, onTouchEvent reports true only on the up event
            // of a tap, so drags and flings never select a table.
            GestureDetector gestureDetector = new GestureDetector(PendingKOTActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }

            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // ChildView is null when the touch lands between items, and then nothing is
                // selected.
                ChildView = filledTable.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (ChildView != null && gestureDetector.onTouchEvent(motionEvent)) {
                    tablePosition = filledTable.getChildAdapterPosition(ChildView);
                    // This must run before the adapter is built, because it swaps pendingItems for
                    // a new list that the adapter then wraps.
                    AddPendingItem(tablePosition);
                    pendingKotAdapter = new PendingKotAdapter(pendingItems);
                    pendingKotRecyclerview.setLayoutManager(pendingKotLayout);
                    pendingKotRecyclerview.setAdapter(pendingKotAdapter);
                    pendingKotRecyclerview.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "Table : " + orderedTable.get(tablePosition) + " selected", Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the event with the RecyclerView, so scrolling still works
                // after a selection.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens MainActivity2 with MainActivity2.credential under "credentials".
        // This activity is not finished, and the super call still runs.
        if(item.getItemId()==android.R.id.home) {
                Intent intent = new Intent(PendingKOTActivity.this, MainActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("credentials",MainActivity2.credential);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        return  super.onOptionsItemSelected(item);
    }


    /**
     * Fills pendingItems with every KOT row whose tableno equals orderedTable[position]. position
     * must be a valid index into orderedTable.
     */
    public void AddPendingItem(int position) {
        pendingItems = new ArrayList<>();
        ResultSet rs;
        String tableNo = orderedTable.get(position);
        // The table number is bound as a parameter in both branches rather than joined into the
        // SQL text.
        String SelectQuery = "select ITEMDESC, QTY,createdon,AMOUNT, MODIFIER from KOT where tableno = ?";
        if (LoginActivity.WithoutInternet) {
            try {
                Cursor cursor = DatabaseAccess.database.rawQuery(SelectQuery, new String[]{tableNo});
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String item = cursor.getString(0);
                    Integer qty = cursor.getInt(1);
                    // Offline, createdon is kept as the stored text with no HH:mm formatting.
                    String time = cursor.getString(2);
                    Float amt = cursor.getFloat(3);
                    String modifier = cursor.getString(4);
                    StringBuilder builder = new StringBuilder();
                    // A modifier "extra cheese" becomes "( extra cheese )". A null or empty
                    // modifier leaves the builder empty, which gives "".
                    if (modifier != null && modifier.length() > 0) {
                        builder = new StringBuilder("( " + modifier + " )");
                    }

                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    dateFormat.setLenient(false);

                    pendingItems.add(new PendingItem(item, qty.toString(), amt.toString(),builder.toString(), time));
                    cursor.moveToNext();
                }
                // If an SQLiteException is thrown, it is ignored and pendingItems keeps the rows
                // added before it.
                cursor.close();
            } catch (SQLiteException e) {
            }
        } else {
            try {
                PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement(SelectQuery);
                preparedStatement.setString(1, tableNo);
                rs = preparedStatement.executeQuery();
                while (rs.next()) {
                    String item = rs.getString("ITEMDESC");
                    Integer qty = rs.getInt("QTY");
                    // The online path reads a java.sql.Time and formats it below, so 14:05:33
                    // becomes "14:05".
                    Time time = rs.getTime("createdon");
                    Float amt = rs.getFloat("AMOUNT");
                    String modifier = rs.getString("MODIFIER");
                    StringBuilder builder = new StringBuilder();

                    if (modifier != null && modifier.length() > 0) {
                        builder = new StringBuilder("( " + modifier + " )");
                    }

                    //Time format change
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    dateFormat.setLenient(false);
                    String changedTime = dateFormat.format(time);

                    // The argument order is item, quantity, amount, modifier, time. For example,
                    // qty 2 and amount 150.0f become "2" and "150.0".
                    pendingItems.add(new PendingItem(item, qty.toString(), amt.toString(), builder.toString(), changedTime));
                }
            } catch (SQLException e) {
                // After a failure the list keeps any rows read before it, and the selection still
                // proceeds.
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns the sum of AMOUNT over every KOT row, whatever the table. For example, rows of 120.5
     * and 80 give 200.5. It returns 0 for an empty table or when a query fails before any row is
     * read.
     */
    public double totalAmount()
    {
        String selectString = "select AMOUNT from KOT ";
        double total = 0;

        if(LoginActivity.WithoutInternet)
        {
            try{
                Cursor cursor = DatabaseAccess.database.rawQuery(selectString, null);
                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {
                    total += cursor.getDouble(0);
                    cursor.moveToNext();
                }
                cursor.close();
            }catch (SQLiteException e)
            {}
        }else
        {

            try{
                ResultSet rs = LoginActivity.getCon().createStatement().executeQuery(selectString);
                while(rs.next())
                {
                    // JDBC getDouble returns 0 for SQL NULL, so a row with no amount adds nothing.
                    total +=rs.getDouble("AMOUNT");
                }
            }catch (SQLException e)
            {
                e.printStackTrace();
            }

        }

        return total;
    }

    /**
     * Rebuilds orderedTable from the KOT table, one entry per distinct table number.
     */
    public  void AddItemsToTableArrayList(){
        orderedTable = new ArrayList<>();
        ResultSet rs;
        // DISTINCT makes a table with several KOT rows appear once. For example, rows for T1, T1
        // and T2 give [T1, T2].
        String TABLE = "select DISTINCT(TABLENO) from KOT";

        if(LoginActivity.WithoutInternet){
            try {
                Cursor cursor = DatabaseAccess.database.rawQuery(TABLE,null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    String table = cursor.getString(0);
                    orderedTable.add(table);
                    cursor.moveToNext();
                }
                cursor.close();

            }catch (SQLiteException e){

            }


        }else {
            try {
                rs = LoginActivity.getCon().createStatement().executeQuery(TABLE);
                while (rs.next()){
                    // Online rows are read by the column name TABLENO, offline rows by index 0.
                    String table = rs.getString("TABLENO");
                    orderedTable.add(table);

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

    }
}
