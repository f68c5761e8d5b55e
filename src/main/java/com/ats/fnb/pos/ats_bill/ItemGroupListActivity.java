/*
 * Shows all item group descriptions in alphabetical order and offers a button to add a new group.
 * The list is read once in onCreate, either from the local SQLite database when
 * LoginActivity.WithoutInternet is set or over the JDBC connection from LoginActivity.getCon(). It
 * is then handed to a RecyclerViewAdapter in its "PrinterList" mode inside the printer list
 * layout, with the card hidden. onRestart relaunches the activity, which is how a group added in
 * ItemGroupMasterActivity shows up on return.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.RecyclerViewAdapter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ItemGroupListActivity extends AppCompatActivity {

    private List<String> groupNames;
    private RecyclerView printerRecyclerView;
    private RecyclerViewAdapter printerAdapter;
    private LinearLayoutManager printerLayout;
    private FloatingActionButton addGroup;

    private View ChildView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_list);
        findViewById(R.id.cardview).setVisibility(View.GONE);
        groupNames = new ArrayList<>();
        printerRecyclerView = findViewById(R.id.printer_recyclerview);
        addGroup = findViewById(R.id.new_printer);
        printerLayout = new LinearLayoutManager(ItemGroupListActivity.this);

        // getItemGroups can return null after a query error, and whatever it returns goes straight
        // to the adapter.
        groupNames = getItemGroups();

        printerAdapter = new RecyclerViewAdapter(ItemGroupListActivity.this, "PrinterList", groupNames, null);
        printerRecyclerView.setLayoutManager(printerLayout);
        printerRecyclerView.setAdapter(printerAdapter);

        addGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ItemGroupListActivity.this, ItemGroupMasterActivity.class);
                Bundle bundle = new Bundle();
                // Puts an explicit null under "printer_name"; ItemGroupMasterActivity, as shown,
                // reads no extras.
                bundle.putString("printer_name", null);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Finishing and restarting with the same intent forces onCreate, and with it a fresh
        // query, each time the user comes back to this screen.
        finish();
        startActivity(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation starts a new MainActivity2 carrying the stored credential array,
                // and the super call still runs afterwards.
                Intent intent = new Intent(ItemGroupListActivity.this, MainActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("credentials", MainActivity2.credential);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public List<String> getItemGroups() {
        List<String> groupNames = new ArrayList<>();
        // On the local path the cursor is walked from the first row until it passes the last, so
        // an empty table leaves the list empty.
        if (LoginActivity.WithoutInternet) {


            Cursor row;
            row = DatabaseAccess.database.rawQuery("select Groupdesc from ITEMGROUP order by groupdesc", null);
            row.moveToFirst();
            while (!row.isAfterLast()) {
                groupNames.add(row.getString(0));
                row.moveToNext();
            }
        }
        else {
            try {
                PreparedStatement ps = LoginActivity.getCon().prepareStatement("select Groupdesc from ITEMGROUP order by groupdesc");
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    groupNames.add(rs.getString("Groupdesc"));
                }
            } catch (SQLException e) {
                // The SQL error text is shown to the user, and null is returned instead of any
                // rows read so far.
                Toast.makeText(ItemGroupListActivity.this, "" + e, Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        return groupNames;
    }

}
