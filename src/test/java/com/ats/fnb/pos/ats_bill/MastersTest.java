/*
 * Drives the item-group and item master screens from the main menu and checks each save against
 * both the server database and the device's local copy. Server rows come from serverRows and local
 * rows from rows, and the same query is compared on both sides to show the two match. The
 * on-screen lists sort by name while the server queries order by id, so the expected strings for
 * one table appear in different orders. The select helper picks spinner entries by their text, and
 * the last test carries a newly saved item all the way to an order on the main screen.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.ats.fnb.pos.ats_bill.PrinterTest.back;
import static com.ats.fnb.pos.ats_bill.PrinterTest.loggedIn;
import static com.ats.fnb.pos.ats_bill.PrinterTest.screenTexts;
import static com.ats.fnb.pos.ats_bill.TestHost.idle;
import static com.ats.fnb.pos.ats_bill.TestHost.menu;
import static com.ats.fnb.pos.ats_bill.TestHost.rows;
import static com.ats.fnb.pos.ats_bill.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Item and item-group masters: written on the server, pulled down by the master sync. */
@RunWith(RobolectricTestRunner.class)
public class MastersTest {

    /** Rows of a server query (read straight from the stand-in's database), one a line. */
    static String serverRows(String sql) throws Exception {
        // Reads the server's H2 database directly, without going through the app, so what the app
        // wrote can be checked as it is stored.
        return TestHost.serverRows(TestHost.server.openH2(), sql);
    }

    /**
     * Run through both serverRows and rows: equal results show the local copy holds exactly the
     * server's groups, in the same id order.
     */
    static final String GROUPS = "select GROUPID, GROUPDESC from ITEMGROUP order by GROUPID";

    @Test
    public void itemGroupIsAddedOnTheServerAndReachesTheLocalList() throws Exception {
        MainActivity2 main = loggedIn();
        ActivityController<ItemGroupListActivity> list = menu(main, R.id.item_group_list, ItemGroupListActivity.class);
        // The list shows groups by name, BEERS before HOT DRINKS, while the server's id order puts
        // HOT DRINKS first.
        assertEquals("BEERS\nHOT DRINKS\n", screenTexts(list.get()));
        list.get().findViewById(R.id.new_printer).performClick();
        ItemGroupMasterActivity form = TestHost.follow(list.get(), ItemGroupMasterActivity.class).get();
        // The list is paused and stopped while the form covers it, so returning to it later
        // resumes a stopped screen.
        list.pause().stop();

        type(form, R.id.item_group_edittext, "DESSERTS");
        form.findViewById(R.id.savebutton).performClick();

        assertTrue(form.isFinishing());
        // DESSERTS gets an id after the two existing groups, so it comes last in id order.
        assertEquals("HOT DRINKS\nBEERS\nDESSERTS\n", serverRows("select GROUPDESC from ITEMGROUP order by GROUPID"));
        // No master sync runs in this test, yet the local table already matches the server right
        // after the save.
        assertEquals(serverRows(GROUPS), rows(GROUPS));
        list = back(list, ItemGroupListActivity.class);
        // Back on the list, the new group sorts between BEERS and HOT DRINKS by name.
        assertEquals("BEERS\nDESSERTS\nHOT DRINKS\n", screenTexts(list.get()));
    }

    @Test
    public void addItemFormAddsAGroupThatTheMasterSyncBringsDown() throws Exception {
        MainActivity2 main = loggedIn();
        AddItemActivity form = menu(main, R.id.add_item, AddItemActivity.class).get();
        type(form, R.id.edittext_itemname, "WINES");
        form.findViewById(R.id.btnitemsave).performClick();

        assertEquals("Item added successfully", ShadowToast.getTextOfLatestToast());
        // A group added from the item form stores null for DISCOUNT and GRPIMG and 1.0 in each
        // weekday column from MON to SUN.
        assertEquals("WINES|null|1.0|1.0|1.0|1.0|1.0|1.0|1.0|null\n", serverRows(
                "select GROUPDESC,DISCOUNT,MON,TUE,WED,THU,FRI,SAT,SUN,GRPIMG from ITEMGROUP where GROUPDESC = 'WINES'"));

        // The local copy is compared only after Sync master is pressed, which brings the new group
        // down.
        Sync_Transaction sync = menu(main, R.id.sync_transaction, Sync_Transaction.class).get();
        MasterData.button(sync.findViewById(android.R.id.content), "Sync master").performClick();
        assertEquals("HOT DRINKS\nBEERS\nWINES\n", serverRows("select GROUPDESC from ITEMGROUP order by GROUPID"));
        assertEquals(serverRows(GROUPS), rows(GROUPS));
        assertEquals("BEERS\nHOT DRINKS\nWINES\n", screenTexts(menu(main, R.id.item_group_list, ItemGroupListActivity.class).get()));
    }

