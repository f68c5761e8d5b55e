/*
 * Shows the order held in MainActivity2.orderedItem, a horizontal list of tables and three
 * buttons, and turns a finished order into KOT rows and printed KOT slips. A table tap sets
 * tableno and runs checkTableFree, which sets Settled; the save button needs both. Saving runs
 * getLocation and updatekotno, sums totamt and taxamt, then for each item calls updatekot,
 * getMaxKOTId, updateKOTDisplay and updateKOTDisplayDetail, then printAllKot and clearAll. Each
 * database step goes to the local SQLite DatabaseAccess.database when
 * LoginActivity.WithoutInternet is true, and otherwise to the JDBC connection from
 * LoginActivity.getCon(). getIp and loadKitchenNames run first in onCreateView because
 * matchDeletedBy reads pgid and ip, and updatekot reads kitdesc.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter;
import com.ats.fnb.pos.ats_bill.Adapter.RecyclerViewAdapter;
import com.ats.fnb.pos.ats_bill.Model.Item;
import com.roughike.bottombar.BottomBarTab;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Fragment that takes a waiter's order to a table and produces KOT rows; static fields carry the
 * chosen table, its settled state and the bill dates to other classes of the app.
 */
public class SecondFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every widget below is looked up from it.
     */
    private View v = null;
    /**
     * Every table number from TBL in tableid order; when MainActivity2.realOrdered is true a
     * tapped adapter position indexes this list.
     */
    private ArrayList<String> table;
    /**
     * Distinct TABLENO values found in KOT, meaning tables that already hold rows; used for
     * pending orders and to mark a new KOT as running.
     */
    private ArrayList<String> orderedTable;
    private Button noChargeButton;
    private Button openOrderButton;
    private Button saveOrderButton;
    private RecyclerView.LayoutManager RecyclerViewLayoutManager;
    private RecyclerView.LayoutManager ItemLayoutManager;
    private RecyclerView tableRecyclerView;
    private RecyclerView orderRecyclerView;
    private LinearLayoutManager HorizontalLayout;
    private LinearLayoutManager VerticalItemLayout;
    private RecyclerViewAdapter tableAdapter;
    private ItemListAdapter itemListAdapter;
    /**
     * Kitchen key (DELETEDBY as a string) to description, filled by loadKitchenNames.
     */
    HashMap<String, String> kitdesc;

    private BottomBarTab nearby;
    private View ChildView;
    /**
     * Adapter position of the last tapped table, read by the table touch listener.
     */
    private int tablePosition;
    /**
     * Set by updatekotno to the stored KOTNO counter plus one; stays at its previous value (0 at
     * first) when the counter row cannot be read. It goes into RECNO, kotDISP, KOTDISP_DETAIL and
     * the slip heading.
     */
    private int kotno = 0;
    /**
     * Set from getMaxKOTId after each kot insert in the save loop, so the kotDISP and
     * KOTDISP_DETAIL rows of that item carry the highest KOTID at that moment.
     */
    private int kotid;
    /**
     * amount, rate and quantity hold the values of the item currently being inserted by updatekot,
     * parsed from the item's string fields.
     */
    private float amount;
    private float rate;
    private int quantity;
    /**
     * location, locationid and shortname come from the first LOCATION row read by getLocation and
     * are written into every kot and detail row.
     */
    private String location;
    private int locationid;
    private String shortname;
    String loc = null;
    String sname = null;
    public final String TAG = "SECONDFRAGMENT :";
    /**
     * Slip heading; the save handler, updatekotno and buildKotString each append to it, and
     * updatekot copies it at the top of every kitchen section.
     */
    String printKOT = "K.O.T.";
    /**
     * Result of the most recent insert or update; the save handler shows its toast only when this
     * is above 0 after the loop.
     */
    private long success = -1;
    /**
     * Header line showing waiter, quantity and amount; static so the value can be changed from
     * outside this fragment.
     */
    public static TextView waiterTextView;
    /**
     * Table chosen for saving; null means none chosen yet, and clearAll sets it back to null.
     */
    public static String tableno;
    /**
     * -1 before any check, 1 when checkTableFree finds no open bill for tableno today, 0 when it
     * finds one; saving needs 1.
     */
    public static int Settled = -1;
    public static String createdon;
    public static String billDate;
    /**
     * Running totals of the whole order, summed before the kot inserts and bound into each kot
     * row; clearAll resets both to 0.
     */
    public Float totamt = 0.0f;
    public Float taxamt = 0.0f;
    /**
     * pgid and ip are parallel lists built by getIp: the printer group id at an index pairs with
     * the printer IP at the same index.
     */
    List<Integer> pgid;
    List<String> ip;
    /**
     * Printer IP found for the item being inserted, or null when its kitchen has no KOT printer.
     */
    String ipAddress;
    // printer IP -> (kitchen key -> KOT text)
    HashMap<String, HashMap<String, String>> kotPrinting = new HashMap<>();

    /**
     * Builds the screen, loads printers, kitchens and tables, cleans the shared order list, stamps
     * the bill dates and wires the buttons and the two touch listeners. Whether tables or the
     * order list are shown depends on whether orderedItem holds items on entry.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // view.
        v = inflater.inflate(R.layout.second_frag, container, false);

        // Printer and kitchen lookups are loaded before anything else so a save made from this
        // screen finds them filled.
        getIp();
        loadKitchenNames();
        table = new ArrayList<>();
        orderedTable = new ArrayList<>();
        tableRecyclerView = v.findViewById(R.id.table_recyclerview);
        orderRecyclerView = v.findViewById(R.id.order_item_recyclerView);
        noChargeButton = v.findViewById(R.id.floatingActionButton);
        openOrderButton = v.findViewById(R.id.openorder);
        saveOrderButton = v.findViewById(R.id.saveorder);
        // Drops items whose quantity string is "0". After a removal k is stepped back so the
        // element that shifted into slot k is also checked: for quantities "0","0","2" the loop
        // removes index 0 twice and keeps "2".
        for (int k = 0; k < MainActivity2.orderedItem.size(); k++) {
            if (k < 0) {
                break;
            } else if (MainActivity2.orderedItem.get(k).getQuantity().equals("0")) {
                MainActivity2.orderedItem.remove(k);
                k--;
            }
        }
        // Save stays hidden until a table is tapped in realOrdered mode.
        saveOrderButton.setVisibility(View.GONE);
        // With items present the open-order button is hidden; with none, realOrdered is cleared
        // and the table list hidden until openOrder shows the pending tables.
        if (MainActivity2.orderedItem.size() > 0) {
            openOrderButton.setVisibility(View.GONE);
        } else {
            MainActivity2.realOrdered = false;
            tableRecyclerView.setVisibility(View.GONE);
        }
        // The complimentary-bill button only appears when there is something ordered.
        if (MainActivity2.orderedItem.size() == 0) {
            noChargeButton.setVisibility(View.GONE);
        } else {
            noChargeButton.setVisibility(View.VISIBLE);
        }
        // Passing the list through a HashSet removes items that Item's equals and hashCode treat
        // as equal; the list order afterwards follows the set's iteration order, not the order
        // items were added.
        Set<Item> itemset = new HashSet<Item>();
        itemset.addAll(MainActivity2.orderedItem);
        MainActivity2.orderedItem.clear();
        MainActivity2.orderedItem.addAll(itemset);
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        dateFormat.setLenient(false);
        Date today = new Date();
        // billDate is today's date in MM/dd/yyyy form followed by a fixed " 12:00:00 AM". Bill-date
        // columns and lookups use this midnight string so all of a day's rows match.
        billDate = dateFormat.format(today);
        billDate = billDate.concat(" 12:00:00 AM");
        // createdon is the current moment in month/day/year form with a 12-hour clock and AM/PM
        // marker; it is written to every kot and display row of this save.
        DateFormat timeformat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        dateFormat.setLenient(false);
        createdon = timeformat.format(today);
        waiterTextView = v.findViewById(R.id.waiter_name);
        // credential[1] is shown as the waiter, with ItemListAdapter.count and Tamount as the
        // running quantity and amount.
        waiterTextView.setText(MainActivity2.credential[1] + "  | QTY : " + ItemListAdapter.count + "  |  Amount :" + ItemListAdapter.Tamount);

        // Opens ComplimentaryBill with its invoice, remark and label texts passed in a Bundle;
        // refused with a toast when nothing is ordered.
        noChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity2.orderedItem.size() == 0) {
                    Toast.makeText(getContext(), "Order Some Item First", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getContext(), ComplimentaryBill.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("invoice", "TAX INVOICE   ");
                    bundle.putString("remark", "REMARK");
                    bundle.putString("label", "COMPLIMENTARY BILL");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Switches the table list to the tables that already have KOT rows.
        openOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOrder();
            }
        });
        // Saving needs a chosen table and Settled equal to 1; a table with an open bill today is
        // refused.
        saveOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tableno == null) {
                    Toast.makeText(getContext(), "Select Tableno first", Toast.LENGTH_SHORT).show();
                } else if (Settled != 1) {
                    Toast.makeText(getContext(), "Table Not Settled", Toast.LENGTH_SHORT).show();
                } else {
                    // location, locationid and shortname must be loaded before updatekot reads
                    // them, and kotno must be set before it goes into the heading.
                    getLocation();
                    updatekotno();

                    // A table that already has KOT rows gets the running marker in the slip
                    // heading.
                    if (orderedTable.contains(tableno)) {
                        printKOT = printKOT + " ( R U N N I N G )\n";
                    }
                    printKOT = printKOT + "\nKOT No. " + kotno;
                    // Date, time and table number are appended after the KOT number, so they
                    // appear in that order at the top of every slip.
                    buildKotString();
                    if (MainActivity2.orderedItem.size() == 0) {
                        Toast.makeText(getContext(), "Order Some Item First", Toast.LENGTH_SHORT).show();
                    } else {
                        // The order totals are summed before any insert because every kot row
                        // stores totamt and taxamt. Zero-quantity items are skipped.
                        for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                            if (i < 0 || Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0) {
                                continue;
                            }
                            float itemAmount = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
                            float taxrate = MainActivity2.orderedItem.get(i).getTaxrate();
                            totamt += itemAmount;
                            // Tax is taken per item from its own rate: an amount of 200 at taxrate
                            // 5 adds 200 to totamt and 10 to taxamt.
                            taxamt = taxamt + ((itemAmount * taxrate) / 100);
                        }
                        // Per item, in this order: insert the kot row, read the new maximum KOTID,
                        // then write the display rows that reference it; zero-quantity items write
                        // nothing.
                        for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                            if (Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0) continue;
                            // success keeps only the value for the last item inserted.
                            success = updatekot(i);
                            kotid = getMaxKOTId();
                            updateKOTDisplay(i);
                            updateKOTDisplayDetail(i);
                        }

                        if (success > 0)
                            Toast.makeText(getContext(), "KOT Updated ", Toast.LENGTH_SHORT).show();
                        // Slips are sent before clearAll empties the order, then MainActivity2 is
                        // started again with the same credentials so the waiter stays signed in.
                        printAllKot();
                        clearAll();
                        Intent intent = new Intent(getContext(), MainActivity2.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("credentials", MainActivity2.credential);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        // Both lists start with vertical layout managers; the table list is switched to a
        // horizontal one further down.
        RecyclerViewLayoutManager = new LinearLayoutManager(getContext());
        ItemLayoutManager = new LinearLayoutManager(getContext());
        tableRecyclerView.setLayoutManager(RecyclerViewLayoutManager);
        orderRecyclerView.setLayoutManager(ItemLayoutManager);
        // The table lists must be filled before the open-order visibility and the table adapter
        // below are decided.
        AddItemsToTableArrayList();
        // Open-order is offered only when some table has pending KOT rows and nothing is being
        // ordered now.
        if (orderedTable.size() != 0 && MainActivity2.orderedItem.size() <= 0) {
            openOrderButton.setVisibility(View.VISIBLE);
        } else {
            openOrderButton.setVisibility(View.GONE);
        }
        itemListAdapter = new ItemListAdapter(this.getClass().getSimpleName(), MainActivity2.orderedItem);

        HorizontalLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tableRecyclerView.setLayoutManager(HorizontalLayout);
        // In realOrdered mode the adapter is given all tables from TBL; otherwise only the pending
        // tables. The tap handler indexes table or orderedTable to match.
        if (MainActivity2.realOrdered)
            tableAdapter = new RecyclerViewAdapter(getContext(), "SecondFragment", table, orderedTable);
        else
            tableAdapter = new RecyclerViewAdapter(getContext(), "SecondFragment", orderedTable, orderedTable);
        tableRecyclerView.setAdapter(tableAdapter);

        // The gesture detector returns true only on a single tap-up, so scrolls and long presses
        // over a table do not select it.
        tableRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                ChildView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (ChildView != null && gestureDetector.onTouchEvent(motionEvent)) {
                    tablePosition = recyclerView.getChildAdapterPosition(ChildView);
                    // Outside realOrdered mode the tapped entry is a pending table: its KOT rows
                    // are loaded into the order list, the menu is refreshed and the logout tab is
                    // enabled.
                    if (!MainActivity2.realOrdered) {
                        MainActivity2.itemStateHidden = true;
                        ((AppCompatActivity) getContext()).invalidateOptionsMenu();
                        MainActivity2.bottomBar.getTabWithId(R.id.logout).setEnabled(true);

                        Toast.makeText(getContext(), "Table : " + orderedTable.get(tablePosition) + " Pending Order", Toast.LENGTH_SHORT).show();
                        AddPendingItem(tablePosition);
                        if (MainActivity2.orderedItem.size() == 0) {
                            noChargeButton.setVisibility(View.GONE);
                        } else {
                            noChargeButton.setVisibility(View.VISIBLE);
                        }
                        // Inside the listener, this is the anonymous listener object rather than
                        // the fragment, so the class name passed differs from the one used in
                        // onCreateView.
                        itemListAdapter = new ItemListAdapter(this.getClass().getSimpleName(), MainActivity2.orderedItem, true);
                        itemListAdapter.notifyDataSetChanged();
                        orderRecyclerView.setAdapter(itemListAdapter);
                        // Returning false leaves the touch with the tapped child view instead of
                        // taking it over.
                        return false;
                    }
                    // realOrdered mode: the tapped table from TBL becomes tableno, the save button
                    // appears and the header gains the table number.
                    saveOrderButton.setVisibility(View.VISIBLE);
                    tableno = table.get(tablePosition);
                    waiterTextView.setText("TABLE: " + tableno + "  | " + MainActivity2.credential[1] + "  | QTY : " + ItemListAdapter.count + "  |  Amount :" + ItemListAdapter.Tamount);
                    // Sets Settled, which the save handler checks before writing anything.
                    checkTableFree();
                    if (Settled == 1)
                        Toast.makeText(getContext(), "Table no. " + tableno + " is Selected", Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });
        // onInterceptTouchEvent always returns false, so touches on the order list go straight to
        // the item views.
        orderRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                ChildView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (ChildView != null) {
                    gestureDetector.onTouchEvent(motionEvent);
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        // With items present the order list is shown, item search enabled and customer search
        // hidden, and the options menu rebuilt to match.
        if (MainActivity2.orderedItem.size() == 0) {
            return v;
        } else {
            orderRecyclerView.setAdapter(itemListAdapter);
            MainActivity2.itemSearchHidden = false;
            MainActivity2.customerSearchHidden = true;
            ((MainActivity2) getActivity()).invalidateOptionsMenu();
            return v;
        }
    }

    /**
     * A fresh adapter is built over orderedItem on every resume so changes made on other screens
     * appear in the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        itemListAdapter = new ItemListAdapter(this.getClass().getSimpleName(), MainActivity2.orderedItem);
        itemListAdapter.notifyDataSetChanged();
        orderRecyclerView.setAdapter(itemListAdapter);
    }

    /**
     * Resets the shared order state after a save: items, FirstFragment's data lists, modifiers,
     * counters, totals and tableno, so the next order starts empty and needs a new table choice.
     */
    private void clearAll() {
        MainActivity2.orderedItem.clear();
        FirstFragment.data.clear();
        FirstFragment.singledata.clear();
        ItemListAdapter.count = 0;
        tableno = null;
        ItemListAdapter.Tamount = 0;
        MainActivity2.totmodifiers.clear();
        taxamt = 0.0f;
        totamt = 0.0f;
    }

    /**
     * Replaces the table adapter with the pending tables from KOT and shows the list; the
     * open-order button hides itself once used.
     */
    private void openOrder() {
        tableAdapter = new RecyclerViewAdapter(getContext(), "SecondFragment", orderedTable, orderedTable);
        tableRecyclerView.setAdapter(tableAdapter);
        tableRecyclerView.setVisibility(View.VISIBLE);
        openOrderButton.setVisibility(View.GONE);
    }

    /**
     * Sets Settled to 1 when no open (not void, not settled) bill today matches, and to 0
     * otherwise. Only the open bills of tableno are read.
     */
    private void checkTableFree() {
        // Offline, the query is filtered by both billDate and tableno, so any row returned is an
        // open bill for this table on this bill date. BILLDT must be stored in the same midnight
        // text form as billDate to match.
        if (LoginActivity.WithoutInternet) {
            Cursor cursorTable = DatabaseAccess.database.rawQuery("SELECT TABLENO from S_BILL where VOID != 'Y' and SETTLE != 'Y' and BILLDT = ? and TABLENO = ?", new String[]{billDate, tableno});
            // moveToFirst on an empty cursor leaves it after the last row, which is the
            // no-open-bill case.
            cursorTable.moveToFirst();
            if (cursorTable.isAfterLast()) {
                Settled = 1;
            } else {
                if (cursorTable.getString(0).equals(tableno)) {
                    Toast.makeText(getContext(), "Table is not Settled", Toast.LENGTH_SHORT).show();
                    Settled = 0;
                } else {
                    Settled = 1;
                }
                cursorTable.moveToNext();
            }
            cursorTable.close();
        } else {
            try {
                // Online check runs the same query through JDBC; on SQLException the error is
                // shown and Settled keeps whatever value it had before.
                PreparedStatement statementBILL = LoginActivity.getCon().prepareStatement("SELECT TABLENO from S_BILL where VOID != 'Y' and SETTLE != 'Y' and BILLDT = ? and TABLENO = ?");
                statementBILL.setString(1, billDate);
                statementBILL.setString(2, tableno);
                ResultSet rsBILL = statementBILL.executeQuery();
                if (rsBILL.next()) {
                    if ((rsBILL.getString("TABLENO")).equals(tableno)) {
                        Toast.makeText(getContext(), "Table is not Settled", Toast.LENGTH_SHORT).show();
                        Settled = 0;
                    } else {
                        Settled = 1;
                    }
                } else {
                    Settled = 1;
                }
            } catch (SQLException e) {
                Toast.makeText(getContext(), "" + e, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Appends to table and orderedTable without clearing them, so it relies on onCreateView having
     * just created both lists; a second call would add duplicates.
     */
    public void AddItemsToTableArrayList() {
        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery("select TABLENO from TBL order by tableid", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                table.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
            Cursor cursor_recyclerview = DatabaseAccess.database.rawQuery("select DISTINCT(TABLENO) from KOT", null);
            cursor_recyclerview.moveToFirst();
            while (!cursor_recyclerview.isAfterLast()) {
                orderedTable.add(cursor_recyclerview.getString(0));
                cursor_recyclerview.moveToNext();
            }
            cursor_recyclerview.close();

        } else {
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                ResultSet rs = stmt.executeQuery("select TABLENO from TBL order by tableid");
                while (rs.next()) {
                    table.add(rs.getString("TABLENO"));
                }
                // The first result set has been read to the end before this second executeQuery on
                // the same Statement, which closes it under JDBC.
                ResultSet rsKOT = stmt.executeQuery("select DISTINCT(TABLENO) from KOT");
                while (rsKOT.next()) {
                    orderedTable.add(rsKOT.getString("TABLENO"));
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the shared order list from every KOT row of the pending table at the given position
     * in orderedTable, recomputing count and Tamount from scratch and making that table the
     * current tableno.
     */
    public void AddPendingItem(int tablePosition) {

        // Clearing first means the pending rows replace the current order rather than add to it.
        MainActivity2.orderedItem.clear();
        ItemListAdapter.Tamount = 0;
        ItemListAdapter.count = 0;

        String query = "select itemdesc,rate, itemcode, itemid, taxid ,taxrate,deletedby,QTY,createdon,AMOUNT, MODIFIER from KOT where tableno = ?";
        String selectedTable = orderedTable.get(tablePosition);

        if (LoginActivity.WithoutInternet) {
            Cursor mItemTable = DatabaseAccess.database.rawQuery(query, new String[]{selectedTable});
            mItemTable.moveToFirst();
            while (!mItemTable.isAfterLast()) {
                String itemname = mItemTable.getString(0);
                Double itemrate = mItemTable.getDouble(1);
                String itemrates = itemrate.toString();
                int taxid = mItemTable.getInt(4);
                String itemcode = mItemTable.getString(2);
                int itemid = mItemTable.getInt(3);
                Float taxrate = mItemTable.getFloat(5);
                int deleteby = mItemTable.getInt(6);
                Integer quantity = mItemTable.getInt(7);
                // count is the sum of QTY over the table's rows.
                ItemListAdapter.count = ItemListAdapter.count + quantity;
                String createdon = mItemTable.getString(8);
                Float amount = mItemTable.getFloat(9);
                // Tamount adds each unit's rate plus tax, rounded by PaymentActivity.round to 0
                // places and cast to int. For QTY 2, rate 105 and taxrate 5 each unit is 110.25,
                // rounded to 110, adding 220.
                for (int itemnumber = 0; itemnumber < quantity; itemnumber++) {
                    ItemListAdapter.Tamount = (ItemListAdapter.Tamount + (int) PaymentActivity.round(itemrate + ((itemrate * taxrate) / 100), 0));
                }
                String modifer = mItemTable.getString(10);
                String itemDescription = "";
                if (modifer != null) {
                    itemDescription = itemDescription + "( " + modifer + " )";
                }
                DateFormat timeformat = new SimpleDateFormat("HH:mm");
                timeformat.setLenient(false);
                tableno = orderedTable.get(tablePosition);

                // Rate is stored as the text of a double, so a rate of 105 becomes "105.0"; amount
                // comes from the AMOUNT column, not from rate times quantity.
                MainActivity2.orderedItem.add(new Item(itemname, itemrates, quantity.toString(), itemcode, itemid, taxid, taxrate, deleteby, amount.toString()));
                mItemTable.moveToNext();
            }
            mItemTable.close();
        } else {
            try {
                PreparedStatement statement = LoginActivity.getCon().prepareStatement(query);
                statement.setString(1, selectedTable);
                ResultSet mItemTable = statement.executeQuery();

                while (mItemTable.next()) {
                    String itemname = mItemTable.getString("ITEMDESC");
                    Double itemrate = mItemTable.getDouble("rate");
                    String itemrates = itemrate.toString();
                    int taxid = mItemTable.getInt("taxid");
                    String itemcode = mItemTable.getString("itemcode");
                    int itemid = mItemTable.getInt("itemid");
                    Float taxrate = mItemTable.getFloat("taxrate");
                    int deleteby = mItemTable.getInt("deletedby");
                    Integer quantity = mItemTable.getInt("QTY");
                    ItemListAdapter.count = ItemListAdapter.count + quantity;
                    Time createdon = mItemTable.getTime("createdon");
                    Float amount = mItemTable.getFloat("AMOUNT");
                    for (int itemnumber = 0; itemnumber < quantity; itemnumber++) {
                        ItemListAdapter.Tamount = (ItemListAdapter.Tamount + (int) PaymentActivity.round(itemrate + ((itemrate * taxrate) / 100), 0));
                    }

                    String modifer = mItemTable.getString("MODIFIER");
                    String itemDescription = "";
                    if (modifer != null) {
                        itemDescription = itemDescription + "( " + modifer + " )";
                    }
                    DateFormat timeformat = new SimpleDateFormat("HH:mm");
                    timeformat.setLenient(false);
                    timeformat.format(createdon);
                    tableno = orderedTable.get(tablePosition);

                    MainActivity2.orderedItem.add(new Item(itemname, itemrates, quantity.toString(), itemcode, itemid, taxid, taxrate, deleteby, amount.toString()));
                }
            } catch (SQLException e) {
            }
        }

        // Header is refreshed once after all rows are read, with the recomputed totals.
        waiterTextView.setText(MainActivity2.credential[1] + "  | QTY : " + ItemListAdapter.count + "  |  Amount :" + ItemListAdapter.Tamount);
    }

    /**
     * Only the first LOCATION row is used; with no rows, or an SQLException online, the three
     * fields keep their previous values.
     */
    public void getLocation() {
        if (LoginActivity.WithoutInternet) {
            Cursor Locationcursor = DatabaseAccess.database.rawQuery("select LOCATION, LOCATIONID,SHORTNAME from LOCATION", null);
            Locationcursor.moveToFirst();
            if (!Locationcursor.isAfterLast()) {
                location = Locationcursor.getString(0);
                locationid = Locationcursor.getInt(1);
                shortname = Locationcursor.getString(2);
                Locationcursor.moveToNext();
            }
            Locationcursor.close();
        } else {
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                ResultSet rsLocation = stmt.executeQuery("select LOCATION, LOCATIONID,SHORTNAME from LOCATION");
                if (rsLocation.next()) {
                    location = rsLocation.getString("LOCATION");
                    locationid = rsLocation.getInt("LOCATIONID");
                    shortname = rsLocation.getString("SHORTNAME");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one kotDISP row for the current item, using kotno as both KOTNO and BILLNO and kotid
     * as set in the save loop just before this call.
     */
    public void updateKOTDisplay(int index) {
        if (LoginActivity.WithoutInternet) {
            ContentValues values = new ContentValues();
            values.put("KOTID", kotid);
            values.put("KOTNO", kotno);
            values.put("TABLENO", tableno);
            values.put("BILLNO", kotno);
            values.put("billdt", billDate);
            values.put("CREATEDON", createdon);
            DatabaseAccess.database.insert("kotDISP", null, values);
        } else {
            try {
                PreparedStatement statementKOTDISPLAY = LoginActivity.getCon().prepareStatement("insert into kotDISP(KOTID,KOTNO,TABLENO,BILLNO,billdt, CREATEDON) Values( ?,?,?,?,?,?)");
                statementKOTDISPLAY.setInt(1, kotid);
                statementKOTDISPLAY.setInt(2, kotno);
                statementKOTDISPLAY.setString(3, tableno);
                statementKOTDISPLAY.setInt(4, kotno);
                statementKOTDISPLAY.setString(5, billDate);
                statementKOTDISPLAY.setString(6, createdon);
                success = statementKOTDISPLAY.executeUpdate();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Writes one KOTDISP_DETAIL row for the item at index. KOTDETID is its position plus one, so
     * the third item of the list gets 3; floor is fixed to "GF" and the waiter number is
     * credential[2].
     */
    public void updateKOTDisplayDetail(int index) {
        int kotdId = index + 1;
        String waiterno = MainActivity2.credential[2];
        String floor = "GF";
        // Quantity and amount are parsed from the item's strings; text that is not a number throws
        // NumberFormatException here.
        Integer qty = Integer.valueOf(MainActivity2.orderedItem.get(index).getQuantity());
        Double amt = Double.valueOf(MainActivity2.orderedItem.get(index).getAmount());
        if (LoginActivity.WithoutInternet) {
            ContentValues values = new ContentValues();
            values.put("KOTDETID", kotdId);
            values.put("WAITERNO", MainActivity2.credential[2]);
            values.put("AMT", amt);
            values.put("KOTID", kotid);
            values.put("KOTNO", kotno);
            values.put("ITEMID", MainActivity2.orderedItem.get(index).getItemid());
            values.put("ITEMCODE", MainActivity2.orderedItem.get(index).getItemcode());
            values.put("ITEMDESC", MainActivity2.orderedItem.get(index).getName());
            values.put("QTY", qty);
            values.put("FLOOR", "GF");
            values.put("LOCATION", location);
            values.put("LOCATIONID", locationid);
            values.put("TERMINALNO", LoginActivity.android_id);
            values.put("CREATEDON", createdon);
            values.put("CREATEDBY", LoginActivity.loginid);
            values.put("SHORTNAME", shortname);
            values.put("BILLNO", kotno);
            values.put("BILLDT", billDate);
            values.put("TABLENO", tableno);
            values.put("happyhour", "N");
            values.put("FOC", "N");
            values.put("DELETEDBY", MainActivity2.orderedItem.get(index).getDeletedBy());
            DatabaseAccess.database.insert("KOTDISP_DETAIL", null, values);
        } else {
            try {
                PreparedStatement statementKOTDISPLAYDetail = LoginActivity.getCon().prepareStatement("insert into KOTDISP_DETAIL(KOTDETID,WAITERNO,AMT,KOTID,KOTNO,ITEMID, ITEMCODE,ITEMDESC,QTY,FLOOR,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME,BILLNO                                   ,BILLDT,TABLENO,happyhour,FOC,DELETEDBY) Values( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                statementKOTDISPLAYDetail.setInt(1, kotdId);
                statementKOTDISPLAYDetail.setString(2, waiterno);
                statementKOTDISPLAYDetail.setDouble(3, amt);
                statementKOTDISPLAYDetail.setInt(4, kotid);
                statementKOTDISPLAYDetail.setInt(5, kotno);
                statementKOTDISPLAYDetail.setInt(6, MainActivity2.orderedItem.get(index).getItemid());
                statementKOTDISPLAYDetail.setString(7, MainActivity2.orderedItem.get(index).getItemcode());
                statementKOTDISPLAYDetail.setString(8, MainActivity2.orderedItem.get(index).getName());
                statementKOTDISPLAYDetail.setInt(9, qty);
                statementKOTDISPLAYDetail.setString(10, floor);
                statementKOTDISPLAYDetail.setString(11, location);
                statementKOTDISPLAYDetail.setInt(12, locationid);
                statementKOTDISPLAYDetail.setString(13, LoginActivity.android_id);
                statementKOTDISPLAYDetail.setString(14, createdon);
                statementKOTDISPLAYDetail.setInt(15, LoginActivity.loginid);
                statementKOTDISPLAYDetail.setString(16, shortname);
                statementKOTDISPLAYDetail.setInt(17, kotno);
                statementKOTDISPLAYDetail.setString(18, billDate);
                statementKOTDISPLAYDetail.setString(19, tableno);
                statementKOTDISPLAYDetail.setString(20, "N");
                statementKOTDISPLAYDetail.setString(21, "N");
                statementKOTDISPLAYDetail.setInt(22, MainActivity2.orderedItem.get(index).getDeletedBy());
                success = statementKOTDISPLAYDetail.executeUpdate();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Maps the kitchen key (DELETEDBY, as a string) to its description. updatekot uses it for each
     * kitchen's heading on the printed KOT.
     */
    public HashMap<String, String> loadKitchenNames() {
        kitdesc = new HashMap<>();
        if (LoginActivity.WithoutInternet) {
            // Cursor column 1 (DELETEDBY) becomes the string key and column 0 the description; a
            // repeated key keeps the last row read.
            Cursor kitchenCursor = DatabaseAccess.database.rawQuery("select KITDESC , DELETEDBY from KITCHEN", null);
            while (kitchenCursor.moveToNext()) {
                kitdesc.put(kitchenCursor.getInt(1) + "", kitchenCursor.getString(0));
            }
            kitchenCursor.close();
            return kitdesc;
        }
        try {
            Statement statement = LoginActivity.getCon().createStatement();
            ResultSet kitchenTable = statement.executeQuery("select KITDESC , DELETEDBY from KITCHEN");
            while (kitchenTable.next()) {
                // JDBC columns are numbered from 1, so 2 and 1 pick the same DELETEDBY and KITDESC
                // columns as the cursor path.
                kitdesc.put(kitchenTable.getInt(2) + "", kitchenTable.getString(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return kitdesc;
    }

    /**
     * Inserts one kot row for the item at index, carrying item values and the order totals, then
     * adds the item's printable line to kotPrinting under its printer IP and kitchen key. Returns
     * the insert result, or -1 for a zero quantity or a failed online insert.
     */
    public long updatekot(int index) {
        // This local kotid hides the field; index plus one is bound to BILLID and billno.
        int kotid = index + 1;
        amount = Float.parseFloat(MainActivity2.orderedItem.get(index).getAmount());
        rate = Float.parseFloat(MainActivity2.orderedItem.get(index).getRate());
        quantity = Integer.parseInt(MainActivity2.orderedItem.get(index).getQuantity());
        // A zero quantity writes nothing and returns -1.
        if (quantity == 0) return -1;
        Double ITAXAMOUNT = 0.00;
        // Item tax rounded to two places: amount 200 at taxrate 5 gives 10.0.
        ITAXAMOUNT = round(((MainActivity2.orderedItem.get(index).getTaxrate()) * amount) / 100, 2);
        // netamt is totamt plus the rounded tax; the int cast drops the fraction toward zero and
        // roundoff is the difference. totamt 420 and taxamt 21.5 give netamt 441.5, roundofftotal
        // 441, roundoff -0.5.
        double taxamount = round(taxamt, 2);
        double netamt = round(totamt + taxamount, 2);
        int roundofftotal = (int) netamt;
        double roundoff = roundofftotal - netamt;
        // The LOCATION column gets the location name followed by " GF".
        String locationFloor = location.concat(" GF");
        long success = -1;
        if (LoginActivity.WithoutInternet) {
            // 44 placeholders follow the column list; positions 14 and 36 are bound in the tax
            // branch and 37 after the modifier search, so every position is bound before
            // executeInsert.
            SQLiteStatement insertKotStatement = DatabaseAccess.database.compileStatement("insert into kot(pack,AMTDIS,RECNO,BILLID,billno,BILLDT,TABLENO,WAITERNO,AMT,TOTALAMT,TAXAMT, NETAMT, VOID,NTAXABLEAMT, ITEMID,ITEMCODE,ITEMDESC,QTY,RATE,TAXRATE,TAXID,ITAXAMT,  AMOUNT, TAMOUNT,TAXABLE,Deleted,happyhour,deletedby,createdon,CUST1,floor,foc,SHORTNAME,LOCATIONID,LOCATION,TAXABLEAMT,MODIFIER,ROUNDOFF,TERMINALNO,CREATEDBY,CARDTYPE,CARDNO,CUST2,kotid)" +
                    "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            insertKotStatement.bindLong(1, 1);
            insertKotStatement.bindDouble(2, amount);
            insertKotStatement.bindLong(3, kotno);
            insertKotStatement.bindLong(4, kotid);
            insertKotStatement.bindLong(5, kotid);
            insertKotStatement.bindString(6, SecondFragment.billDate);
            insertKotStatement.bindString(7, tableno);
            // Waiter number is fixed to "999" in kot, while KOTDISP_DETAIL uses credential[2].
            insertKotStatement.bindString(8, "999");
            insertKotStatement.bindDouble(9, netamt);
            insertKotStatement.bindDouble(10, totamt);
            insertKotStatement.bindDouble(11, taxamount);
            // NETAMT gets the truncated whole total, while AMT at position 9 holds the two-place
            // netamt.
            insertKotStatement.bindLong(12, roundofftotal);
            insertKotStatement.bindString(13, "N");
            insertKotStatement.bindLong(15, MainActivity2.orderedItem.get(index).getItemid());
            insertKotStatement.bindString(16, MainActivity2.orderedItem.get(index).getItemcode());
            insertKotStatement.bindString(17, MainActivity2.orderedItem.get(index).getName());
            insertKotStatement.bindLong(18, quantity);
            insertKotStatement.bindDouble(19, rate);
            insertKotStatement.bindDouble(20, MainActivity2.orderedItem.get(index).getTaxrate());
            insertKotStatement.bindLong(21, MainActivity2.orderedItem.get(index).getTaxid());
            insertKotStatement.bindDouble(22, ITAXAMOUNT);
            insertKotStatement.bindDouble(23, amount);
            insertKotStatement.bindDouble(24, round(amount + ITAXAMOUNT, 2));
            // Tax id 3 marks the row not taxable and puts totamt in NTAXABLEAMT with 0 in
            // TAXABLEAMT; every other tax id does the reverse.
            if (MainActivity2.orderedItem.get(index).getTaxid() == 3) {
                insertKotStatement.bindString(25, "N");
                insertKotStatement.bindDouble(14, totamt);
                insertKotStatement.bindDouble(36, 0.0);
            } else {
                insertKotStatement.bindString(25, "Y");
                insertKotStatement.bindDouble(14, 0.0);
                insertKotStatement.bindDouble(36, totamt);
            }
            insertKotStatement.bindLong(26, 1);
            insertKotStatement.bindString(27, "N");
            insertKotStatement.bindLong(28, MainActivity2.orderedItem.get(index).getDeletedBy());
            insertKotStatement.bindString(29, createdon);
            insertKotStatement.bindString(30, "APP");
            insertKotStatement.bindString(31, "GF");
            insertKotStatement.bindString(32, "N");
            insertKotStatement.bindString(33, shortname);
            insertKotStatement.bindLong(34, locationid);
            insertKotStatement.bindString(35, locationFloor);
            insertKotStatement.bindDouble(38, round(roundoff, 2));
            // Only the first modifier in totmodifiers with the same itemid is stored in MODIFIER;
            // with none, an empty string is stored.
            boolean modifierFound = false;
            for (int index2 = 0; index2 < MainActivity2.totmodifiers.size(); index2++) {
                if (MainActivity2.totmodifiers.get(index2).getItemid() == MainActivity2.orderedItem.get(index).getItemid()) {
                    insertKotStatement.bindString(37, MainActivity2.totmodifiers.get(index2).getModifier());
                    modifierFound = true;
                    break;
                }
            }
            if (!modifierFound) {
                insertKotStatement.bindString(37, "");
            }
            insertKotStatement.bindString(39, LoginActivity.android_id);
            insertKotStatement.bindLong(40, LoginActivity.loginid);
            insertKotStatement.bindString(41, "");
            insertKotStatement.bindString(42, "");
            insertKotStatement.bindString(43, "");
            // KOTID is the highest existing KOTID plus one, read just before the insert.
            insertKotStatement.bindLong(44, getMaxKOTId() + 1);
            // executeInsert returns the new row id, or -1 when the insert fails.
            success = insertKotStatement.executeInsert();

            if (success >= 0) {
                int key = MainActivity2.orderedItem.get(index).getDeletedBy();
                String itemnames = MainActivity2.orderedItem.get(index).getName();
                String item = "";
                // Names are cut to 30 characters and padded to 32, so the quantity always starts
                // in column 33: "Masala Tea" gets 22 spaces before its quantity.
                if (itemnames.length() > 30) {
                    item = itemnames.substring(0, 30);
                } else {
                    item = itemnames;
                }
                item = padRight(item, 32);
                // An item whose kitchen maps to no KOT printer is stored but left off every slip.
                ipAddress = matchDeletedBy(MainActivity2.orderedItem.get(index).getDeletedBy());

                // kotPrinting is keyed by printer IP, then by kitchen key; the first item of a
                // kitchen starts its section with the heading, kitchen description and a rule
                // line, and later items append to the stored text.
                if (ipAddress != null) {
                    HashMap<String, String> deletebyHashmap = kotPrinting.get(ipAddress);
                    String kotprint = null;
                    if (deletebyHashmap == null) {
                        kotprint = printKOT + "\n" + kitdesc.get(key + "") + "\n-------------------------------------\n";
                        deletebyHashmap = new HashMap<>();
                        deletebyHashmap.put(key + "", printKOT);
                        kotPrinting.put(ipAddress, deletebyHashmap);
                    } else {
                        kotprint = deletebyHashmap.get(key + "");
                        if (kotprint == null) {
                            kotprint = printKOT + "\n" + kitdesc.get(key + "") + "\n-------------------------------------\n";
                            deletebyHashmap.put(key + "", kotprint);
                            kotPrinting.put(ipAddress, deletebyHashmap);
                        }
                    }
                    // Every modifier of the item goes on its own line in brackets under it, unlike
                    // the MODIFIER column which keeps only the first.
                    kotprint += "\n" + item + MainActivity2.orderedItem.get(index).getQuantity();
                    for (Integer i2 = 0; i2 < MainActivity2.totmodifiers.size(); i2++) {
                        if (MainActivity2.totmodifiers.get(i2).getItemid() == MainActivity2.orderedItem.get(index).getItemid()) {
                            kotprint += "\n(" + MainActivity2.totmodifiers.get(i2).getModifier() + ")";
                        }
                    }
                    // Strings are immutable, so the extended text must be put back into the map to
                    // keep it.
                    deletebyHashmap.put(key + "", kotprint);
                    kotPrinting.put(ipAddress, deletebyHashmap);
                }
            } else {
                Toast.makeText(getContext(), "Kot Not Inserted", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Online insert binds the same values in the same positions through JDBC;
            // executeUpdate returns the number of rows inserted.
            try {
                PreparedStatement insertKot = LoginActivity.getCon().prepareStatement("insert into kot(pack,AMTDIS,RECNO,BILLID,billno,BILLDT,TABLENO,WAITERNO,AMT,TOTALAMT,TAXAMT, NETAMT, VOID,NTAXABLEAMT, ITEMID,ITEMCODE,ITEMDESC,QTY,RATE,TAXRATE,TAXID,ITAXAMT,  AMOUNT, TAMOUNT,TAXABLE,Deleted,happyhour,deletedby,createdon,CUST1,floor,foc,SHORTNAME,LOCATIONID,LOCATION,TAXABLEAMT,MODIFIER,ROUNDOFF,TERMINALNO,CREATEDBY,CARDTYPE,CARDNO,CUST2,kotid)" +
                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                insertKot.setInt(1, 1);
                insertKot.setFloat(2, amount);
                insertKot.setInt(3, kotno);
                insertKot.setInt(4, kotid);
                insertKot.setInt(5, kotid);
                insertKot.setString(6, SecondFragment.billDate);
                insertKot.setString(7, tableno);
                insertKot.setString(8, "999");
                insertKot.setDouble(9, netamt);
                insertKot.setFloat(10, totamt);
                insertKot.setDouble(11, taxamount);
                insertKot.setInt(12, roundofftotal);
                insertKot.setString(13, "N");
                insertKot.setInt(15, MainActivity2.orderedItem.get(index).getItemid());
                insertKot.setString(16, MainActivity2.orderedItem.get(index).getItemcode());
                insertKot.setString(17, MainActivity2.orderedItem.get(index).getName());
                insertKot.setInt(18, quantity);
                insertKot.setFloat(19, rate);
                insertKot.setFloat(20, MainActivity2.orderedItem.get(index).getTaxrate());
                insertKot.setInt(21, MainActivity2.orderedItem.get(index).getTaxid());
                insertKot.setDouble(22, ITAXAMOUNT);
                insertKot.setFloat(23, amount);
                insertKot.setDouble(24, round(amount + ITAXAMOUNT, 2));
                if (MainActivity2.orderedItem.get(index).getTaxid() == 3) {
                    insertKot.setString(25, "N");
                    insertKot.setFloat(14, totamt);
                    insertKot.setFloat(36, 0.0F);
                } else {
                    insertKot.setString(25, "Y");
                    insertKot.setFloat(14, 0.0F);
                    insertKot.setFloat(36, totamt);
                }
                insertKot.setInt(26, 1);
                insertKot.setString(27, "N");
                insertKot.setInt(28, MainActivity2.orderedItem.get(index).getDeletedBy());
                insertKot.setString(29, createdon);
                insertKot.setString(30, "APP");
                insertKot.setString(31, "GF");
                insertKot.setString(32, "N");
                insertKot.setString(33, shortname);
                insertKot.setInt(34, locationid);
                insertKot.setString(35, locationFloor);
                insertKot.setDouble(38, round(roundoff, 2));
                boolean modifierFound = false;
                for (int index2 = 0; index2 < MainActivity2.totmodifiers.size(); index2++) {
                    if (MainActivity2.totmodifiers.get(index2).getItemid() == MainActivity2.orderedItem.get(index).getItemid()) {
                        insertKot.setString(37, MainActivity2.totmodifiers.get(index2).getModifier());
                        modifierFound = true;
                        break;
                    }
                }
                if (!modifierFound) {
                    insertKot.setString(37, "");
                }
                insertKot.setString(39, LoginActivity.android_id);
                insertKot.setInt(40, LoginActivity.loginid);
                insertKot.setString(41, "");
                insertKot.setString(42, "");
                insertKot.setString(43, "");
                insertKot.setInt(44, getMaxKOTId() + 1);
                success = insertKot.executeUpdate();

                // Online, item lines go into kotPrinting by printer and kitchen as offline, and
                // success must be greater than 0 here.
                if (success > 0) {
                    ipAddress = matchDeletedBy(MainActivity2.orderedItem.get(index).getDeletedBy());
                    if (ipAddress != null) {
                        int key = MainActivity2.orderedItem.get(index).getDeletedBy();
                        String itemnames = MainActivity2.orderedItem.get(index).getName();
                        String item = "";
                        if (itemnames.length() > 30) {
                            item = itemnames.substring(0, 30);
                        } else {
                            item = itemnames;
                        }
                        item = padRight(item, 32);
                        HashMap<String, String> deletebyHashmap = kotPrinting.get(ipAddress);
                        if (deletebyHashmap == null) {
                            deletebyHashmap = new HashMap<>();
                            kotPrinting.put(ipAddress, deletebyHashmap);
                        }
                        String kotprint = deletebyHashmap.get(key + "");
                        if (kotprint == null) {
                            kotprint = printKOT + "\n" + kitdesc.get(key + "") + "\n-------------------------------------\n";
                        }
                        kotprint += "\n" + item + MainActivity2.orderedItem.get(index).getQuantity();
                        for (Integer i2 = 0; i2 < MainActivity2.totmodifiers.size(); i2++) {
                            if (MainActivity2.totmodifiers.get(i2).getItemid() == MainActivity2.orderedItem.get(index).getItemid()) {
                                kotprint += "\n(" + MainActivity2.totmodifiers.get(i2).getModifier() + ")";
                            }
                        }
                        deletebyHashmap.put(key + "", kotprint);
                    }
                } else {
                    Toast.makeText(getContext(), "Kot Not Inserted", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {
                Toast.makeText(getContext(), "" + e, Toast.LENGTH_SHORT).show();
            }
        }
        return success;
    }

    /**
     * Scales by 10 to the given power, rounds with Math.round and scales back: round(441.456, 2)
     * gives 44145.6, then 44146, then 441.46. Negative places throw IllegalArgumentException, and
     * values too large for a long saturate in Math.round.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
    /**
     * Appends the current date and time, a rule line and the table number to the heading; each
     * call adds to the text rather than replacing it.
     */
    public void buildKotString() {
        printKOT += " DT : " + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(new Date()) + "\n-------------------------------------\n" + "TBLNO : " + tableno + "\n-------------------------------------";
    }

    /**
     * Left-justifies s in a field n wide: padRight("Tea", 6) gives "Tea" with three trailing
     * spaces; longer strings are returned unchanged.
     */
    public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    /**
     * Starts one WifiPrinterConnection task per kitchen section per printer, passing the printer
     * IP and that section's full text, so a printer serving two kitchens gets two slips.
     */
    public void printAllKot() {
        HashMap<String, String> kotprintbyip = null;
        ArrayList<String> ipList = null;
        String printValue = null;
        ArrayList<String> PkeyList = null;
        ipList = new ArrayList<>(kotPrinting.keySet());
        for (int i = 0; i < ipList.size(); i++) {
            kotprintbyip = kotPrinting.get(ipList.get(i));
            PkeyList = new ArrayList<>(kotPrinting.get(ipList.get(i)).keySet());
            for (int j = 0; j < PkeyList.size(); j++) {
                printValue = kotprintbyip.get(PkeyList.get(j));
                new WifiPrinterConnection(getContext()).execute(ipList.get(i), printValue);
            }
        }
    }

    /**
     * Returns the IP of the KOT printer serving kitchen key deletedby: PGROUPDET rows for that key
     * are read in turn, and the first whose PGID appears in pgid gives the IP at the same index in
     * ip. Returns null when no row matches or, online, when the query fails.
     */
    private String matchDeletedBy(int deletedby) {
        // The key is an int, so the query is built by plain concatenation.
        String query = "select DELETEDBY,PGID from PGROUPDET where deletedby =" + deletedby;
        if (LoginActivity.WithoutInternet) {
            Cursor pgdet = DatabaseAccess.database.rawQuery(query, null);
            pgdet.moveToFirst();
            while (!pgdet.isAfterLast()) {
                Integer PGID = pgdet.getInt(1);
                if (pgid.contains(PGID)) {
                    int index = pgid.indexOf(PGID);
                    return ip.get(index);
                }
                pgdet.moveToNext();
            }
            pgdet.close();
        } else {
            try {
                Statement stmtPK = LoginActivity.getCon().createStatement();
                ResultSet rspk = stmtPK.executeQuery(query);
                while (rspk.next()) {

                    Integer PGID = rspk.getInt("pgid");
                    if (pgid.contains(PGID)) {
                        int index = pgid.indexOf(PGID);
                        return ip.get(index);
                    }
                }
            } catch (SQLException e) {
                Toast.makeText(getContext(), "Error : " + e, Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    }

    /**
     * Takes the stored KOTNO counter, adds one and writes it back, so each save gets the next
     * number. With an empty KOTNO table kotno keeps its previous value and the unfiltered update
     * changes no rows.
     */
    public void updatekotno() {
        if (LoginActivity.WithoutInternet) {
            Cursor mKOTNO = DatabaseAccess.database.rawQuery("select KOTNO from KOTNO", null);
            mKOTNO.moveToFirst();
            if (!mKOTNO.isAfterLast()) {
                kotno = mKOTNO.getInt(0);
                kotno = kotno + 1;
                mKOTNO.moveToNext();
            }
            mKOTNO.close();
            ContentValues values = new ContentValues();
            values.put("KOTNO", kotno);
            DatabaseAccess.database.update("KOTNO", values, null, null);
        } else {
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                ResultSet mKOTNO = stmt.executeQuery("select KOTNO from KOTNO");
                if (mKOTNO.next()) {
                    kotno = mKOTNO.getInt("KOTNO");
                    kotno = kotno + 1;
                }
            } catch (SQLException e) {
                Toast.makeText(getContext(), "Error occured", Toast.LENGTH_SHORT).show();
            }

            try {
                // Online, once the update changes a row, the number and date heading are appended
                // at once.
                PreparedStatement updatekotno = LoginActivity.getCon().prepareStatement("update kotno set kotno = ?");
                updatekotno.setInt(1, kotno);
                int updatedRows = updatekotno.executeUpdate();
                if (updatedRows > 0) {
                    printKOT = printKOT + "KOTNo : " + kotno + "   ";
                    buildKotString();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the highest KOTID in kot; it stays 0 when no row can be read, and online a NULL
     * maximum over an empty table reads as 0 through getInt.
     */
    public int getMaxKOTId() {
        int maxKotId = 0;
        if (LoginActivity.WithoutInternet) {
            Cursor mKotid = DatabaseAccess.database.rawQuery("select MAX(KOTID) from kot", null);
            mKotid.moveToFirst();
            if (!mKotid.isAfterLast()) {
                maxKotId = mKotid.getInt(0);
                mKotid.moveToNext();
            }
            mKotid.close();
        } else {
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                ResultSet mKotid = stmt.executeQuery("select MAX(KOTID) from kot");
                if (mKotid.next()) {
                    maxKotId = mKotid.getInt(1);
                }
            } catch (SQLException e) {

            }
        }
        return maxKotId;
    }

    /**
     * Rebuilds pgid and ip from PNAME rows with KOT = 1, adding each row's group id and IP at the
     * same index so matchDeletedBy can pair them.
     */
    public void getIp() {
        pgid = new LinkedList<>();
        ip = new LinkedList<>();
        if (LoginActivity.WithoutInternet) {
            Cursor pname = DatabaseAccess.database.rawQuery("select IPADDRESS,PGID from PNAME where KOT = 1", null);
            pname.moveToFirst();
            while (!pname.isAfterLast()) {
                pgid.add(pname.getInt(1));
                ip.add(pname.getString(0));
                pname.moveToNext();
            }
            pname.close();
        } else {
            try {
                Statement stmtPK = LoginActivity.getCon().createStatement();
                ResultSet rspk = stmtPK.executeQuery("select IPADDRESS,PGID from PNAME where KOT = 1");
                while (rspk.next()) {
                    pgid.add(rspk.getInt("PGID"));
                    ip.add(rspk.getString("IPADDRESS"));
                }
            } catch (SQLException e) {
                Toast.makeText(getContext(), "Error : " + e, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Factory used by callers in place of the constructor; it sets no arguments.
     */
    public static SecondFragment newInstance() {
        return new SecondFragment();
    }
}
