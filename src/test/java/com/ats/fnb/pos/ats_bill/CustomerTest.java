/*
 * Drives the main screen's customer search against masters pulled down by MasterData. After setup
 * the saved server details are cleared and the connection is closed, so both tests run on the
 * local copy. One test searches an existing customer, taps the hit and checks the bottom bar, the
 * name label and FirstFragment.finalCustomer. The other finds no hit, opens the add-customer form
 * with the floating button, submits it, and checks the toast, the new MASTER row and the
 * selection. search() locates the SearchView in the window and submits a query, idling the main
 * looper around each step.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static com.ats.fnb.pos.ats_bill.TestHost.idle;
import static com.ats.fnb.pos.ats_bill.TestHost.joinedRows;
import static com.ats.fnb.pos.ats_bill.TestHost.tap;
import static com.ats.fnb.pos.ats_bill.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Customers from the main screen's search: pick one for the sale, or add a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    /**
     * Both are set in outlet() before each test; main is the MainActivity2 the shift dialog opens,
     * and search() drives it.
     */
    Context context;
    MainActivity2 main;

    @Before
    public void outlet() throws Exception {
        // AsyncTask background work then runs on the calling thread, so the download and login
        // below finish in place; their result callbacks still wait for the looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = TestHost.device();
        // Needs the device from the line above; puts JOHN SMITH into the local MASTER table, whose
        // AID the first test reads back.
        MasterData.load(context);
        main = MasterData.loginAndOpenShift().get();
        // The server is out of reach from here on (the app works on its local copy anyway).
        context.getSharedPreferences("ServerDetails", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity.closeCon();
    }

    @Test
    public void customerIsFoundAndSelectedForTheSale() {
        // The query is lower case but the hit shows the upper-case name, so the match must not
        // depend on case.
        search("smith");
        RecyclerView found = main.findViewById(R.id.bill_details);
        // The bottom bar stays hidden while hits are listed; the tap below brings it back.
        assertEquals(View.GONE, MainActivity2.bottomBar.getVisibility());
        assertEquals("JOHN SMITH\n[null]\nVisit : 0\n5550100\n", TestHost.texts(found));

        tap(found, 0);
        assertEquals(View.VISIBLE, MainActivity2.bottomBar.getVisibility());
        assertEquals("JOHN SMITH", ((TextView) main.findViewById(R.id.customer_name)).getText().toString());
        // The selected id must equal the AID numbered by the server and copied to the local table,
        // so it is read from MASTER rather than fixed.
        assertEquals(joinedRows("select AID from MASTER where ACCOUNT = 'JOHN SMITH'"), String.valueOf(FirstFragment.finalCustomer.getId()));
        // The mail sits in the customer's terminalno field because MasterData inserts
        // CUSTOMER_MAIL into MASTER.TERMINALNO.
        assertEquals(MasterData.CUSTOMER_MAIL, FirstFragment.finalCustomer.getTerminalno());
    }

    @Test
    public void newCustomerIsAddedOfflineAndSelected() {
        // The expected AID is worked out before adding: for example, MAX(AID) 1 gives 2.
        int aid = Integer.parseInt(joinedRows("select MAX(AID) from MASTER")) + 1;
        search("mary");
        // Nothing matches mary, so the list is empty before the form opens.
        assertEquals("", TestHost.texts(main.findViewById(R.id.bill_details)));
        main.findViewById(R.id.floatingActionButton).performClick();
        AddNewCustomerActivity form = TestHost.follow(main, AddNewCustomerActivity.class).get();
        type(form, R.id.customer_name, "MARY JONES");
        type(form, R.id.customer_no, "5550123456");
        type(form, R.id.emailaddress, "mary@example.com");
        type(form, R.id.address, "3 HILL STREET");
        type(form, R.id.address2, "TOWN");
        form.findViewById(R.id.submit_customer).performClick();

        assertEquals("Customer Added ", ShadowToast.getTextOfLatestToast());
        // The row is read back from the local table: the AID worked out above, the mobile in REF,
        // the mail in TERMINALNO, and ACCID 2, the CUSTOMER account type from the masters.
        assertEquals(aid + "|MARY JONES|5550123456|mary@example.com|3 HILL STREET|TOWN|2",
                joinedRows("select AID,ACCOUNT,REF,TERMINALNO,ADD1,ADD2,ACCID from MASTER where ACCOUNT = 'MARY JONES'"));
        assertEquals(aid, FirstFragment.finalCustomer.getId());
        assertEquals("mary@example.com", FirstFragment.finalCustomer.getTerminalno());
        // The form starts MainActivity2 again, and the name label is only checked on that new
        // screen after idling.
        MainActivity2 back = TestHost.follow(form, MainActivity2.class).get();
        idle();
        assertEquals("MARY JONES", ((TextView) back.findViewById(R.id.customer_name)).getText().toString());
    }

    /** Types the text into the main menu's customer search and submits it. */
    void search(String text) {
        // Idling first lets pending main-looper work from setup or an earlier step finish before
        // the click.
        idle();
        View decor = main.getWindow().getDecorView();
        decor.findViewById(R.id.customer_search).performClick();
        idle();
        // Passing true submits the query as pressing search would, so the app's submit listener
        // runs.
        searchView(decor).setQuery(text, true);
        idle();
    }

    /**
     * Depth-first walk that returns the first SearchView in the tree, or null if there is none;
     * search() would then fail on setQuery.
     */
    static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
