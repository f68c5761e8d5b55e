/*
 * Plays a waiter's session on the main screen: opening a shift at login, picking items by kitchen
 * and group, choosing a table, saving and printing KOTs, and editing an ordered item's modifiers.
 * Each test starts in outlet() from a fresh device with master data loaded and AsyncTasks run
 * inline. Tests then drive views by id and check the on-screen totals, the local tables through
 * joinedRows, and the printer output written after a recorded length. Static state on
 * MainActivity2, FirstFragment and SecondFragment (orderedItem, shiftId, tableno, bottomBar) is
 * read directly. press, row and tab find rows and tabs by item name or id, idling the looper first
 * so the adapters have bound their rows.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.ats.fnb.pos.ats_bill.TestHost.idle;
import static com.ats.fnb.pos.ats_bill.TestHost.joinedRows;
import static com.ats.fnb.pos.ats_bill.TestHost.printedAfter;
import static com.ats.fnb.pos.ats_bill.TestHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The waiter's jobs on the main screen: opening the shift, taking an order (FirstFragment), modifiers
 * and complimentary items (ModifierActivity), tables and kitchen tickets (SecondFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Set by outlet() before each test, and used by offline() and by the MasterData.sync call in
     * the six-modifier test.
     */
    Context context;

    @Before
    public void outlet() throws Exception {
        // AsyncTasks (item lists, printing) run as soon as they are started, their results on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = TestHost.device();
        // The master data is loaded into the fresh device before any screen starts.
        MasterData.load(context);
    }

    @Test
    public void shiftIsOpenedWithItsBalanceAndKnownAfterARestart() throws Exception {
        ActivityController<MainActivity2> first = TestHost.login(MasterData.USER, MasterData.PASSWORD);
        idle();
        // On the first login of a shift the dialog appears, with the opening balance prefilled as
        // 0.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Open Shift\nOpening Balance\n0\nCancel\nOpen Shift\n", TestHost.texts(dialog.getWindow().getDecorView()));
        // A cleared balance is refused; the dialog stays for another try.
        ((TextView) dialog.findViewById(R.id.emailaddress)).setText("");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Enter Opening Balance", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.emailaddress)).setText("250.5");
        dialog.findViewById(R.id.submit).performClick();
        // Accepting the balance starts a new MainActivity2 and finishes the login's first one.
        MainActivity2 main = TestHost.follow(first.get(), MainActivity2.class).get();
        idle();

        assertTrue(first.get().isFinishing());
        assertEquals("Amount : 0", ((TextView) main.findViewById(R.id.Waiter_name)).getText().toString());
        // LOCATION is the asset's row (no master download brings it).
        assertEquals("1|1|ANNA|250.5|250.5|1|1|T1|1", joinedRows("select SHIFTID,EMPLOYEEID,EMPNAME,OPNBAL,CLBAL,SHIFT,LOCATIONID,TERMINALNO,CREATEDBY from OUTLETEMPLOYEE"));
        // The shift gets id 1. Its opening and closing balances both start at 250.5, and a
        // transaction row repeats them under TRANID 1.
        assertEquals("1|1|1|ANNA|250.5|250.5|1", joinedRows("select TRANID,SHIFTID,EMPLOYEEID,EMPNAME,OPNBAL,CLBAL,LOCATIONID from OUTLETEMPLOYEETRAN"));
        assertEquals(1, FirstFragment.shiftId);

        // The app starts again (a new process knows no shift id); the shift is found, not asked for.
        FirstFragment.shiftId = 0;
        // Cleared so that a null latest dialog proves no shift dialog was shown on this login.
        ShadowDialog.reset();
        main = TestHost.login(MasterData.USER, MasterData.PASSWORD).get();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("KITCHEN\nBAR\n", TestHost.texts(main.findViewById(R.id.recyclerview1)));
        // The shift id is restored from the stored shift rather than from the dialog.
        assertEquals(1, FirstFragment.shiftId);
    }

    @Test
    public void orderIsTakenFromKitchensGroupsAndItems() throws Exception {
        MainActivity2 main = MasterData.loginAndOpenShift().get();
        RecyclerView kitchens = main.findViewById(R.id.recyclerview1), groups = main.findViewById(R.id.recyclerview2),
                items = main.findViewById(R.id.item_recyclerview);
        assertEquals("KITCHEN\nBAR\n", TestHost.texts(kitchens));
        assertEquals("HOT DRINKS\n", TestHost.texts(groups));
        assertEquals("COFFEE\n30.0\n-\n0\n+\nTEA\n20.0\n-\n0\n+\n", TestHost.texts(items));
        // Logout is enabled only while the order holds something.
        assertFalse(tab(R.id.logout).isEnabled());
        // A tea ordered and taken back: nothing to pay.
        press(items, "TEA", R.id.quantity_inc);
        assertTrue(tab(R.id.logout).isEnabled());
        press(items, "TEA", R.id.quantity_dec);
        // With the one tea taken back to zero the order is empty again, and the My Orders tab
        // shows no count.
        assertFalse(tab(R.id.logout).isEnabled());
        assertEquals("My Orders\n", TestHost.texts(tab(R.id.my_orders)));

        press(items, "TEA", R.id.quantity_inc);
        press(items, "TEA", R.id.quantity_inc);
        press(items, "COFFEE", R.id.quantity_inc);
        // Tax 5% on each unit, rounded: TEA 21, COFFEE 31.5 -> 32.
        assertEquals("Amount :74", ((TextView) main.findViewById(R.id.Waiter_name)).getText().toString());

        // Position 1 is BAR.
        tap(kitchens, 1);
        // idleFor advances the main looper's clock, so work the tap posted with a delay runs; a
        // plain idle would leave it queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("BEERS\n", TestHost.texts(groups));
        assertEquals("BEER\n50.0\n-\n0\n+\n", TestHost.texts(items));
        press(items, "BEER", R.id.quantity_inc);
        press(items, "BEER", R.id.quantity_inc);
        // Two beers and then one back leaves one, so QTY 4 is TEA 2, COFFEE 1 and BEER 1.
        press(items, "BEER", R.id.quantity_dec);

        // BEER 50 plus 5% is 52.5, rounded to 53, so 74 + 53 = 127.
        assertEquals("Amount :127", ((TextView) main.findViewById(R.id.Waiter_name)).getText().toString());
        assertEquals("My Orders\n4\n", TestHost.texts(tab(R.id.my_orders)));
        assertTrue(tab(R.id.logout).isEnabled());

        // The orders tab lists what was ordered, with the waiter, quantity and amount.
        tab(R.id.my_orders).performClick();
        idle();
        assertEquals("ANNA  | QTY : 4  |  Amount :127", ((TextView) main.findViewById(R.id.waiter_name)).getText().toString());
        String ordered = TestHost.texts(main.findViewById(R.id.order_item_recyclerView));
        // Each row shows name, rate, the - and + buttons around the quantity, and rate times
        // quantity before tax. contains is used so the row order is not fixed.
        assertTrue(ordered, ordered.contains("TEA\n20.0\n-\n2\n+\n40.0\n"));
        assertTrue(ordered, ordered.contains("COFFEE\n30.0\n-\n1\n+\n30.0\n"));
        assertTrue(ordered, ordered.contains("BEER\n50.0\n-\n1\n+\n50.0\n"));
    }

    @Test
    public void kotIsSavedAndPrintedForATableThenAddedToAndReopened() throws Exception {
        MainActivity2 main = MasterData.loginAndOpenShift().get();
        MasterData.printers(main);
        // Taken offline after the printers are set up, so the save below works on the local tables
        // alone.
        offline();
        RecyclerView items = main.findViewById(R.id.item_recyclerview);
        press(items, "TEA", R.id.quantity_inc);
        press(items, "TEA", R.id.quantity_inc);
        press(items, "COFFEE", R.id.quantity_inc);
        tap(main.findViewById(R.id.recyclerview1), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        press(items, "BEER", R.id.quantity_inc);

        // Orders tab: all tables to choose from; table 2 is free.
        tab(R.id.my_orders).performClick();
        idle();
        RecyclerView tables = main.findViewById(R.id.table_recyclerview);
        assertEquals("1\n2\n3\n", TestHost.texts(tables));
        // The save button stays hidden until a table is chosen.
        assertFalse(main.findViewById(R.id.saveorder).isShown());
        // Position 1 is table 2.
        tap(tables, 1);
        assertEquals("Table no. 2 is Selected", ShadowToast.getTextOfLatestToast());
        assertEquals("TABLE: 2  | ANNA  | QTY : 4  |  Amount :127", ((TextView) main.findViewById(R.id.waiter_name)).getText().toString());
        int printedBefore = TestHost.printed().length();
        main.findViewById(R.id.saveorder).performClick();
        idle();

        assertEquals("KOT Updated ", ShadowToast.getTextOfLatestToast());
        // Every row carries the order's totals: 120 + tax 6 = 126.
        assertEquals("1|2|BEER|1|50|50|120|6|126|2\n1|2|COFFEE|1|30|30|120|6|126|1\n1|2|TEA|2|20|40|120|6|126|1",
                joinedRows("select RECNO,TABLENO,ITEMDESC,QTY,RATE,AMOUNT,TOTALAMT,TAXAMT,NETAMT,DELETEDBY from KOT order by ITEMDESC"));
        // KOTDISP gets one row per ordered line, KOTID 1 to 3, all under KOT number 1.
        assertEquals("1|2|1\n1|2|2\n1|2|3", joinedRows("select KOTNO,TABLENO,KOTID from KOTDISP order by KOTID"));
        assertEquals("1|2|BEER|1|50|1\n1|2|COFFEE|1|30|1\n1|2|TEA|2|40|1",
                joinedRows("select KOTNO,TABLENO,ITEMDESC,QTY,AMT,WAITERNO from KOTDISP_DETAIL order by ITEMDESC"));
        // The KOTNO table holds the last number issued, 1.
        assertEquals("1", joinedRows("select KOTNO from KOTNO"));
        // The printer gets a ticket per kitchen, its items under the kitchen's name.
        String kot = printedAfter(printedBefore, "BEER");
        assertTrue(kot, kot.startsWith("K.O.T.\nKOT No. 1 DT : "));
        // The output is split at GS V, the ESC/POS paper-cut command. The kitchen's ticket comes
        // before the cut and the bar's after it.
        String kitchen = kot.substring(0, kot.indexOf("\u001dV")), bar = kot.substring(kot.indexOf("\u001dV"));
        assertTrue(kot, kitchen.contains("\nTBLNO : 2\n-------------------------------------\nKITCHEN\n-------------------------------------\n"));
        // Item lines pad the name so the quantity sits in a fixed column.
        assertTrue(kot, kitchen.contains("\nTEA                             2"));
        assertTrue(kot, kitchen.contains("\nCOFFEE                          1"));
        assertTrue(kot, bar.contains("\nTBLNO : 2\n-------------------------------------\nBAR\n-------------------------------------\n\nBEER                            1"));
        assertFalse(kot, bar.contains("TEA"));

        // The next order for the same table runs on it.
        main = TestHost.follow(main, MainActivity2.class).get();
        idle();
        assertEquals("Amount : 0", ((TextView) main.findViewById(R.id.Waiter_name)).getText().toString());
        press(main.findViewById(R.id.item_recyclerview), "COFFEE", R.id.quantity_inc);
        tab(R.id.my_orders).performClick();
        idle();
        tap(main.findViewById(R.id.table_recyclerview), 1);
        printedBefore = TestHost.printed().length();
        main.findViewById(R.id.saveorder).performClick();
        idle();
        kot = printedAfter(printedBefore, "COFFEE");
        // A second KOT for the same table is marked RUNNING and takes number 2.
        assertTrue(kot, kot.startsWith("K.O.T. ( R U N N I N G )\n\nKOT No. 2 DT : "));
        assertTrue(kot, kot.contains("\nCOFFEE                          1"));
        assertEquals("2|2|COFFEE|1", joinedRows("select RECNO,TABLENO,ITEMDESC,QTY from KOT where RECNO = 2"));

        // With nothing ordered, Open Order lists the tables with KOTs; a tap brings the table back.
        main = TestHost.follow(main, MainActivity2.class).get();
        idle();
        tab(R.id.my_orders).performClick();
        idle();
        // When nothing is ordered, the table list stays hidden on the orders tab until Open Order
        // is pressed.
        assertFalse(main.findViewById(R.id.table_recyclerview).isShown());
        main.findViewById(R.id.openorder).performClick();
        idle();
        tables = main.findViewById(R.id.table_recyclerview);
        // Only table 2 has KOTs, so it is the only one offered, at position 0.
        assertEquals("2\n", TestHost.texts(tables));
        tap(tables, 0);
        assertEquals("Table : 2 Pending Order", ShadowToast.getTextOfLatestToast());
        // Reopening brings back both KOTs. QTY 5 is the first four plus the second coffee, and 159
        // is 127 plus that coffee's 32.
        assertEquals("ANNA  | QTY : 5  |  Amount :159", ((TextView) main.findViewById(R.id.waiter_name)).getText().toString());
        assertEquals("2", SecondFragment.tableno);
        // Four entries, one per KOT row: three from the first KOT and the coffee of the second.
        assertEquals(4, MainActivity2.orderedItem.size());
        assertTrue(tab(R.id.logout).isEnabled());

        // "No Charge" takes the reopened order to the complimentary bill.
        main.findViewById(R.id.floatingActionButton).performClick();
        // The floating button starts the complimentary bill; the intent is read from the shadow
        // instead of being followed.
        android.content.Intent noCharge = shadowOf(main).getNextStartedActivity();
        assertEquals(ComplimentaryBill.class.getName(), noCharge.getComponent().getClassName());
        assertEquals("COMPLIMENTARY BILL", noCharge.getStringExtra("label"));
    }

    @Test
    public void orderedItemGetsModifiersAndIsMadeComplimentaryWithThePassword() throws Exception {
        ActivityController<MainActivity2> mainScreen = MasterData.loginAndOpenShift();
        MainActivity2 main = mainScreen.get();
        MasterData.printers(main);
        press(main.findViewById(R.id.item_recyclerview), "TEA", R.id.quantity_inc);
        press(main.findViewById(R.id.item_recyclerview), "COFFEE", R.id.quantity_inc);
        tab(R.id.my_orders).performClick();
        idle();
        RecyclerView ordered = main.findViewById(R.id.order_item_recyclerView);
        ordered.findViewHolderForAdapterPosition(row(ordered, "COFFEE")).itemView.performClick();
        // The main screen is paused while the modifier screen is on top and resumed after the
        // save, as it would be on a device.
        mainScreen.pause();
        ActivityController<ModifierActivity> screen = TestHost.follow(main, ModifierActivity.class);
        ModifierActivity modifiers = screen.get();
        assertEquals("COFFEE\nComplimentary\nNO SUGAR\nEXTRA MILK\n[Modifiers]\nSave\n", TestHost.texts(modifiers.findViewById(android.R.id.content)));

        // A modifier tile appends " / " and its name to the modifier text.
        modifiers.findViewById(R.id.modifier_tv_1).performClick();
        assertEquals(" / NO SUGAR", ((TextView) modifiers.findViewById(R.id.modif_et)).getText().toString());
        Switch complimentary = modifiers.findViewById(R.id.complimentary_item);
        // Turning Complimentary on opens a password dialog.
        complimentary.performClick();
        // Back does not get past the password.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        password("wrong");
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the switch off, so it has to be turned on again.
        assertFalse(complimentary.isChecked());
        complimentary.performClick();
        password(MasterData.COMPITEM_PW);
        assertTrue(complimentary.isChecked());
        modifiers.findViewById(R.id.btnSaveModifier).performClick();
        assertTrue(modifiers.isFinishing());

        // Back on the orders tab: the coffee is free (32 off the total) and shown as such.
        screen.pause();
        mainScreen.resume();
        idle();
        // Amount 21 is the tea alone, 20 plus 5%. The coffee's 32 has left the total, while QTY
        // still counts it.
        assertEquals("ANNA  | QTY : 2  |  Amount :21", ((TextView) main.findViewById(R.id.waiter_name)).getText().toString());
        View coffee = ordered.findViewHolderForAdapterPosition(row(ordered, "COFFEE")).itemView;
        // A complimentary row hides its + button and shows 0 as both rate and amount.
        assertEquals(View.INVISIBLE, coffee.findViewById(R.id.quantity_inc).getVisibility());
        assertEquals("COFFEE\n0\n1\n0\n", TestHost.texts(coffee));

        // The kitchen ticket carries the modifiers; the KOT row the zero price.
        tap(main.findViewById(R.id.table_recyclerview), 0);
        int printedBefore = TestHost.printed().length();
        main.findViewById(R.id.saveorder).performClick();
        idle();
        // The coffee is saved with rate and amount 0 and keeps its modifier text; the tea has
        // none.
        assertEquals("COFFEE|1|0|0| / NO SUGAR\nTEA|1|20|20|", joinedRows("select ITEMDESC,QTY,RATE,AMOUNT,MODIFIER from KOT order by ITEMDESC"));
        String kot = printedAfter(printedBefore, "NO SUGAR");
        assertTrue(kot, kot.contains("\nCOFFEE                          1\n( / NO SUGAR)"));
    }

    @Test
    public void itemWithSixModifiersShowsFiveTilesThatAllWork() throws Exception {
        try (java.sql.Connection con = TestHost.serverConnection()) {
            // Six TEA modifiers, M1 to M6, are inserted on the server with ids 11 to 16.
            for (int m = 1; m <= 6; m++) {
                MasterData.exec(con, "insert into MODIFIERITEM (MIID, ID, MID, MDESC, RATE, ITEMID, ITEMCODE, ITEMDESC) values (?,?,?,?,?,?,?,?)",
                        10 + m, 10 + m, 10 + m, "M" + m, 0.0, MasterData.TEA_ID, String.valueOf(MasterData.TEA_ID), MasterData.TEA);
            }
        }
        // Synced before login, so the local copy holds all six modifiers.
        MasterData.sync(context);
        MainActivity2 main = MasterData.loginAndOpenShift().get();
        press(main.findViewById(R.id.item_recyclerview), "TEA", R.id.quantity_inc);
        tab(R.id.my_orders).performClick();
        idle();
        ((RecyclerView) main.findViewById(R.id.order_item_recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ModifierActivity modifiers = TestHost.follow(main, ModifierActivity.class).get();

        // Only five tiles are shown, M1 to M5; M6 gets no tile.
        assertEquals("TEA\nComplimentary\nM1\nM2\nM3\nM4\nM5\n[Modifiers]\nSave\n", TestHost.texts(modifiers.findViewById(android.R.id.content)));
        // The fifth tile appends its name just as the first does.
        modifiers.findViewById(R.id.modifier_tv_5).performClick();
        assertEquals(" / M5", ((TextView) modifiers.findViewById(R.id.modif_et)).getText().toString());
    }

    @Test
    public void itemsTakenBackToNoneOnTheOrdersTabAreLeftOutOfTheKot() throws Exception {
        MainActivity2 main = MasterData.loginAndOpenShift().get();
        press(main.findViewById(R.id.item_recyclerview), "TEA", R.id.quantity_inc);
        press(main.findViewById(R.id.item_recyclerview), "COFFEE", R.id.quantity_inc);
        tap(main.findViewById(R.id.recyclerview1), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        press(main.findViewById(R.id.item_recyclerview), "BEER", R.id.quantity_inc);
        tab(R.id.my_orders).performClick();
        idle();
        RecyclerView ordered = main.findViewById(R.id.order_item_recyclerView);
        // The names are read from the list rather than assumed, since this test does not fix the
        // row order.
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) ordered.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_name)).getText().toString();
        }

        // The first item goes to none and back to one; the second to none.
        press(ordered, names[0], R.id.quantity_dec);
        press(ordered, names[0], R.id.quantity_inc);
        press(ordered, names[1], R.id.quantity_dec);
        // The item taken to none stays in orderedItem, so there are still three entries, but it is
        // left out when the KOT is saved.
        assertEquals(3, MainActivity2.orderedItem.size());
        tap(main.findViewById(R.id.table_recyclerview), 0);
        main.findViewById(R.id.saveorder).performClick();
        idle();

        java.util.Map<String, Integer> rate = new java.util.HashMap<>();
        rate.put("TEA", 20);
        rate.put("COFFEE", 30);
        rate.put("BEER", 50);
        // Each kept item has quantity 1, so TOTALAMT is the sum of their two rates; TEA and BEER,
        // for example, give 70.
        int total = rate.get(names[0]) + rate.get(names[2]);
        java.util.List<String> kept = java.util.Arrays.asList(names[0], names[2]);
        java.util.Collections.sort(kept);
        assertEquals(kept.get(0) + "|1|" + total + "\n" + kept.get(1) + "|1|" + total,
                joinedRows("select ITEMDESC,QTY,TOTALAMT from KOT order by ITEMDESC"));
        assertEquals(kept.get(0) + "\n" + kept.get(1), joinedRows("select ITEMDESC from KOTDISP_DETAIL order by ITEMDESC"));
        // There are two KOTDISP rows, one per kept item.
        assertEquals("2", joinedRows("select count(*) from KOTDISP"));
    }

    // ---- helpers ----

    /** Types the password into the complimentary-item dialog and presses OK. */
    static void password(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.password_edittext)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
        // idle() lets the dialog's outcome reach the switch and the toast before the caller checks
        // them.
        idle();
    }

    /** The position of the named item's row in the list. */
    static int row(RecyclerView list, String name) {
        // Idles first so the adapter has bound its rows, and returns the first row whose name
        // matches. A name found in no row fails with the list's texts.
        idle();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.contentEquals(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_name)).getText())) {
                return i;
            }
        }
        throw new AssertionError(name + " not in " + TestHost.texts(list));
    }

    /** The server is out of reach from here on (the app works on its local copy anyway). */
    void offline() {
        // Clears the stored server settings and also calls LoginActivity.closeCon on the open
        // connection.
        context.getSharedPreferences("ServerDetails", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity.closeCon();
    }

    static View tab(int id) {
        // The bottom bar is held statically by MainActivity2, so a tab can be found without an
        // activity reference.
        return MainActivity2.bottomBar.getTabWithId(id);
    }

    /** Presses the row's + or - button of the named item in the list. */
    static void press(RecyclerView list, String name, int button) {
        // Idles before the search so rows are bound, and after the click so its effects are
        // applied. The first row with the name is pressed, and a missing name fails with the
        // list's texts.
        idle();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.contentEquals(((TextView) row.findViewById(R.id.item_name)).getText())) {
                row.findViewById(button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not in " + TestHost.texts(list));
    }
}
