/*
 * The main screen: FirstFragment (home_tab), SecondFragment (my_orders) and PaymentActivity
 * (logout, enabled only while items are ordered) in frame_layout above a BottomBar. It holds the
 * order state the fragments and adapters share. Its options menu holds the customer search, which
 * shows CustomerSearchFragment, and an entry for each screen that nothing else starts.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter;
import com.ats.fnb.pos.ats_bill.Model.Item;
import com.ats.fnb.pos.ats_bill.Model.Modifier;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity2 extends AppCompatActivity {
    /**
     * The "credentials" extra: [1] is the employee name, [2] the waiter number.
     */
    public static String[] credential;
    public static List<Item> orderedItem = new ArrayList<>();
    public static List<Modifier> totmodifiers = new ArrayList<>();
    public static BottomBar bottomBar;
    /**
     * Menu visibility, redrawn by invalidateOptionsMenu: the customer search shows while neither
     * search flag is set; the screen entries hide while a reopened table is unpaid
     * (itemStateHidden).
     */
    public static boolean itemSearchHidden, customerSearchHidden, itemStateHidden;
    /**
     * True once an item has been added in this order, false when nothing is ordered.
     */
    public static boolean realOrdered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        credential = getIntent().getExtras().getStringArray("credentials");
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                Fragment fragment;
                if (tabId == R.id.home_tab) {
                    fragment = new FirstFragment();
                } else if (tabId == R.id.my_orders) {
                    fragment = new SecondFragment();
                } else {
                    fragment = new PaymentActivity();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screens start new instances on top of older ones, so the shared bar must be the one shown.
        bottomBar = findViewById(R.id.bottomBar);
    }

    /**
     * Empties the current order; credential is kept, callers pass it on right after.
     */
    public static void cleardata() {
        orderedItem.clear();
        totmodifiers.clear();
        FirstFragment.data.clear();
        FirstFragment.singledata.clear();
        FirstFragment.finalCustomer = null;
        ItemListAdapter.count = 0;
        ItemListAdapter.Tamount = 0;
        SecondFragment.tableno = null;
        realOrdered = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem search = menu.findItem(R.id.customer_search);
        search.setVisible(!customerSearchHidden && !itemSearchHidden);
        menu.setGroupVisible(R.id.screens, !itemStateHidden);
        ((SearchView) search.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Bundle bundle = new Bundle();
                bundle.putString("search_key", query);
                CustomerSearchFragment fragment = new CustomerSearchFragment();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.view_bill: screen = ViewBillActivity.class; break;
            case R.id.reprint_bill: screen = ReprintBill.class; break;
            case R.id.void_bill: screen = VoidBillActivity.class; break;
            case R.id.pending_kot: screen = PendingKOTActivity.class; break;
            case R.id.void_kot: screen = VoidKOTActivity.class; break;
            case R.id.table_shift: screen = TableShiftActivity.class; break;
            case R.id.cash_management: screen = CashManageMentActivity.class; break;
            case R.id.close_shift: screen = CloseShiftActivity.class; break;
            case R.id.item_list: screen = ItemListActivity.class; break;
            case R.id.item_group_list: screen = ItemGroupListActivity.class; break;
            case R.id.add_item: screen = AddItemActivity.class; break;
            case R.id.printer_list: screen = PrinterList.class; break;
            case R.id.printer_group: screen = PrinterGroupActivity.class; break;
            case R.id.printer_check: screen = PrinterCheck.class; break;
            case R.id.sale_report: screen = SaleReport.class; break;
            case R.id.item_report: screen = ItemReport.class; break;
            case R.id.sync_transaction: screen = Sync_Transaction.class; break;
            case R.id.gift_card: screen = GiftCard.class; break;
            default: return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, screen);
        if (screen == CashManageMentActivity.class || screen == CloseShiftActivity.class) {
            intent.putExtras(shiftExtras());
        }
        startActivity(intent);
        return true;
    }

    /**
     * The open shift's figures for CashManageMentActivity and CloseShiftActivity, from the
     * employee's OUTLETEMPLOYEE row and the cash of the employee's bills
     * created since the shift opened: unvoided ones are the sale, voided ones the void sale.
     * Expected cash = opening balance + sale + paid in - paid out.
     */
    private Bundle shiftExtras() {
        Cursor shift = DatabaseAccess.database.rawQuery("select OPNBAL, SHIFTOPENDATE, SHIFTOPENTIME, PAIDIN, PAIDOUT from OUTLETEMPLOYEE where EMPLOYEEID = ?",
                new String[]{String.valueOf(LoginActivity.loginid)});
        shift.moveToFirst();
        double opnBal = shift.getDouble(0), paidin = shift.getDouble(3), paidout = shift.getDouble(4);
        Bundle bundle = new Bundle();
        bundle.putString("opnBal", String.valueOf(opnBal));
        bundle.putString("shiftOpenDate", shift.getString(1));
        bundle.putString("shiftOpenTime", shift.getString(2));
        bundle.putDouble("paidin", paidin);
        bundle.putDouble("paidout", paidout);
        Date opened = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).parse(shift.getString(1) + " " + shift.getString(2), new ParsePosition(0));
        shift.close();

        double sale = 0, voidSale = 0;
        SimpleDateFormat createdOn = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        Cursor bills = DatabaseAccess.database.rawQuery("select CASHAMT, VOID, CREATEDON from S_BILL where WAITERNO = ?",
                new String[]{String.valueOf(LoginActivity.loginid)});
        while (bills.moveToNext()) {
            if (!createdOn.parse(bills.getString(2), new ParsePosition(0)).before(opened)) {
                if (bills.getString(1).equals("Y")) {
                    voidSale += bills.getDouble(0);
                } else {
                    sale += bills.getDouble(0);
                }
            }
        }
        bills.close();
        bundle.putDouble("saleincash", sale);
        bundle.putDouble("voidsaleincash", voidSale);
        bundle.putString("expectedcash", String.valueOf(opnBal + sale + paidin - paidout));
        return bundle;
    }
}
