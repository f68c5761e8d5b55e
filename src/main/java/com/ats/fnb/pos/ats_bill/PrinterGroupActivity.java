/*
 * Lists printer group names from PGROUP and opens NewPrinterGroup either to edit a tapped group
 * or, from the floating button, to create one. Creation is marked by a null value under the same
 * "printer_Group" key. A separate field and button pass a typed address and a test string to
 * WifiPrinterConnection. The list is read only in onCreate, so onRestart recreates the activity to
 * show groups changed in NewPrinterGroup. As on the other screens, LoginActivity.WithoutInternet
 * selects local SQLite when set, and otherwise the JDBC connection.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.RecyclerViewAdapter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PrinterGroupActivity extends AppCompatActivity {
    private RecyclerView printerRecyclerView;
    private List<String> groupNames;
    private FloatingActionButton addGroup;
    private View ChildView;
    private RecyclerViewAdapter printerAdapter;
    private LinearLayoutManager printerLayout;
    CardView cardView;

    EditText ipAddressEditText;
    Button checkIpAddress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_list);

        groupNames = new ArrayList<>();
        printerRecyclerView = findViewById(R.id.printer_recyclerview);
        addGroup = findViewById(R.id.new_printer);
        cardView = findViewById(R.id.cardview);
        // The card starts hidden.
        cardView.setVisibility(View.GONE);

        printerLayout = new LinearLayoutManager(PrinterGroupActivity.this);

        ipAddressEditText = findViewById(R.id.ipaddress_edittext);
        checkIpAddress =  findViewById(R.id.send);

        checkIpAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The address is read before the field is cleared, so the cleared text does not
                // affect this call.
                new WifiPrinterConnection(PrinterGroupActivity.this).execute(ipAddressEditText.getText().toString(),"Hello Testing");
                ipAddressEditText.setText("");
            }
        });
        // Replaces the empty list created above, so groupNames and the adapter share the same list.
        groupNames = getPrinterGroups();
        // No second list is passed for this screen.
        printerAdapter = new RecyclerViewAdapter(PrinterGroupActivity.this, "PrinterGroupActivity", groupNames, null);

        printerRecyclerView.setLayoutManager(printerLayout);
        printerRecyclerView.setAdapter(printerAdapter);
        printerRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            // A tap-only detector, as in the other list screens: only the up event of a single tap
            // returns true.
            GestureDetector gestureDetector = new GestureDetector(PrinterGroupActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                ChildView = printerRecyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (ChildView != null && gestureDetector.onTouchEvent(motionEvent)) {
                    int position = printerRecyclerView.getChildAdapterPosition(ChildView);
                    Intent intent = new Intent(PrinterGroupActivity.this, NewPrinterGroup.class);
                    Bundle bundle = new Bundle();
                    // The adapter was built from groupNames, so the tapped position indexes the
                    // matching group name.
                    bundle.putString("printer_Group", groupNames.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                // Returning false keeps normal scrolling.
                return false;
            }
            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });


        addGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                        Intent intent = new Intent(PrinterGroupActivity.this, NewPrinterGroup.class);
                                            Bundle bundle = new Bundle();
                                            // A null group name tells NewPrinterGroup that no
                                            // existing group was chosen.
                                            bundle.putString("printer_Group", null);
                                            intent.putExtras(bundle);
                                            startActivity(intent);

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Finishing and starting the same intent runs onCreate again, which re-reads PGROUP.
        finish();
        startActivity(getIntent());
    }

    //actionbar go back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Goes to MainActivity2 with the stored credentials. The super call still runs afterward.
        if(item.getItemId() == android.R.id.home) {
                Intent intent = new Intent(PrinterGroupActivity.this, MainActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("credentials", MainActivity2.credential);
                intent.putExtras(bundle);
                startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns every PGNAME in query order, or an empty list when PGROUP has no rows.
     */
    public List<String> getPrinterGroups() {
        List<String> names = new ArrayList<>();
        String SQL = "select PGNAME from PGROUP";
        ResultSet rs;

        if (!LoginActivity.WithoutInternet) {
            try {
                PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement(SQL);
                rs = preparedStatement.executeQuery();
                while (rs.next()) {
                    names.add(rs.getString("PGNAME"));
                }
            } catch (SQLException e) {
              // Shows the exception text and returns whatever names were read before the failure.
              Toast.makeText(PrinterGroupActivity.this, "" + e, Toast.LENGTH_SHORT).show();
            }
        } else {
            Cursor cursor = DatabaseAccess.database.rawQuery(SQL, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // does not run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                names.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        return names;
    }
}
