/*
 * Robolectric tests for the sync screen. They cover uploading local sales to the server,
 * downloading masters, deleting local transactions, the lucky-wheel mail, and how a new item group
 * reaches the server or the local table. The static helpers drive whole sales (order, pay, item
 * complimentary, no-charge bill, bill void) through ActivityControllers, so a test can keep the
 * controller for the screen that follows each step. server() reads server rows for comparison with
 * the local rows() results. The upload tests swap the AsyncTask executor for Runnable::run, so
 * sync work runs inline before the assertions.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.time.Duration;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import static com.ats.fnb.pos.ats_bill.TestHost.idle;
import static com.ats.fnb.pos.ats_bill.TestHost.menu;
import static com.ats.fnb.pos.ats_bill.TestHost.rows;
import static com.ats.fnb.pos.ats_bill.TestHost.tap;
import static com.ats.fnb.pos.ats_bill.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /** Adds one of the named item to the order on the main screen's home tab. */
    static void order(MainActivity2 main, String item) {
        // Going to the home tab first puts the item on the home tab's list, whatever tab the last
        // step left open.
        MainActivity2.bottomBar.getTabWithId(R.id.home_tab).performClick();
        idle();
        KotShiftFlow.order(main, item, 1);
        idle();
    }

    /**
     * Pays the order on the payment tab with the named pay type, as a waiter does, and leaves the
     * receipt screen it opens with back; returns the main screen that starts for the next sale.
     */
    static ActivityController<MainActivity2> pay(MainActivity2 main, String payType) {
        // The bar tab with the logout id is the one whose view holds the pay controls used below.
        MainActivity2.bottomBar.getTabWithId(R.id.logout).performClick();
        idle();
        // Cash has its own card view. Any other pay type is tapped by its row in the payment list.
        if (payType.equals("CASH")) {
            main.findViewById(R.id.cashModeCardView).performClick();
        } else {
            RecyclerView payTypes = main.findViewById(R.id.payment_rv);
            tap(payTypes, KotShiftFlow.row(payTypes, payType));
        }
        idle();
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        // Back leaves the receipt screen, and the main screen it starts is returned. Callers must
        // carry on with that controller, not the old one.
        receipt.onBackPressed();
        idle();
        return TestHost.follow(receipt, MainActivity2.class);
    }

    /** Makes the ordered item complimentary on the modifier screen with the user's password. */
    static void complimentary(ActivityController<MainActivity2> mainScreen, String item) {
        MainActivity2 main = mainScreen.get();
        MainActivity2.bottomBar.getTabWithId(R.id.my_orders).performClick();
        idle();
        RecyclerView ordered = main.findViewById(R.id.order_item_recyclerView);
        KotShiftFlow.row(ordered, item).performClick();
        // The main screen is paused before the modifier screen and resumed after the save,
        // matching a real switch between the two screens.
        mainScreen.pause();
        ActivityController<ModifierActivity> screen = TestHost.follow(main, ModifierActivity.class);
        screen.get().findViewById(R.id.complimentary_item).performClick();
        // The password prompt is the latest dialog shown after the complimentary button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.password_edittext, MasterData.COMPITEM_PW);
        dialog.findViewById(R.id.ok).performClick();
        idle();
        screen.get().findViewById(R.id.btnSaveModifier).performClick();
        screen.pause();
        mainScreen.resume();
        idle();
    }

    /** Bills the order as complimentary (the orders tab's No Charge) with the user's password; returns the main screen that follows. */
    static ActivityController<MainActivity2> noCharge(MainActivity2 main, String reason) {
        MainActivity2.bottomBar.getTabWithId(R.id.my_orders).performClick();
        idle();
        main.findViewById(R.id.floatingActionButton).performClick();
        ComplimentaryBill bill = TestHost.follow(main, ComplimentaryBill.class).get();
        ((TextView) bill.findViewById(R.id.remark)).setText(reason);
        ((TextView) bill.findViewById(R.id.password_edittext)).setText(MasterData.COMP_PW);
        bill.findViewById(R.id.void_button).performClick();
        idle();
        return TestHost.follow(bill, MainActivity2.class);
    }

    /** Voids the bill through the main menu's Void Bill screen with the user's void password. */
    static void voidBill(MainActivity2 main, int billid) {
        VoidBillActivity bills = menu(main, R.id.void_bill, VoidBillActivity.class).get();
        RecyclerView list = bills.findViewById(R.id.bill_details);
        // Only rows laid out as RecyclerView children are searched. Every row whose billno text
        // equals the bill id is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.billno)).getText().toString().equals(String.valueOf(billid))) {
                row.performClick();
            }
        }
        RefundActivity refund = TestHost.follow(bills, RefundActivity.class).get();
        ((TextView) refund.findViewById(R.id.remark)).setText("WRONG TABLE");
        ((TextView) refund.findViewById(R.id.password_edittext)).setText(MasterData.VOID_PW);
        refund.findViewById(R.id.void_button).performClick();
        idle();
    }

    /** Opens the sync screen from the main screen's menu. */
    static Sync_Transaction syncScreen(MainActivity2 main) {
        return menu(main, R.id.sync_transaction, Sync_Transaction.class).get();
    }

    static String server(String sql) throws Exception {
        // Opens a new server connection on each call, and TestHost.serverRows formats the rows as
        // rows() does.
        return TestHost.serverRows(TestHost.serverConnection(), sql);
    }

    /** A shift open and the fixture's printer, as the jobs below start from. */
    static ActivityController<MainActivity2> openMainScreen(Context context) throws Exception {
        // The masters are loaded before login and shift opening, and the printers are set up last
        // on the main screen.
        MasterData.load(context);
        ActivityController<MainActivity2> main = MasterData.loginAndOpenShift();
        MasterData.printers(main.get());
        return main;
    }

    @Test
    public void uploadSendsTheLocalSalesOnceAndStampsThem() throws Exception {
        // Running AsyncTasks inline makes the sync finish inside performClick and idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = TestHost.device();
        try (Connection con = TestHost.serverConnection()) {
            // Emptying the server's transaction tables means the server assertions see only rows
            // uploaded by this test.
            for (String table : new String[]{"S_BILL", "S_BILLDETAIL", "S_CC", "COVERS", "OUTLETEMPLOYEETRAN", "FOC", "S_VOID", "S_BILLC", "S_BILLDETAILC", "KOTCANCEL"}) {
                con.createStatement().executeUpdate("delete from " + table);
            }
        }
        ActivityController<MainActivity2> main = openMainScreen(context);
        order(main.get(), MasterData.TEA);
        main = pay(main.get(), "CARD");
        // The local slip time is captured so the server's updatedon can be compared exactly.
        String slipTime = rows("select updatedon from s_cc");

        syncScreen(main.get()).findViewById(R.id.syncBtn).performClick();
        idle();

        // The bill's 21 is tea at 20 plus 5% tax, all paid by card.
        assertEquals("1|21.0|21.0|1\n", server("select billid,netamt,cardamt,waiterno from s_bill"));
        assertEquals("1|1|TEA|1|20.0\n", server("select billdetid,billid,itemdesc,qty,amount from s_billdetail"));
        assertEquals("1|1|21.0|CARD|" + slipTime, server("select ccid,billid,billamount,cardtype,updatedon from s_cc"));
        assertEquals("1|1|1\n", server("select billid,billno,pack from covers"));
        assertEquals("1|ANNA|500.0\n", server("select employeeid,empname,opnbal from outletemployeetran"));
        // The server's stock is updated from the upload: tea balance 100 - 1 = 99, with 1 sold.
        // The other items are untouched.
        assertEquals("1|99.0|1.0\n2|100.0|0.0\n3|100.0|0.0\n", server("select itemid,balqty,saleqty from itemstock order by itemid"));
        // After upload, each sent local row carries createdby 888. The later checks compare this
        // stamp to show a row was sent.
        assertEquals("1|888\n", rows("select billid,createdby from s_bill"));
        assertEquals("1|888\n", rows("select billdetid,createdby from s_billdetail"));
        assertEquals("1|888\n", rows("select ccid,createdby from s_cc"));
        assertEquals("1|888\n", rows("select billid,locationid from covers"));

        // a second sale with a complimentary coffee, a no-charge bill, a table order with a cancelled line, and a void of the first bill
        order(main.get(), MasterData.TEA);
        order(main.get(), MasterData.COFFEE);
        complimentary(main, MasterData.COFFEE);
        main = pay(main.get(), "CASH");
        order(main.get(), MasterData.COFFEE);
        main = noCharge(main.get(), "STAFF DRINK");
        // A table-2 KOT for tea is saved, and its line is cancelled before the next sync.
        MainActivity2 tableOrder = KotShiftFlow.saveKot(main.get(), "2", MasterData.TEA);
        VoidKOTActivity kots = KotShiftFlow.menu(tableOrder, R.id.void_kot, VoidKOTActivity.class);
        KotShiftFlow.tap(kots.findViewById(R.id.table_recyclerview), "2");
        KotShiftFlow.tap(kots.findViewById(R.id.pending_kot_recyclerview), MasterData.TEA);
        ((Spinner) kots.findViewById(R.id.reason_spinner)).setSelection(3);
        idle();
        kots.findViewById(R.id.void_item_button).performClick();
        idle();
        voidBill(tableOrder, 1);
        syncScreen(tableOrder).findViewById(R.id.syncBtn).performClick();
        idle();
        // Bill 1 is now void on the server and marked 888. Bill 2 is sent as not void.
        assertEquals("1|Y|888\n2|N|0\n", server("select billid,void,updatedby from s_bill order by billid"));
        assertEquals("1|Y|888\n", server("select billid,void,updatedby from s_billdetail where billid = 1"));
        assertEquals("WRONG TABLE|1|1\n", server("select reason,voidid,billid from s_void"));
        // The server still has one card slip, because the first bill was not sent again and the
        // second sale was cash.
        assertEquals("1\n", server("select ccid from s_cc"));
        // The complimentary coffee goes to FOC at 0, so bill 2's net is only the tea's 21.
        assertEquals("2|COFFEE|1|0.0\n", server("select billid,itemdesc,qty,amount from foc"));
        assertEquals("2|21.0\n", server("select billid,netamt from s_bill where billid = 2"));
        assertEquals("COFFEE|888\n", rows("select itemdesc,createdby from foc"));
        assertEquals("1|C1|STAFF DRINK|30.0\n", server("select billid,billno,reason,totalamt from s_billc"));
        assertEquals("1|1|COFFEE|1\n", server("select billdetid,billid,itemdesc,qty from s_billdetailc"));
        assertEquals("1|888\n", rows("select billid,createdby from s_billc"));
        assertEquals("1|888\n", rows("select billdetid,createdby from s_billdetailc"));
        assertEquals("1|GUEST COMPLAINT|TEA|2\n", server("select kotid,reason,itemdesc,tableno from kotcancel"));
        assertEquals("1|888\n", rows("select kotid,createdby from kotcancel"));
        // The shift's opening row is still single on the server after the second sync.
        assertEquals("1|ANNA|500.0\n", server("select employeeid,empname,opnbal from outletemployeetran"));
    }

    @Test
    public void masterDownloadReplacesTheLocalMasters() throws Exception {
        Context context = TestHost.device();
        MasterData.load(context);
        ActivityController<MainActivity2> main = MasterData.loginAndOpenShift();
        try (Connection con = TestHost.serverConnection()) {
            MasterData.exec(con, "update ITEM set NEWRATE = 25 where ITEMID = ?", MasterData.TEA_ID);
            MasterData.exec(con, "delete from ITEM where ITEMID = ?", MasterData.BEER_ID);
            MasterData.exec(con, "update S_LOGIN set VOID = ? where LOGINID = ?", "v999", MasterData.LOGINID);
            MasterData.exec(con, "insert into OUTLETEMPLOYEE (SHIFTID, EMPLOYEEID, EMPNAME, OPNBAL, PAIDIN, PAIDINREMARK, SHIFT) values (?,?,?,?,?,?,?)",
                    7, 2, "BEN", 100.0, 20.0, "FLOAT TOP-UP", 1);
        }

        Sync_Transaction sync = syncScreen(main.get());
        MasterData.button(sync.findViewById(android.R.id.content), "Sync master").performClick();

        assertEquals("all record synced ", ShadowToast.getTextOfLatestToast());
        // Beer is gone locally because the download replaces the item table and does not merge
        // into it.
        assertEquals("1|TEA|25\n2|COFFEE|30\n", rows("select itemid,itemdesc,newrate from item order by itemid"));
        assertEquals("ANNA|v999\n", rows("select username,void from s_login"));
        assertEquals("7|2|BEN|FLOAT TOP-UP\n", rows("select shiftid,employeeid,empname,paidinremark from outletemployee where employeeid = 2"));
        assertEquals("1|1|NO SUGAR\n2|2|EXTRA MILK\n", rows("select miid,mid,mdesc from modifieritem order by miid"));
        // Only kitchens with deletedby up to 2 are compared.
        assertEquals("1|KITCHEN\n2|BAR\n", rows("select deletedby,kitdesc from kitchen where deletedby <= 2 order by deletedby"));
        assertEquals("CASH\nCARD\nCREDIT\n", rows("select payname from paytype order by payid"));
    }

    @Test
    public void deleteLocalDataEmptiesTheSalesAndReturnsToLogin() throws Exception {
        Context context = TestHost.device();
        ActivityController<MainActivity2> main = openMainScreen(context);
        order(main.get(), MasterData.TEA);
        main = pay(main.get(), "CASH");
        assertEquals("1\n", rows("select count(*) from s_bill"));

        Sync_Transaction sync = syncScreen(main.get());
        MasterData.button(sync.findViewById(android.R.id.content), "Delete local transactions").performClick();

        assertEquals("Data deleted successfully", ShadowToast.getTextOfLatestToast());
        // Delete empties the sales and shift tables and resets every number counter to 0. The
        // masters stay, as the item count of 3 shows.
        assertEquals("0|0|0|0|0\n", rows("select (select count(*) from s_bill),(select count(*) from s_billdetail),(select count(*) from covers),"
                + "(select count(*) from outletemployee),(select count(*) from outletemployeetran)"));
        assertEquals("0|0|0|0\n", rows("select (select billid from billno),(select billdetid from billdetno),(select kotno from kotno),(select recid from s_recno)"));
        assertEquals("3\n", rows("select count(*) from item"));
        // After deleting, the sync screen starts login and finishes.
        assertEquals(LoginActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sync.isFinishing());
    }

    @Test
    public void wheelMailsTheNumberAndReturnsToLogin() throws Exception {
        Context context = TestHost.device();
        MasterData.load(context);
        ActivityController<MainActivity2> main = MasterData.loginAndOpenShift();
        Sync_Transaction sync = syncScreen(main.get());
        MasterData.button(sync.findViewById(android.R.id.content), "Lucky wheel").performClick();
        WheelActivity wheel = TestHost.follow(sync, WheelActivity.class).get();
        int before = TestHost.mail.getReceivedMessages().length;

        wheel.findViewById(R.id.image_roulette).performClick();
        TextView lucky = wheel.findViewById(R.id.luckyNumber);
        // The clock is moved a second at a time, for up to 30 seconds, until the spin writes a
        // number.
        for (int i = 0; i < 30 && lucky.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // The number is taken from the label so that the toast and the mail can be checked against
        // it.
        String number = lucky.getText().toString().replace("Your Lucky Number is : ", "");
        assertEquals("Lucky Number is " + number, ShadowToast.getTextOfLatestToast());
        // Waits up to 10 seconds for one more message than the count taken before the spin.
        assertTrue(TestHost.mail.waitForIncomingEmail(10000, before + 1));
        MimeMessage mail = TestHost.last(Arrays.asList(TestHost.mail.getReceivedMessages()));
        assertEquals("owner@vendor.example", mail.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(mail), GreenMailUtil.getBody(mail).contains("Amount : " + number));
        // Login is not started when the number appears. It starts only after a further 4 seconds
        // on the clock.
        assertNull(shadowOf(wheel).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(LoginActivity.class.getName(), shadowOf(wheel).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wheel.isFinishing());
    }

    @Test
    public void aGroupAddedAfterASyncIsCommittedOnTheServer() throws Exception {
        // Running AsyncTasks inline lets the sync started below finish before the group is added.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = TestHost.device();
        MasterData.load(context);
        ActivityController<MainActivity2> main = MasterData.loginAndOpenShift();
        Sync_Transaction sync = syncScreen(main.get());
        sync.findViewById(R.id.syncBtn).performClick();
        idle();

        ItemGroupListActivity groups = menu(main.get(), R.id.item_group_list, ItemGroupListActivity.class).get();
        groups.findViewById(R.id.new_printer).performClick();
        ItemGroupMasterActivity group = TestHost.follow(groups, ItemGroupMasterActivity.class).get();
        ((TextView) group.findViewById(R.id.item_group_edittext)).setText("SNACKS");
        group.findViewById(R.id.savebutton).performClick();

        // After a sync, a saved group is found in the server's table alongside the existing ones.
        assertEquals("BEERS\nHOT DRINKS\nSNACKS\n", server("select groupdesc from itemgroup order by groupdesc"));
    }

    @Test
    public void aGroupAddedBeforeTheSyncScreenWasOpenedIsPulledDown() throws Exception {
        Context context = TestHost.device();
        MasterData.load(context);
        Sync_Transaction.mContext = null; // a process where the sync screen has not been opened
        ActivityController<MainActivity2> main = MasterData.loginAndOpenShift();

        ItemGroupListActivity groups = menu(main.get(), R.id.item_group_list, ItemGroupListActivity.class).get();
        groups.findViewById(R.id.new_printer).performClick();
        ItemGroupMasterActivity group = TestHost.follow(groups, ItemGroupMasterActivity.class).get();
        ((TextView) group.findViewById(R.id.item_group_edittext)).setText("SNACKS");
        group.findViewById(R.id.savebutton).performClick();

        assertTrue(group.isFinishing());
        // With the sync screen never opened, the new group is still saved and shows in the local
        // item group table, and the group screen finishes.
        assertEquals("BEERS\nHOT DRINKS\nSNACKS\n", rows("select groupdesc from itemgroup order by groupdesc"));
    }
}
