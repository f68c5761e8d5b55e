/*
 * Searches customers by a typed key and lets the user pick one, add a new one or cancel back to
 * FirstFragment. onCreateView reads the "search_key" argument and loads matches through
 * searchCustomers, which queries the local SQLite database when LoginActivity.WithoutInternet is
 * set and a JDBC connection otherwise. The results are shown in a RecyclerView, and a tap on a row
 * stores that Customer in the static FirstFragment.finalCustomer and swaps in a new FirstFragment.
 * State crosses screens through statics: MainActivity2.bottomBar and itemSearchHidden,
 * ItemListAdapter.count and sale_amount. The host must be MainActivity2, because onResume, onPause
 * and the cancel handler cast the context to it.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.CustomerAdapter;
import com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter;
import com.ats.fnb.pos.ats_bill.Model.Customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerSearchFragment extends Fragment {

    private View v = null;
    private RecyclerView customerRecyclerView;
    private LinearLayoutManager customerLayout;
    private List<Customer> customerDetails;
    private CustomerAdapter customerAdapter;
    View ChildView;
   FloatingActionButton cancelButton,addCustomer;
   /**
    * Set as a side effect of each search from the first row of lcardtemp; being static, it keeps
    * its earlier value when that table has no rows.
    */
   public  static  float sale_amount;
    public CustomerSearchFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.search_result_activity, container, false);
        customerRecyclerView = v.findViewById(R.id.bill_details);
        addCustomer=v.findViewById(R.id.floatingActionButton);
        cancelButton=v.findViewById(R.id.floatingCancleButton);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setImageResource(R.drawable.ic_cancel_black_24dp);
        addCustomer.setVisibility(View.VISIBLE);
        addCustomer.setImageResource(R.drawable.ic_person_add_black_24dp);
        addCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewCustomer();
            }
        });
        // The bottom bar stays hidden while results are on screen; both the row-tap path and the
        // cancel path make it visible again before replacing this fragment.
        MainActivity2.bottomBar.setVisibility(View.GONE);
        customerLayout = new LinearLayoutManager(getContext());
        // Requires arguments carrying "search_key"; newInstance sets none, so a caller must call
        // setArguments first or getArguments returns null here.
        String value = getArguments().getString("search_key");
        customerDetails = searchCustomers(value);
        customerAdapter = new CustomerAdapter(customerDetails);
        customerRecyclerView.setLayoutManager(customerLayout);
        customerRecyclerView.setAdapter(customerAdapter);
        // Taps are caught in onInterceptTouchEvent rather than in the adapter; returning false
        // lets the RecyclerView keep scrolling and dispatching touches normally.
        customerRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                ChildView = rv.findChildViewUnder(e.getX(), e.getY());
                // ChildView is null when the touch lands outside any row, and the detector reports
                // true for a single tap, so a drag across a row does not select it.
                if (ChildView != null && gestureDetector.onTouchEvent(e)) {
                    int currentPos = rv.getChildAdapterPosition(ChildView);

                    // currentPos indexes customerDetails directly, which lines up because the
                    // adapter was built on this same list.
                    FirstFragment.finalCustomer=customerDetails.get(currentPos);
                    // The name field is a static view on FirstFragment, updated before the new
                    // FirstFragment replaces this one.
                    FirstFragment.CustomerName.setText(FirstFragment.finalCustomer.getAccount());
                    FirstFragment newFragment = new FirstFragment();
                    MainActivity2.bottomBar.setVisibility(View.VISIBLE);
                    MainActivity2.bottomBar.getTabWithId(R.id.home_tab).setSelected(true);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_layout, newFragment)
                            .commit();
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity2.bottomBar.setVisibility(View.VISIBLE);
                FirstFragment newFragment = FirstFragment.newInstance();
                MainActivity2.itemSearchHidden=false;
                MainActivity2 mainActivity2 = (MainActivity2)getContext();
                mainActivity2.invalidateOptionsMenu();

                String tag = "search_tab";
                if (getClass() != null) {
                    tag = getClass().getName();
                }
                newFragment = new FirstFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, newFragment);
                transaction.commit();
                // Restores the orders tab badge from the shared item count; a count of zero leaves
                // the badge as it is.
                if (ItemListAdapter.count > 0) {
                    ItemListAdapter.ordersTab.setBadgeCount(ItemListAdapter.count);
                }
            }
        });
        return v;
    }

    private void addNewCustomer() {
        startActivity(new Intent(getContext(), AddNewCustomerActivity.class));
    }

    /**
     * Builds the result in three steps: per-customer counts from lcardtempdet, the matching MASTER
     * rows from the local or remote source, then the sale amount. Example: value "ab" becomes
     * "%ab%", matching any row whose ACCOUNT, REF, ADD1 or ADD2 contains "ab", limited to ACCID 2
     * and sorted by account.
     */
    private List<Customer> searchCustomers(String value) {
        List<Customer> customerList = new ArrayList<>();


        String sql = "select ACCOUNT,REF,ADD3,balamt,master.aid,add1,add2,master.terminalno from MASTER left outer join  lcardtrans on master.aid = lcardtrans.lgroupid where ACCID = 2 and (ACCOUNT like ? OR REF like ? OR ADD1 like ? OR ADD2 like ?) order by account";
        // the search text is bound as a parameter for each of the four columns
        String searchPattern = "%" + value + "%";
        String[] sqlArgs = {searchPattern, searchPattern, searchPattern, searchPattern};

        // Maps lgroupid to its number of lcardtempdet rows; a customer with no entry gets a count
        // of 0 below.
        HashMap<Integer, Integer> customerCountHash = new HashMap<>();

        //GET COUNT FOR CUSTOMERS IF ADDED TO ANY TABLE

        try {
            // Any failure here, such as a missing table, is swallowed and leaves the map empty, so
            // every count becomes 0.
            Cursor cursor = DatabaseAccess.database.rawQuery("select count(*),lgroupid from lcardtempdet group by lgroupid", null);
            while (cursor.moveToNext()) {
                int customerCount = cursor.getInt(0);
                int customerId=cursor.getInt(1);
                customerCountHash.put(customerId, customerCount);
            }
        }catch (Exception ignored){}

        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery(sql, sqlArgs);
            // On an empty result moveToFirst leaves the cursor past the end, so isAfterLast is
            // true at once and the loop body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String ACCOUNT = cursor.getString(0);
                String REF = cursor.getString(1);
                String ADD3 = cursor.getString(2);
                String BALAMT = cursor.getString(3);
                int CUSTOMERID = cursor.getInt(4);
                int CUSTOMERCOUNT = 0;
                if(customerCountHash.containsKey(CUSTOMERID)){
                    CUSTOMERCOUNT = customerCountHash.get(CUSTOMERID);
                }
                String ADD1 = cursor.getString(5);
                String ADD2 = cursor.getString(6);
                // Cursor columns count from 0, so index 7 is master.terminalno; it becomes the
                // last Customer argument, which EmailReceipt reads through getTerminalno to
                // prefill the address.
                String email=cursor.getString(7);

                Customer customer = new Customer(ACCOUNT, REF, ADD3, BALAMT, CUSTOMERID, ADD1, ADD2,CUSTOMERCOUNT,email);
                customerList.add(customer);
                cursor.moveToNext();
            }
        } else {
            try {
                Connection c = LoginActivity.getCon();
                PreparedStatement ps = c.prepareStatement(sql);
                // PreparedStatement parameters count from 1, hence i - 1 when reading sqlArgs.
                for (int i = 1; i <= sqlArgs.length; i++) {
                    ps.setString(i, sqlArgs[i - 1]);
                }
                ResultSet resultSet = ps.executeQuery();
                while (resultSet.next()) {
                    String ACCOUNT = resultSet.getString("ACCOUNT");
                    String REF = resultSet.getString("REF");
                    String ADD3 = resultSet.getString(3);
                    String BALAMT = resultSet.getString(4);
                    String ADD1 = resultSet.getString("ADD1");
                    String ADD2 = resultSet.getString("ADD2");
                    // JDBC columns count from 1, so master.aid is column 5 and terminalno column 8.
                    int CUSTOMERID = resultSet.getInt(5);
                    int CUSTOMERCOUNT = 0;
                    if(customerCountHash.containsKey(CUSTOMERID)){
                        CUSTOMERCOUNT = customerCountHash.get(CUSTOMERID);
                    }
                    customerList.add(new Customer(ACCOUNT, REF, ADD3, BALAMT, CUSTOMERID, ADD1, ADD2, CUSTOMERCOUNT, resultSet.getString(8)));
                }


            } catch (SQLException e) {
                // After a SQL error the toast is shown and any rows already read are still
                // returned.
                Toast.makeText(getContext(), "Error occured" + e, Toast.LENGTH_SHORT).show();
            }

        }
        //Getting sale amount
        String sale_sql = "select saleamt from lcardtemp";
        // Runs against the local database in both modes, and only the first lcardtemp row is read.
        Cursor saleAmountCursor = DatabaseAccess.database.rawQuery(sale_sql, null);
        if (saleAmountCursor.moveToNext()) {
            sale_amount = saleAmountCursor.getFloat(0);
        }
        return customerList;
    }

    private void handleIntent(String value) {

    }
    public static CustomerSearchFragment newInstance() {
        CustomerSearchFragment fragment = new CustomerSearchFragment();
        return fragment;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Clears the flag set in onResume and asks MainActivity2 to rebuild its options menu once
        // this fragment leaves the foreground.
        MainActivity2.itemSearchHidden=false;
        MainActivity2 mainActivity2 = (MainActivity2)getContext();
        mainActivity2.invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets MainActivity2.itemSearchHidden while this fragment is in front and asks for the
        // options menu to be rebuilt; onPause undoes both.
        MainActivity2.itemSearchHidden=true;
        MainActivity2 mainActivity2 = (MainActivity2)getContext();
        mainActivity2.invalidateOptionsMenu();
    }
}
