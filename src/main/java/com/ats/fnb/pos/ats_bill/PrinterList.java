/*
 * Lists the printer names in the PNAME table in a RecyclerView. Tapping a row opens PrinterInsert
 * to edit that printer, and the floating button opens it with a null printer_name to add one.
 * getPrinters reads from local SQLite or the JDBC connection, depending on
 * LoginActivity.WithoutInternet. onRestart recreates the activity, so returning from PrinterInsert
 * reloads the list.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.RecyclerViewAdapter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PrinterList extends AppCompatActivity {

    /**
     * Names in query order; adapter position i maps to printerNames.get(i), which the touch listener
     * relies on.
     */
    private List<String> printerNames;
    private RecyclerView printerRecyclerView;
    private View ChildView;
    private RecyclerViewAdapter printerAdapter;
    private LinearLayoutManager printerLayout;
    private FloatingActionButton addPrinters;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_list);
        printerNames = new ArrayList<>();

        printerRecyclerView = findViewById(R.id.printer_recyclerview);
        addPrinters = findViewById(R.id.new_printer);

        printerLayout = new LinearLayoutManager(this);
        // Replaces the empty list created above with the names read from the database.
        printerNames = getPrinters();
        printerAdapter = new RecyclerViewAdapter(this,"PrinterList",printerNames,null);

        printerRecyclerView.setLayoutManager(printerLayout);
        printerRecyclerView.setAdapter(printerAdapter);

        // Touches are examined in onInterceptTouchEvent. The GestureDetector reports true only on
        // a single tap up, so scrolls and long presses do not open the editor. Returning false
        // always leaves the event to the RecyclerView.
        printerRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(PrinterList.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                ChildView = printerRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (ChildView != null && gestureDetector.onTouchEvent(e)) {
                    int pos = printerRecyclerView.getChildAdapterPosition(ChildView);
                    Intent intent = new Intent(PrinterList.this, PrinterInsert.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("printer_name",printerNames.get(pos));
                    intent.putExtras(bundle);
                    PrinterList.this.startActivity(intent);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        addPrinters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrinterList.this, PrinterInsert.class);
                Bundle bundle = new Bundle();
                // A null name tells PrinterInsert to insert a new row instead of updating one.
                bundle.putString("printer_name",null);
                intent.putExtras(bundle);
                PrinterList.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Passes MainActivity2.credential on as the credentials extra when returning to
                // the main screen.
                Intent main=new Intent(PrinterList.this,MainActivity2.class);
                Bundle bundle=new Bundle();
                bundle.putStringArray("credentials",MainActivity2.credential);
                main.putExtras(bundle);
                startActivity(main);
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects every PNAME value in query order. When the JDBC query fails, it shows the exception
     * text and returns whatever was read so far, possibly an empty list.
     */
    public List<String> getPrinters(){
        List<String> printerNames = new ArrayList<>();
        if(LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery("select PNAME from PNAME", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                printerNames.add(cursor.getString(0));
                cursor.moveToNext();
            }
        } else {
            try {
                PreparedStatement prn = LoginActivity.getCon().prepareStatement("select PNAME from PNAME");
                ResultSet rs = prn.executeQuery();
                while (rs.next()){
                    printerNames.add(rs.getString("PNAME"));
                }
            } catch (SQLException e) {
                Toast.makeText(PrinterList.this, ""+e, Toast.LENGTH_SHORT).show();
            }
        }
        return printerNames;
    }
}
