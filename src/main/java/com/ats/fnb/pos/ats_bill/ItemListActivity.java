/*
 * Lists every item with its rate, group and tax type, sorted by description, and offers a button
 * to add an item. Rows come from the ITEM table, read from local SQLite when
 * LoginActivity.WithoutInternet is set and otherwise over the JDBC connection from
 * LoginActivity.getCon(). Each row becomes a Bill shown through BillDetailsAdapter. The screen
 * uses the printer list layout with the card hidden, and relaunches itself in onRestart so an item
 * saved in ItemMasterActivity appears after returning.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.BillDetailsAdapter;
import com.ats.fnb.pos.ats_bill.Model.Bill;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ItemListActivity extends AppCompatActivity {

    private List<Bill> items;
    private RecyclerView itemRecyclerView;
    private BillDetailsAdapter itemAdapter;
    private LinearLayoutManager itemLayout;
    private FloatingActionButton addItems;

    private View ChildView;
    // NEWRATE as text with its decimals, parallel to items; Bill can hold the rate only as an int.
    private List<String> rates = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printer_list);

        findViewById(R.id.cardview).setVisibility(View.GONE);
        items = new ArrayList<>();
        itemRecyclerView = (RecyclerView) findViewById(R.id.printer_recyclerview);
        addItems = (FloatingActionButton) findViewById(R.id.new_printer);
        itemLayout = new LinearLayoutManager(ItemListActivity.this);

        items = getItems();

        // getItems never returns null, so the adapter always receives a list, which may be empty.
        itemAdapter = new BillDetailsAdapter(items) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                ((TextView) holder.itemView.findViewById(R.id.billno)).setText(rates.get(position));
            }
        };
        itemRecyclerView.setLayoutManager(itemLayout);
        itemRecyclerView.setAdapter(itemAdapter);

        addItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ItemListActivity.this, ItemMasterActivity.class);
                Bundle bundle = new Bundle();
                // Sends an explicit null under "printer_name" to the item form.
                bundle.putString("printer_name", null);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarting re-runs onCreate and therefore getItems, which is the only way this list is
        // refreshed.
        finish();
        startActivity(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation starts a new MainActivity2 with the stored credential array before
                // the super call runs.
                Intent intent = new Intent(ItemListActivity.this, MainActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("credentials", MainActivity2.credential);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public List<Bill> getItems() {
        List<Bill> items = new ArrayList<>();
        String item, category;
        int rate;
        if (LoginActivity.WithoutInternet) {


            Cursor row;
            row = DatabaseAccess.database.rawQuery("select ITEMDESC,NEWRATE,ITEMGROUP,TAXTYPE from ITEM order by itemdesc", null);
            row.moveToFirst();
            while (!row.isAfterLast()) {
                // Cursor columns follow the SELECT order (0 ITEMDESC, 1 NEWRATE, 2 ITEMGROUP, 3
                // TAXTYPE). The arguments are reordered to fit the Bill constructor's rate,
                // description, tax type, group order, the same order the remote branch uses.
                items.add(new Bill(row.getInt(1), row.getString(0), row.getString(3), row.getString(2)));
                rates.add("" + row.getFloat(1));
                row.moveToNext();
            }
        } else if (LoginActivity.getCon() == null) {
            Toast.makeText(ItemListActivity.this, "Connection not valid", Toast.LENGTH_SHORT).show();
        } else {
            try {
                PreparedStatement ps = LoginActivity.getCon().prepareStatement("select ITEMDESC,NEWRATE,ITEMGROUP,TAXTYPE from ITEM order by itemdesc");
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Columns are read by name here, so their order in the query does not affect
                    // this branch.
                    item = rs.getString("ITEMDESC");
                    rate = rs.getInt("NEWRATE");
                    category = rs.getString("ITEMGROUP");
                    items.add(new Bill(rate, item,rs.getString("TAXTYPE"), category));
                    rates.add("" + rs.getFloat("NEWRATE"));
                }
            } catch (SQLException e) {
                // On error the rows read before the failure stay in the list and are returned
                // along with the toast.
                Toast.makeText(ItemListActivity.this, "" + e, Toast.LENGTH_SHORT).show();
            }
        }
        return items;
    }

}
