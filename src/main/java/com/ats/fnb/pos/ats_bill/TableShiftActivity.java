/*
 * Lets staff move the orders on an occupied table to a free one. onCreate loads every table and
 * the distinct tables that have KOT rows through AddItemsToTableArrayList, removes the occupied
 * ones from the full list, and shows the occupied list first. Tapping an occupied table stores its
 * position and reveals the free list. Tapping a free table stores that position and reveals the
 * change button, whose click passes both positions to changeTable. changeTable rewrites TABLENO in
 * KOT, KOTDISP_DETAIL and KOTDISP, through the local SQLite database when
 * LoginActivity.WithoutInternet is set and through the JDBC connection otherwise, then closes the
 * screen.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.RecyclerViewAdapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class TableShiftActivity extends AppCompatActivity
{
    private static final String TAG = "TableShiftActivity";
    private RecyclerView filledTable;
    private LinearLayoutManager filledLayout;
    private RecyclerViewAdapter filledAdapter;
    /**
     * Distinct TABLENO values that have KOT rows; the position picked in the upper list indexes
     * into this list.
     */
    private ArrayList<String> orderedTable;

    private RecyclerView unfilledTables;
    /**
     * After onCreate, table holds only tables with no KOT rows, so the lower list offers only free
     * tables; unorderedTable is only ever created empty.
     */
    private ArrayList<String> table,unorderedTable;
    private LinearLayoutManager unfilledLayout;
    private RecyclerViewAdapter unfilledAdapter;

    /**
     * Indices into orderedTable and table respectively, set by the two touch listeners and read
     * when the change button is clicked; both start at 0 and keep their last value across refresh.
     */
    private int fromPosition,toPosition;
    private Button changeTableButton;
    /**
     * Shared by both touch listeners, and each one overwrites it with the row under the current
     * touch.
     */
    private View ChildView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shifttable_layout);
        // A missing connection shows a toast; offline setup goes on, online the screen closes.
        Connection con = LoginActivity.getCon();
        if(con == null) {
            Toast.makeText(this, "Connection not valid", Toast.LENGTH_SHORT).show();
            if (!LoginActivity.WithoutInternet) {
                finish();
                return;
            }
        }

        filledTable = findViewById(R.id.filled_table_recyclerview);
        unfilledTables = findViewById(R.id.unfilled_table_recyclerview);
        changeTableButton = findViewById(R.id.table_change_button);
        filledLayout = new LinearLayoutManager(TableShiftActivity.this, LinearLayoutManager.VERTICAL, false);
        unfilledLayout = new LinearLayoutManager(TableShiftActivity.this, LinearLayoutManager.VERTICAL, false);
        // Must run before the adapters are built, because it creates the lists they are given.
        AddItemsToTableArrayList();
        filledAdapter = new RecyclerViewAdapter(TableShiftActivity.this,"filled_table",orderedTable,orderedTable);
        // Tables that already have orders are not offered as targets
        for(int i =0 ; i < orderedTable.size(); i++)
        {

            // The contains check keeps indexOf from returning -1, which remove(int) would reject.
            // For example, table [1,2,3,4] with orderedTable [2,4] leaves table as [1,3].
            if(table.contains(orderedTable.get(i)))
            {
                int index = table.indexOf(orderedTable.get(i));
                table.remove(index);
            }
        }

        // Built after the filtering, so it shows only free tables.
        unfilledAdapter = new RecyclerViewAdapter(TableShiftActivity.this,"",table,null);

        filledTable.setLayoutManager(filledLayout);
        unfilledTables.setLayoutManager(unfilledLayout);
        filledTable.setAdapter(filledAdapter);
        unfilledTables.setAdapter(unfilledAdapter);
        filledTable.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            // Returns true only when a tap completes, so scrolls and flings never select a row.
            GestureDetector gestureDetector = new GestureDetector(TableShiftActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
            {
                ChildView = filledTable.findChildViewUnder(e.getX(), e.getY());
                if(ChildView != null && gestureDetector.onTouchEvent(e))
                {
                    // Adapter position of the tapped row. It is used for the toast and later as
                    // the source index in changeTable.
                    fromPosition = filledTable.getChildAdapterPosition(ChildView);
                    Toast.makeText(TableShiftActivity.this, "Table No. : "+orderedTable.get(fromPosition)+" selected", Toast.LENGTH_SHORT).show();
                    // The new-table label and the free list stay hidden until a source table is
                    // picked, so a destination cannot be chosen first.
                    findViewById(R.id.newtable_tv).setVisibility(View.VISIBLE);

                    unfilledTables.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the event to the RecyclerView, so scrolling still works.
                return false;
            }
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });


        unfilledTables.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            GestureDetector gestureDetector = new GestureDetector(TableShiftActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
            {
                ChildView = unfilledTables.findChildViewUnder(e.getX(), e.getY());
                if(ChildView != null && gestureDetector.onTouchEvent(e))
                {
                    // Index into the filtered table list, which is the destination table.
                    toPosition = unfilledTables.getChildAdapterPosition(ChildView);
                    Toast.makeText(TableShiftActivity.this, "New Table : "+table.get(toPosition)+" selected", Toast.LENGTH_SHORT).show();
                    // The button appears only after a destination has been picked.
                    changeTableButton.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e)
            {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        changeTableButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Uses whatever positions the two listeners stored last.
                changeTable(fromPosition,toPosition);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Adds the refresh item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.refresh_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Resets the destination step: it hides the free list and the change button and binds a new
     * adapter over the same table list. It does not re-read the database or clear the stored
     * positions.
     */
    private void refresh() {

        unfilledTables.setVisibility(View.INVISIBLE);
        // Clearing the adapter first detaches the old one before the replacement is set.
        unfilledTables.setAdapter(null);
        unfilledAdapter = new RecyclerViewAdapter(TableShiftActivity.this,"",table,null);
        unfilledTables.setAdapter(unfilledAdapter);
        changeTableButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if(item.getItemId() == android.R.id.home)
        {
            // Going home starts MainActivity2 with the shared credential array in its extras; this
            // activity is not finished here.
            Intent intent = new Intent(this,MainActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putStringArray("credentials",MainActivity2.credential);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        else if(item.getItemId() == R.id.refresh)
        {
            refresh();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds all three lists from scratch, so earlier contents are dropped. It reads from the
     * SQLite database when WithoutInternet is set and over JDBC otherwise.
     */
    public void AddItemsToTableArrayList()
    {
        table = new ArrayList<>();
        orderedTable= new ArrayList<>();
        unorderedTable = new ArrayList<>();
        if(LoginActivity.WithoutInternet)
        {
            Cursor cursor = DatabaseAccess.database.rawQuery("select TABLENO from TBL", null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // does not run.
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                table.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
            // DISTINCT keeps one entry per table, even when a table has many KOT rows.
            Cursor cursor1 = DatabaseAccess.database.rawQuery("select DISTINCT(TABLENO) from KOT", null);
            cursor1.moveToFirst();
            while(!cursor1.isAfterLast())
            {
                orderedTable.add(cursor1.getString(0));
                cursor1.moveToNext();
            }
        }
        else
        {
            try
            {
                Statement statement = LoginActivity.getCon().createStatement();
                ResultSet resultSet = statement.executeQuery("select TABLENO from TBL");
                while(resultSet.next())
                {
                    table.add(resultSet.getString("TABLENO"));
                }

                // Running a second query on the same Statement closes the first ResultSet, which
                // has already been read in full.
                resultSet = statement.executeQuery("select DISTINCT(TABLENO) from KOT");
                while(resultSet.next())
                {
                    orderedTable.add(resultSet.getString("TABLENO"));
                }

            }
            catch (SQLException e)
            {
                // On a SQL error, the lists keep whatever rows were read before the failure.
                e.printStackTrace();
            }
        }


    }

    /**
     * Moves every order row from orderedTable[filledRPosition] to table[newTablePosition] across
     * KOT, KOTDISP_DETAIL and KOTDISP. For example, moving table 5 to table 9 sets TABLENO to 9 on
     * every row whose TABLENO is 5, in all three tables.
     */
    public void changeTable(int filledRPosition, int newTablePosition)
    {
        if(LoginActivity.WithoutInternet)
        {
            // The three offline updates share one transaction, which commits only when
            // setTransactionSuccessful runs before endTransaction.
            DatabaseAccess.database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("TABLENO",table.get(newTablePosition));
            int updatedRows = DatabaseAccess.database.update("KOT",values,"TABLENO = ?",new String[]{String.valueOf(orderedTable.get(filledRPosition))});
            values.clear();
            values.put("TABLENO",table.get(newTablePosition));
            updatedRows = DatabaseAccess.database.update("KOTDISP_DETAIL",values,"TABLENO = ?",new String[]{String.valueOf(orderedTable.get(filledRPosition))});
            values.clear();
            values.put("TABLENO",table.get(newTablePosition));
            // updatedRows is reassigned after each update, so only the KOTDISP row count reaches the
            // check below.
            updatedRows = DatabaseAccess.database.update("KOTDISP",values,"TABLENO = ?",new String[]{String.valueOf(orderedTable.get(filledRPosition))});

            if(updatedRows <0)
                return;
            else
            {
                Toast.makeText(this, "Update successfull", Toast.LENGTH_SHORT).show();
                DatabaseAccess.database.setTransactionSuccessful();
                DatabaseAccess.database.endTransaction();
                // Closing the activity ends the flow after a successful move.
                finish();

            }
        }
        else
        {
            try
            {
                // Online, the three updates share one transaction on the shared connection, which
                // commits only when all three have run.
                LoginActivity.getCon().setAutoCommit(false);
                PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement("update KOT set TABLENO = ? where TABLENO = ?");
                preparedStatement.setString(1,table.get(newTablePosition));
                preparedStatement.setString(2,orderedTable.get(filledRPosition));
                preparedStatement.executeUpdate();
                preparedStatement = LoginActivity.getCon().prepareStatement("update KOTDISP_DETAIL set TABLENO = ? where TABLENO = ?");
                preparedStatement.setString(1,table.get(newTablePosition));
                preparedStatement.setString(2,orderedTable.get(filledRPosition));
                preparedStatement.executeUpdate();
                preparedStatement = LoginActivity.getCon().prepareStatement("update KOTDISP set TABLENO = ? where TABLENO = ?");
                preparedStatement.setString(1,table.get(newTablePosition));
                preparedStatement.setString(2,orderedTable.get(filledRPosition));
                // As offline, the move succeeds once all three updates have run, whatever rows
                // each one changed.
                preparedStatement.executeUpdate();
                LoginActivity.getCon().commit();
                LoginActivity.getCon().setAutoCommit(true);
                Toast.makeText(this, "Update successfull", Toast.LENGTH_SHORT).show();
                finish();
            }
            catch (SQLException e)
            {
                // On a SQL error, no update is kept, the error is shown and the screen stays open.
                e.printStackTrace();
                try
                {
                    LoginActivity.getCon().rollback();
                    LoginActivity.getCon().setAutoCommit(true);
                }
                catch (SQLException e1)
                {
                }
                Toast.makeText(this, "" + e, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
