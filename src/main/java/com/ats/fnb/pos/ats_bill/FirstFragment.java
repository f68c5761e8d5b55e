/*
 * Drives the main ordering screen: a horizontal list of kitchens, a horizontal list of item groups
 * for the chosen kitchen, and a vertical list of items for the chosen group, all read from the
 * local SQLite database through DatabaseAccess.database. Tapping a kitchen rebuilds itemgroup
 * through AddItems and then loads the items of its first group. Tapping a group runs the
 * LoadAdapter task, which refills the shared singledata list off the main thread and attaches
 * itemListAdapter afterwards. On creation the screen also checks whether the logged-in employee
 * has an OUTLETEMPLOYEE row. If not, it opens a dialog that stores a new shift in OUTLETEMPLOYEE
 * and OUTLETEMPLOYEETRAN and then restarts MainActivity2.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter;
import com.ats.fnb.pos.ats_bill.Adapter.RecyclerViewAdapter;
import com.ats.fnb.pos.ats_bill.Model.Customer;
import com.ats.fnb.pos.ats_bill.Model.Item;
import com.ats.fnb.pos.ats_bill.Model.KitchenDesc;
import com.roughike.bottombar.BottomBarTab;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FirstFragment extends Fragment {
    /**
     * Public static, so other classes can set the amount and customer text without a fragment
     * reference; both are assigned in onCreateView and written again in onResume.
     */
    public static TextView AmountTextView;
    public static TextView CustomerName;
    private RecyclerView groupRecyclerView, kitchenRecyclerView, itemRecyclerView;
    /**
     * Holds the result of checkShift for the logged-in employee; it is set true again once a new
     * shift's transaction row is stored.
     */
    public static boolean shift = true;
    final String TAG = "MainActivity.this";
    public View v = null;

    RecyclerViewAdapter RecyclerViewItemGroupAdapter, RecyclerViewKitchenAdapter;
    RecyclerView.LayoutManager RecyclerViewLayoutManager, RecyclerViewLayoutManager2, ItemLayoutManager;
    WrapContentLinearLayoutManager HorizontalLayout, HorizontalLayout2, VerticalItemLayout;
    public static List<String> itemgroup, kitdesc;
    /**
     * Kitchen DELETEDBY values, kept in the same order as the kitchen list; AddItems reads the
     * entry at the tapped kitchen's position, so that index must exist.
     */
    static List<Integer> deletedby = new LinkedList<>();
    static List<KitchenDesc> kitchenDescList;
    public static List<Item> data = new LinkedList<>();
    /**
     * Items shown in the item list; AddItemsToRecycleViewItem clears and refills this same list
     * object, which itemListAdapter wraps, so a load changes its contents in place.
     */
    public static List<Item> singledata = new LinkedList<>();
    static BottomBarTab ordersTab;
    private String shortname;
    public String location;
    public DatabaseAccess databaseAccess;
    public int locationid;
    View ChildView;
    /**
     * Adapter position of the last tapped kitchen, used to pick its DELETEDBY from deletedby.
     */
    static int KitchenItemPosition;
    /**
     * Position of the tapped item group; it starts at 0 so the first load shows the first group.
     */
    int groupPosition = 0;
    /**
     * Customer whose account is shown in onResume; null shows an empty name.
     */
    static Customer finalCustomer;
    ItemListAdapter itemListAdapter;
    /**
     * SHIFTID of the employee's open shift: read by checkShift, or read back right after a new
     * shift row is stored.
     */
    public static int shiftId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The logout tab is enabled only while at least one item is ordered.
        if (ItemListAdapter.count > 0) {
            MainActivity2.bottomBar.getTabWithId(R.id.logout).setEnabled(true);
        } else {
            MainActivity2.bottomBar.getTabWithId(R.id.logout).setEnabled(false);
        }

        LoginActivity.WithoutInternet=true;

        // The inflated view is kept in v, so the lists and adapters are built only on the first
        // call; later calls reuse them and only redo the binding below.
        if (v == null) {
            v = inflater.inflate(R.layout.first_frag, container, false);
            kitdesc = new QueryClass().AddItemsToKitchenArrayList();
            // Groups for kitchen 0 are loaded before the task starts, because the task reads
            // itemgroup to find the group at index 0.
            AddItems(groupPosition);
            LoadAdapter loadAdapter = new LoadAdapter();
            loadAdapter.execute(groupPosition);
            RecyclerViewKitchenAdapter = new RecyclerViewAdapter(getContext(), "FirstFragment", kitdesc, null);
            RecyclerViewItemGroupAdapter = new RecyclerViewAdapter(getContext(), "FirstFragment", itemgroup, null);
            RecyclerViewKitchenAdapter.notifyDataSetChanged();
            RecyclerViewItemGroupAdapter.notifyDataSetChanged();
        }
        // Any OUTLETEMPLOYEE row for this login counts as an open shift; without one the shift
        // dialog covers the screen.
        shift = checkShift(LoginActivity.loginid);
        if (!shift) {
            openDialog();
        }
        ordersTab = MainActivity2.bottomBar.getTabWithId(R.id.my_orders);

        kitchenRecyclerView = v.findViewById(R.id.recyclerview1);
        groupRecyclerView = v.findViewById(R.id.recyclerview2);
        itemRecyclerView = v.findViewById(R.id.item_recyclerview);
        CustomerName = v.findViewById(R.id.customer_name);
        AmountTextView = v.findViewById(R.id.Waiter_name);

        RecyclerViewLayoutManager = new WrapContentLinearLayoutManager(getContext());
        RecyclerViewLayoutManager2 = new WrapContentLinearLayoutManager(getContext());
        ItemLayoutManager = new WrapContentLinearLayoutManager(getContext());
        kitchenRecyclerView.setLayoutManager(RecyclerViewLayoutManager);
        groupRecyclerView.setLayoutManager(RecyclerViewLayoutManager2);
        itemRecyclerView.setLayoutManager(ItemLayoutManager);
        // These horizontal managers replace the vertical ones just set on the first two lists, so
        // only the item list keeps a vertical layout.
        HorizontalLayout = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        HorizontalLayout2 = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        kitchenRecyclerView.setLayoutManager(HorizontalLayout);
        groupRecyclerView.setLayoutManager(HorizontalLayout2);

        RecyclerViewItemGroupAdapter.notifyDataSetChanged();
        RecyclerViewKitchenAdapter.notifyDataSetChanged();

        kitchenRecyclerView.setAdapter(RecyclerViewKitchenAdapter);
        groupRecyclerView.setAdapter(RecyclerViewItemGroupAdapter);

        kitchenRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            // The detector returns true only for a completed single tap, so drags and flings over
            // the list do not select a kitchen.
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView Recyclerview, MotionEvent motionevent) {

                // findChildViewUnder returns null for touches between children, and those touches
                // are ignored.
                ChildView = Recyclerview.findChildViewUnder(motionevent.getX(), motionevent.getY());

                if (ChildView != null && gestureDetector.onTouchEvent(motionevent)) {
                    KitchenItemPosition = Recyclerview.getChildAdapterPosition(ChildView);
                    AddItems(KitchenItemPosition);
                    // AddItems assigns a new itemgroup list, so a new adapter is built around it
                    // instead of notifying the old adapter, which was built from the previous list
                    // object.
                    RecyclerViewItemGroupAdapter = new RecyclerViewAdapter(ChildView.getContext(), "FirstFragment", itemgroup, null);
                    RecyclerViewItemGroupAdapter.notifyDataSetChanged();
                    groupRecyclerView.setAdapter(RecyclerViewItemGroupAdapter);
                    final Handler handler = new Handler();
                    // After 500 ms the items of the new kitchen's first group (index 0) are
                    // loaded.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadAdapter loadAdapter = new LoadAdapter();
                            loadAdapter.execute(0);
                        }
                    }, 500);
                }
                // Returning false leaves the touch with the list, so it still scrolls and its
                // children still receive the event.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView Recyclerview, MotionEvent motionevent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });

        groupRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView Recyclerview, MotionEvent motionevent) {

                ChildView = Recyclerview.findChildViewUnder(motionevent.getX(), motionevent.getY());

                if (ChildView != null && gestureDetector.onTouchEvent(motionevent)) {
                    // The tapped position is an index into itemgroup, which
                    // AddItemsToRecycleViewItem reads in the background.
                    groupPosition = Recyclerview.getChildAdapterPosition(ChildView);
                    LoadAdapter loadAdapter = new LoadAdapter();
                    loadAdapter.execute(groupPosition);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView Recyclerview, MotionEvent motionevent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });

        MainActivity2.itemSearchHidden = false;
        MainActivity2.customerSearchHidden = false;
        ((MainActivity2) getActivity()).invalidateOptionsMenu();

        return v;
    }

    /**
     * Reads the kitchens whose DELETEDBY appears on at least one item row and returns their names.
     * Each DELETEDBY is appended to the static deletedby list in the same order. The list is not
     * cleared first.
     */
    public ArrayList<String> AddItemsToKitchenArrayList() {

        ArrayList<String> listname = new ArrayList<>();
        Cursor cursor1 = DatabaseAccess.database.rawQuery("select kitdesc , kitchen.deletedby,img from kitchen where KITCHEN.DELETEDBY in (select distinct(item.DELETEDBY) from item)", null);

        // On an empty result moveToFirst leaves the cursor past the last row, so the loop never
        // runs and an empty list is returned.
        cursor1.moveToFirst();
        while (!cursor1.isAfterLast()) {
            listname.add(cursor1.getString(0));
            deletedby.add(cursor1.getInt(1));
            cursor1.moveToNext();
        }
        if (cursor1 != null && !cursor1.isClosed()) {
            cursor1.close();
        }
        return listname;
    }

    private void openDialog() {

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.shift_open_dialog);
        // The dialog cannot be dismissed by touching outside it or pressing back; Submit and
        // Cancel are the only ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setCancelable(false);

        Button submit = dialog.findViewById(R.id.submit);
        Button cancel = dialog.findViewById(R.id.cancel);
        final EditText openingBalance = dialog.findViewById(R.id.emailaddress);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered text is used as the opening balance and parsed as a double in
                // openShift; a blank or non-numeric balance is refused here and the dialog stays.
                try {
                    Double.parseDouble(openingBalance.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), "Enter Opening Balance", Toast.LENGTH_SHORT).show();
                    return;
                }
                openShift(openingBalance.getText().toString());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel clears MainActivity2's data and closes the login connection before it
                // returns to the login screen and finishes this activity.
                Intent intent = new Intent(getContext(), LoginActivity.class);
                MainActivity2.cleardata();
                LoginActivity.closeCon();
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Stores a new OUTLETEMPLOYEE row, reads back its SHIFTID, then stores the matching
     * OUTLETEMPLOYEETRAN row. The balance must parse as a double; the submit button checks it.
     */
    private void openShift(String openingbal) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        // Fills location, locationid and shortname from the LOCATION table; this must happen
        // before the values below are built.
        getLocation();
        String currentDateTime = format.format(date);
        SimpleDateFormat MnDtFOrmat = new SimpleDateFormat("MM/dd/yyyy");
        MnDtFOrmat.setLenient(false);
        String currentDate = MnDtFOrmat.format(date);                      //SHIFTOPENDATE
        // Twelve-hour time with an AM/PM marker, for example 02:05 PM.
        SimpleDateFormat TmFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        TmFormat.setLenient(false);
        String currentTime = TmFormat.format(date);
        String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        ContentValues insertValues = new ContentValues();
        insertValues.put("EMPLOYEEID", LoginActivity.loginid);
        insertValues.put("EMPNAME", MainActivity2.credential[1]);                  //EMPNAME
        // The same parsed amount is stored as both the opening and the closing balance.
        insertValues.put("OPNBAL", Double.parseDouble(openingbal));              //OPNBAL
        insertValues.put("CLBAL", Double.parseDouble(openingbal));               //CLBAL
        insertValues.put("SHIFT", 1);                                            //SHIFT
        insertValues.put("SHIFTOPENDATE", currentDate);                            //SHIFTOPENDATE
        insertValues.put("SHIFTOPENTIME", currentTime);                            //SHIFTOPENTIME
        insertValues.put("LOCATION", location);                                    //LOCATION
        insertValues.put("LOCATIONID", locationid);                                //LOCATIONID
        insertValues.put("TERMINALNO", android_id);                                //TERMINALNO
        insertValues.put("CREATEDON", new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(date));
        insertValues.put("CREATEDBY", LoginActivity.loginid);
        insertValues.put("SHORTNAME", shortname);
        // New ids are one above the current maximum. With shifts up to 7 this stores 8. With no
        // rows, MAX yields NULL, getInt reads it as 0, and the first shift gets 1.
        insertValues.put("SHIFTID", getMaxShiftId() + 1);

        // insert returns the new row id, or -1 on failure, in which case no transaction row is
        // written.
        long row = DatabaseAccess.database.insert("OUTLETEMPLOYEE", "SHIFTID", insertValues);
        if (row >= 0) {
            // Runs MAX(shiftid) again, which returns the id just stored as long as no other row
            // was added between the two queries.
            shiftId = selectShiftId();
            insertIntoOutLetEmployeeTran(shiftId, openingbal);
        }
    }

    /**
     * Returns the largest SHIFTID, or 0 for an empty table, because MAX gives NULL and getInt
     * reads NULL as 0.
     */
    public int getMaxShiftId() {
        int shiftId = 0;
        Cursor cursor1 = DatabaseAccess.database.rawQuery("select MAX(SHIFTID) from OUTLETEMPLOYEE", null);
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()) {
            shiftId = cursor1.getInt(0);
            cursor1.moveToNext();
        }
        if (cursor1 != null && !cursor1.isClosed()) {
            cursor1.close();
        }
        return shiftId;
    }

    /**
     * Same query as getMaxShiftId, used after the insert to read back the new shift's id.
     */
    private int selectShiftId() {
        int ShiftID = 0;
        Cursor cursor1 = DatabaseAccess.database.rawQuery("select MAX(shiftid) as shiftid from OUTLETEMPLOYEE", null);
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()) {
            ShiftID = cursor1.getInt(0);
            cursor1.moveToNext();
        }
        if (cursor1 != null && !cursor1.isClosed()) {
            cursor1.close();
        }
        return ShiftID;
    }

    /**
     * Stores the transaction row for the shift just opened. It repeats the employee, balance,
     * location and time values and adds a TRANID one above the current maximum. On success it
     * marks the shift open and restarts MainActivity2, passing the credentials under the
     * "credentials" key, in place of this one.
     */
    private void insertIntoOutLetEmployeeTran(int shiftID, String openingBalance) {

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        String currentDateTime = format.format(date);
        SimpleDateFormat MnDtFOrmat = new SimpleDateFormat("MM/dd/yyyy");
        MnDtFOrmat.setLenient(false);
        String currentDate = MnDtFOrmat.format(date);                      //SHIFTOPENDATE
        SimpleDateFormat TmFormat = new SimpleDateFormat("hh:mm a");
        TmFormat.setLenient(false);
        String currentTime = TmFormat.format(date);
        String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        ContentValues insertValues = new ContentValues();
        insertValues.put("EMPLOYEEID", LoginActivity.loginid);
        insertValues.put("EMPNAME", MainActivity2.credential[1]);                  //EMPNAME
        insertValues.put("OPNBAL", Double.parseDouble(openingBalance));              //OPNBAL
        insertValues.put("CLBAL", Double.parseDouble(openingBalance));               //CLBAL
        insertValues.put("SHIFT", 1);                                            //SHIFT
        insertValues.put("SHIFTOPENDATE", currentDate);                            //SHIFTOPENDATE
        insertValues.put("SHIFTOPENTIME", currentTime);                            //SHIFTOPENTIME
        insertValues.put("LOCATION", location);                                    //LOCATION
        insertValues.put("LOCATIONID", locationid);                                //LOCATIONID
        insertValues.put("TERMINALNO", android_id);                                //TERMINALNO
        insertValues.put("CREATEDON", currentDateTime);
        insertValues.put("CREATEDBY", LoginActivity.loginid);
        insertValues.put("SHORTNAME", shortname);
        insertValues.put("SHIFTID", shiftID);
        insertValues.put("TRANID", getMaxTranId() + 1);
        long records = DatabaseAccess.database.insert("OUTLETEMPLOYEETRAN", null, insertValues);
        // Only a positive row id counts as success here.
        if (records > 0) {
            shift = true;
            Toast.makeText(getContext(), "Shift Is Open", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getContext(), MainActivity2.class);
            Bundle b = new Bundle();
            b.putStringArray("credentials", MainActivity2.credential);
            intent.putExtras(b);
            startActivity(intent);
            // The new MainActivity2 replaces this one, so Back cannot reach the shift dialog again.
            getActivity().finish();
        } else {
            Toast.makeText(getContext(), " Record Not Added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the largest TRANID, or 0 for an empty table, in the same way as getMaxShiftId.
     */
    public int getMaxTranId() {
        int tranId = 0;
        Cursor cursor1 = DatabaseAccess.database.rawQuery("select MAX(TRANID) from OUTLETEMPLOYEETRAN", null);
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()) {
            tranId = cursor1.getInt(0);
            cursor1.moveToNext();
        }
        if (cursor1 != null && !cursor1.isClosed()) {
            cursor1.close();
        }
        return tranId;
    }

    /**
     * Only the first LOCATION row is used; with no rows the three fields keep their previous
     * values.
     */
    public void getLocation() {
        Cursor cursor1 = DatabaseAccess.database.rawQuery("select LOCATION, LOCATIONID,SHORTNAME from LOCATION", null);
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()) {
            location = cursor1.getString(0);
            locationid = cursor1.getInt(1);
            shortname = cursor1.getString(2);
            cursor1.moveToNext();
        }
        if (cursor1 != null && !cursor1.isClosed()) {
            cursor1.close();
        }
    }

    /**
     * Runs the item query off the main thread, with the group index as its single argument, and
     * attaches the item adapter on the main thread afterwards.
     */
    public class LoadAdapter extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... integer) {
            AddItemsToRecycleViewItem(integer[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the list on the main thread before the background query refills it, and
            // detaches the adapter that shows it (none on the first load, before the view is
            // found) until onPostExecute attaches it again.
            singledata.clear();
            if (itemRecyclerView != null) itemRecyclerView.setAdapter(null);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is attached only when the group produced at least one item.
            if (singledata.size() != 0) {
                itemRecyclerView.setHasFixedSize(true);
                itemRecyclerView.setAdapter(itemListAdapter);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the item adapter is rebuilt around singledata, and the order badge,
        // total amount and customer name are refreshed from shared static values.
        ordersTab.setBadgeCount(ItemListAdapter.count);
        itemListAdapter = new ItemListAdapter("FirstFragment", singledata);
        itemRecyclerView.setAdapter(itemListAdapter);
        AmountTextView.setText("Amount : " + ItemListAdapter.Tamount);
        if (finalCustomer != null) {
            CustomerName.setText(finalCustomer.getAccount());
        } else {
            CustomerName.setText("");
        }
    }

    /**
     * Returns true when at least one OUTLETEMPLOYEE row has this EMPLOYEEID, whatever its date or
     * shift value, and keeps that row's SHIFTID in shiftId.
     */
    private boolean checkShift(int employeeid) {

        boolean flag = false;
        String query = "select EMPLOYEEID, SHIFTID from OUTLETEMPLOYEE where EMPLOYEEID = " + employeeid;
        Cursor cursor1 = DatabaseAccess.database.rawQuery(query, null);
        cursor1.moveToFirst();
        while (!cursor1.isAfterLast()) {
            flag = true;
            shiftId = cursor1.getInt(1);
            cursor1.moveToNext();
        }
        cursor1.close();
        return flag;
    }

    /**
     * Replaces itemgroup with the distinct item groups, in alphabetical order, whose items carry
     * the DELETEDBY stored at KitchenPosition; a kitchen with no items gives an empty list.
     */
    public void AddItems(int KitchenPosition) {
        itemgroup = new ArrayList<>();
        String query1 = "select DISTINCT(ITEMGROUP) from ITEM where DELETEDBY =" + deletedby.get(KitchenPosition) + " order by itemgroup";
        Cursor cursor1 = DatabaseAccess.database.rawQuery(query1, null);
        cursor1.moveToFirst();
        while (!cursor1.isAfterLast()) {
            itemgroup.add(cursor1.getString(0));

            cursor1.moveToNext();
        }
        cursor1.close();
    }


    /**
     * Refills singledata with every item of the group at itemgroup[pos], ordered by description;
     * pos must be a valid index whenever itemgroup is not empty.
     */
    public void AddItemsToRecycleViewItem(int pos) {
        singledata.clear();
        // With no groups there is nothing to query, and the list stays empty.
        if (itemgroup.size() == 0) {
            return;
        }

        // the item group is bound as an argument so names with quotes stay valid
        String query = "select itemdesc,newrate, itemcode, itemid, taxid ,deletedby from item where itemgroup = ? order by itemdesc";
        Cursor cursor = DatabaseAccess.database.rawQuery(query, new String[]{itemgroup.get(pos)});
        cursor.moveToFirst();
        boolean flag;
        while (!cursor.isAfterLast()) {
            String itemName = cursor.getString(0);
            int itemid;
            Float rates = 0f;
            int taxid = 0;
            String itemvalue = "";
            float taxrate = 0;
            String itemcode = "";
            flag = false;

            // items already ordered are shown with their current order state
            for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                if (itemName.equals(MainActivity2.orderedItem.get(i).getName())) {
                    flag = true;
                    singledata.add(MainActivity2.orderedItem.get(i));
                    break;
                }
            }
            if (flag == true) {
                cursor.moveToNext();
            } else {
                rates = cursor.getFloat(1);
                // For example, a newrate of 12.5 becomes the string "12.5", which is also passed
                // as the last constructor argument.
                itemvalue = rates.toString();
                taxid = cursor.getInt(4);
                itemcode = cursor.getString(2);
                itemid = cursor.getInt(3);
                String taxQuery = "select taxrate from TAXTYPE where taxid =" + taxid;

                Cursor taxCursor = DatabaseAccess.database.rawQuery(taxQuery, null);
                taxCursor.moveToFirst();
                // If no TAXTYPE row matches the taxid, the tax rate stays 0.
                if (!taxCursor.isAfterLast()) {
                    taxrate = taxCursor.getFloat(0);
                    taxCursor.moveToNext();
                }
                taxCursor.close();
                final int deletedBy = cursor.getInt(5);

                singledata.add(new Item(itemName, itemvalue, "0", itemcode, itemid, taxid, taxrate, deletedBy, ""+rates));
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static FirstFragment newInstance() {
        return new FirstFragment();
    }
}