    @Test
    public void itemFormWithNoTaxTypeAsksForDetailsOnSave() throws Exception {
        MainActivity2 main = loggedIn();
        TestHost.local(main).delete("TAXTYPE", null, null);
        ActivityController<ItemListActivity> list = menu(main, R.id.item_list, ItemListActivity.class);
        list.get().findViewById(R.id.new_printer).performClick();
        ItemMasterActivity form = TestHost.follow(list.get(), ItemMasterActivity.class).get();
        type(form, R.id.name_edittext, "WINE");
        form.findViewById(R.id.savebutton).performClick();

        assertEquals("Enter Details", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals("", serverRows("select ITEMID from ITEM where ITEMDESC = 'WINE'"));
    }

    /**
     * Chooses the spinner entry whose text equals value; if several match, the last one wins, and
     * if none matches the selection is left as it was and the closing assert fails. idle() lets
     * the selection listener run before the check.
     */
    static void select(Activity screen, int spinner, String value) {
        Spinner s = screen.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(value)) {
                s.setSelection(i);
            }
        }
        idle();
        assertEquals(value, s.getSelectedItem().toString());
    }

    @Test
    public void itemIsAddedWithGroupTaxAndRateListedWithItsRateAndOrdered() throws Exception {
        MainActivity2 main = loggedIn();
        ActivityController<ItemListActivity> list = menu(main, R.id.item_list, ItemListActivity.class);
        // Each item shows its name, group, tax type and rate, in name order.
        assertEquals("BEER\nBEERS\nVAT 5\n50.0\nCOFFEE\nHOT DRINKS\nVAT 5\n30.0\nTEA\nHOT DRINKS\nVAT 5\n20.0\n", screenTexts(list.get()));
        list.get().findViewById(R.id.new_printer).performClick();
        ItemMasterActivity form = TestHost.follow(list.get(), ItemMasterActivity.class).get();
        list.pause().stop();

        type(form, R.id.name_edittext, "WINE");
        type(form, R.id.rate_edittext, "42.5");
        select(form, R.id.item_group_spinner, "BEERS");
        select(form, R.id.kitchen, "BAR");
        select(form, R.id.taxtype, "VAT 5");
        form.findViewById(R.id.savebutton).performClick();

        assertTrue(form.isFinishing());
        // ITEMID 4 follows the three existing items. The row keeps the chosen group and tax, TAXID
        // 1, and the typed rate as both OLDRATE and NEWRATE, with LOCATION and SHORTNAME empty.
        String item = "select ITEMID,ITEMCODE,ITEMDESC,ITEMGROUP,TAXTYPE,TAXID,OLDRATE,NEWRATE,LOCATION,LOCATIONID,TERMINALNO,CREATEDBY,SHORTNAME,DELETEDBY from ITEM where ITEMID = 4";
        String row = "4|4|WINE|BEERS|VAT 5|1|42.5|42.5||1|T1|1||2\n";
        assertEquals(row, serverRows(item));
        // The rate is also written to S_ITEMRATE under the same id, code and location fields.
        assertEquals("4|4|42.5|42.5||1|T1|1|\n", serverRows("select ITEMID,ITEMCODE,OLDRATE,NEWRATE,LOCATION,LOCATIONID,TERMINALNO,CREATEDBY,SHORTNAME from S_ITEMRATE where ITEMID = 4"));
        // The local copy holds the identical item row.
        assertEquals(row, rows(item));
        list = back(list, ItemListActivity.class);
        assertTrue(screenTexts(list.get()), screenTexts(list.get()).endsWith("TEA\nHOT DRINKS\nVAT 5\n20.0\nWINE\nBEERS\nVAT 5\n42.5\n"));

        // Up to the main screen: the bar's items now hold the wine, and it is ordered there.
        shadowOf(list.get()).clickMenuItem(android.R.id.home);
        main = TestHost.follow(list.get(), MainActivity2.class).get();
        ReportTest.order(main, 1, 1, 1);
        // Only the wine is in the order, at its new rate of 42.5. With VAT 5 that is 44.625, shown
        // as Amount :45.
        assertEquals(1, MainActivity2.orderedItem.size());
        assertEquals("WINE 42.5 1", MainActivity2.orderedItem.get(0).getName() + " " + MainActivity2.orderedItem.get(0).getRate()
                + " " + MainActivity2.orderedItem.get(0).getQuantity());
        assertEquals("Amount :45", ((TextView) main.findViewById(R.id.Waiter_name)).getText().toString());
    }
}
