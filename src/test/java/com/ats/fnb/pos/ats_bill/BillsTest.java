/*
 * Runs the real screens under Robolectric. Before each test an outlet is loaded, a user logs in
 * with an open shift and printers are set up. The test then makes a bill and opens a menu screen,
 * following each activity it starts with follow(). Results are checked in the S_BILL,
 * S_BILLDETAIL, EDITBILL and S_VOID rows through joinedRows, which joins columns with "|" and rows
 * with "\n". Printed slips are checked through printedAfter. The fields carry state from setup and
 * bill() into the tests.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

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
 * Bills the app wrote through the pay tab, then viewed and edited, reprinted and voided from the
 * main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    /**
     * This can be replaced during a test, as the beer test does with the screen payCash returns.
     */
    MainActivity2 main;
    int billId;
    /**
     * This marks how much printed output existed after the bill's own slip, so reprint and void
     * slips are searched only in what comes later.
     */
    int printedBefore;

    /** An outlet from the master download, a logged-in user with an open shift, and a printer. */
    @Before
    public void outlet() throws Exception {
        Context context = TestHost.device();
        MasterData.load(context);
        main = MasterData.loginAndOpenShift().get();
        MasterData.printers(main);
    }

    /** One bill, 2 TEA + 1 COFFEE, paid on the pay tab by tapping the named pay type there (null: the cash card). */
    void bill(String payType) throws Exception {
        KotShiftFlow.order(main, MasterData.TEA, 2);
        KotShiftFlow.order(main, MasterData.COFFEE, 1);
        // The bar's logout tab shows the payment fragment; idle lets that transaction commit
        // before its view is read.
        main.findViewById(R.id.logout).performClick();
        idle();
        View pay = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
        if (payType == null) {
            pay.findViewById(R.id.cashModeCardView).performClick();
        } else {
            RecyclerView payTypes = pay.findViewById(R.id.payment_rv);
            tap(payTypes, row(payTypes, payType));
        }
        idle();
        // parseInt only works while S_BILL holds exactly one row; a second row would add "\n" and
        // throw NumberFormatException.
        billId = Integer.parseInt(joinedRows("select BILLID from S_BILL"));
        // 70 taxable + 5% = 73.5, net 74
        assertEquals("74", joinedRows("select NETAMT from S_BILL"));
        printedAfter(printedBefore, "Payment Mode : ");
        printedBefore = TestHost.printed().length();
        // Every pending started intent is drained, so the next follow() sees only the intent from
        // the menu entry.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the e-mail receipt and the like, left behind as the user goes back to the main screen
        }
    }

    @Test
    public void viewBillsByDateRangeEditOneAndSaveIt() throws Exception {
        bill(null);
        ViewBillActivity list = open(R.id.view_bill, ViewBillActivity.class);
        // this month: the dates are MM/dd/yyyy text
        String month = new SimpleDateFormat("MM/", Locale.US).format(new Date());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ((EditText) list.findViewById(R.id.fromDate)).setText(month + "01/" + year);
        ((EditText) list.findViewById(R.id.toDate)).setText(month + "31/" + year);
        // This first checks this month's range, where from and to share one month.
        MasterData.button(list.findViewById(android.R.id.content), "Show").performClick();
        // row throws when nothing matches, so this call is itself the assertion.
        row((RecyclerView) list.findViewById(R.id.bill_details), String.valueOf(billId));
        // and from December to January across the year's ends
        yearEnds(list);
        View row = row((RecyclerView) list.findViewById(R.id.bill_details), String.valueOf(billId));
        // The row shows the pay type and then the amount as a double, 74.0.
        assertTrue(TestHost.texts(row).contains("CASH\n74.0"));
        row.performClick();

        EditBillPassowd prompt = follow(list, EditBillPassowd.class);
        ((EditText) prompt.findViewById(R.id.password_edittext)).setText("wrong");
        prompt.findViewById(R.id.ok).performClick();
        // A wrong password gives only a toast and starts no screen.
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(prompt).getNextStartedActivity());
        ((EditText) prompt.findViewById(R.id.password_edittext)).setText(MasterData.EDITBILL_PW);
        prompt.findViewById(R.id.ok).performClick();

        ViewCompleteBill bill = follow(prompt, ViewCompleteBill.class);
        Spinner payType = (Spinner) bill.findViewById(R.id.cardType);
        assertEquals("CASH", payType.getSelectedItem());
        RecyclerView lines = (RecyclerView) bill.findViewById(R.id.order_item_recyclerView);
        assertEquals(MasterData.TEA + "\n20.0\n2\n40.0\n", TestHost.texts(row(lines, MasterData.TEA)));
        // The coffee line's id is read before the edit, because after saving only EDITBILL still
        // holds it (as EBILLID).
        String coffeeLine = joinedRows("select BILLDETID from S_BILLDETAIL where ITEMDESC = ?", MasterData.COFFEE);
        // Tapping a line takes it off the bill, as the TEA-only detail rows after saving show.
        row(lines, MasterData.COFFEE).performClick();
        payType.setSelection(indexOf(payType, "CARD"));
        bill.findViewById(R.id.save).performClick();

        assertEquals(MasterData.TEA + "|2", joinedRows("select ITEMDESC,QTY from S_BILLDETAIL"));
        // The edit leaves one EDITBILL row, pairing the removed line's id with its bill.
        assertEquals(coffeeLine + "|" + billId, joinedRows("select EBILLID,BILLID from EDITBILL"));
        // 40 taxable + 5% = 42, now paid by card; UPDATEDBY 666 marks the edit
        assertEquals("40|2|42|42|0|42|Y|666",
                joinedRows("select TOTALAMT,TAXAMT,AMT,NETAMT,CASHAMT,CARDAMT,CARD,UPDATEDBY from S_BILL"));
        // A successful save finishes the bill screen.
        assertTrue(bill.isFinishing());
    }

    @Test
    public void reprintBill() throws Exception {
        bill(null);
        ReprintBill list = open(R.id.reprint_bill, ReprintBill.class);
        // The bill already shows before any dates are entered, in the screen's starting list.
        row((RecyclerView) list.findViewById(R.id.bill_details), String.valueOf(billId));
        yearEnds(list);
        row((RecyclerView) list.findViewById(R.id.bill_details), String.valueOf(billId)).performClick();
        RefundActivity reprint = follow(list, RefundActivity.class);
        assertEquals("REPRINT BILL", ((TextView) reprint.findViewById(R.id.void_button)).getText().toString());

        ((EditText) reprint.findViewById(R.id.password_edittext)).setText(MasterData.VOID_PW);
        // The void password is refused here; only the bill password reprints.
        reprint.findViewById(R.id.void_button).performClick();
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        assertFalse(reprint.isFinishing());

        ((EditText) reprint.findViewById(R.id.password_edittext)).setText(MasterData.BILL_PW);
        reprint.findViewById(R.id.void_button).performClick();
        String slip = printedAfter(printedBefore, "Payment Mode : CASH");
        assertTrue(slip, slip.contains("BillNo. : " + billId + "\tTAX INVOICE   "));
        // The spacing is fixed-width (name, quantity, rate, amount), so any change to the slip
        // layout breaks these checks.
        assertTrue(slip, slip.contains("COFFEE                1       30    30.0\n"));
        assertTrue(slip, slip.contains("TEA                   2       20    40.0\n"));
        assertTrue(slip, slip.contains("Subtotal  :     70.0\n"));
        assertTrue(slip, slip.contains("Total     :     74.0\n"));
        // Reprinting leaves the bill unvoided.
        assertEquals("N", joinedRows("select VOID from S_BILL"));
        assertTrue(reprint.isFinishing());
    }

    @Test
    public void voidBillWithAReason() throws Exception {
        bill(null);
        VoidBillActivity list = open(R.id.void_bill, VoidBillActivity.class);
        row((RecyclerView) list.findViewById(R.id.bill_details), String.valueOf(billId)).performClick();
        RefundActivity voiding = follow(list, RefundActivity.class);
        // no reason: nothing happens
        ((EditText) voiding.findViewById(R.id.password_edittext)).setText(MasterData.VOID_PW);
        voiding.findViewById(R.id.void_button).performClick();
        // With no remark, even the right void password changes nothing.
        assertEquals("N|0", joinedRows("select VOID,UPDATEDBY from S_BILL"));
        assertFalse(voiding.isFinishing());

        ((EditText) voiding.findViewById(R.id.remark)).setText("WRONG TABLE");
        ((EditText) voiding.findViewById(R.id.password_edittext)).setText(MasterData.BILL_PW);
        voiding.findViewById(R.id.void_button).performClick();
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        assertEquals("N|0", joinedRows("select VOID,UPDATEDBY from S_BILL"));
        // joinedRows returns "" when there are no rows, so this shows no S_VOID row was written.
        assertEquals("", joinedRows("select * from S_VOID"));

        ((EditText) voiding.findViewById(R.id.password_edittext)).setText(MasterData.VOID_PW);
        voiding.findViewById(R.id.void_button).performClick();
        // The bill and both of its detail lines are flagged.
        assertEquals("Y|111", joinedRows("select VOID,UPDATEDBY from S_BILL"));
        assertEquals("Y|111\nY|111", joinedRows("select VOID,UPDATEDBY from S_BILLDETAIL"));
        // VOIDID is 1 as the first void, BILLNO equals BILLID here, and BILLDT is today in
        // MM/dd/yyyy.
        assertEquals("WRONG TABLE|1|" + billId + "|" + billId + "|" + today() + "|" + MasterData.LOGINID,
                joinedRows("select REASON,VOIDID,BILLID,BILLNO,BILLDT,CREATEDBY from S_VOID"));
        String slip = printedAfter(printedBefore, "Payment Mode : CASH");
        assertTrue(slip, slip.contains("BillNo. : " + billId + "\tVOID INVOICE   "));
        assertTrue(slip, slip.contains("TEA                   2       20    40.0\n"));
        assertTrue(slip, slip.contains("REMARK"));
        assertTrue(slip, slip.contains("WRONG TABLE"));
        assertTrue(voiding.isFinishing());
    }

    @Test
    public void creditBillSavedUnchangedStaysCredit() throws Exception {
        bill("CREDIT");
        // After a credit payment CASHAMT is null, not 0.
        assertEquals("null|74|CREDIT", joinedRows("select CASHAMT,CREDITAMT,CRCUSTOMER from S_BILL"));
        ViewBillActivity list = open(R.id.view_bill, ViewBillActivity.class);
        row((RecyclerView) list.findViewById(R.id.bill_details), String.valueOf(billId)).performClick();
        EditBillPassowd prompt = follow(list, EditBillPassowd.class);
        ((EditText) prompt.findViewById(R.id.password_edittext)).setText(MasterData.EDITBILL_PW);
        prompt.findViewById(R.id.ok).performClick();
        ViewCompleteBill bill = follow(prompt, ViewCompleteBill.class);
        assertEquals("CREDIT", ((Spinner) bill.findViewById(R.id.cardType)).getSelectedItem());

        // This saves with nothing changed; afterwards CASHAMT reads 0 instead of null while the
        // credit stays.
        bill.findViewById(R.id.save).performClick();

        assertEquals("74|0|74|CREDIT", joinedRows("select NETAMT,CASHAMT,CREDITAMT,CRCUSTOMER from S_BILL"));
    }

    @Test
    public void beerBillSavedUnchangedKeepsItsTotals() throws Exception {
        ReportTest.order(main, 1, 0, 1); // BEER (item id 3) in the BAR
        main = ReportTest.payCash(main);
        // The figures are 50 taxable, 2.5 tax at 5%, 52.5 in all and 53 net.
        assertEquals("50|0|50|2.5|52.5|53", joinedRows("select TAXABLEAMT,NTAXABLEAMT,TOTALAMT,TAXAMT,AMT,NETAMT from S_BILL"));
        ViewBillActivity list = open(R.id.view_bill, ViewBillActivity.class);
        row((RecyclerView) list.findViewById(R.id.bill_details), joinedRows("select BILLID from S_BILL")).performClick();
        EditBillPassowd prompt = follow(list, EditBillPassowd.class);
        ((EditText) prompt.findViewById(R.id.password_edittext)).setText(MasterData.EDITBILL_PW);
        prompt.findViewById(R.id.ok).performClick();
        follow(prompt, ViewCompleteBill.class).findViewById(R.id.save).performClick();

        // An unchanged save keeps every total and puts the whole net of 53 in CASHAMT.
        assertEquals("50|0|50|2.5|52.5|53|53", joinedRows("select TAXABLEAMT,NTAXABLEAMT,TOTALAMT,TAXAMT,AMT,NETAMT,CASHAMT from S_BILL"));
    }

    // ---- helpers ----

    /** Shows the bills from 1 December last year to 31 January next year. */
    static void yearEnds(Activity list) {
        // The from month (12) comes after the to month (01) in the calendar, so the bill shows
        // only if the screen compares years before months.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ((EditText) list.findViewById(R.id.fromDate)).setText("12/01/" + (year - 1));
        ((EditText) list.findViewById(R.id.toDate)).setText("01/31/" + (year + 1));
        MasterData.button(list.findViewById(android.R.id.content), "Show").performClick();
    }

    /** The main screen's menu entry, and the screen it opens. */
    <T extends Activity> T open(int menuItem, Class<T> type) {
        // The click goes through MainActivity2.onOptionsItemSelected, which starts the chosen
        // screen.
        shadowOf(main).clickMenuItem(menuItem);
        return follow(main, type);
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // This is null when nothing was started, and the next line then throws
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built from the very intent that was started, so any extras it carries
        // (such as the shift figures) reach it.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** The list's row showing the text, scrolled to as a user would. */
    static View row(RecyclerView list, String text) {
        idle();
        // Positions are scrolled to one by one, since a RecyclerView holds only the rows on screen
        // as children.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            // Each scroll is given 100 ms so the layout pass runs before the children are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                // The text must be the first line or a whole inner line, so bill 1 does not match
                // a row starting "12\n", and 74 does not match "74.0".
                if (TestHost.texts(list.getChildAt(i)).startsWith(text + "\n")
                        || TestHost.texts(list.getChildAt(i)).contains("\n" + text + "\n")) {
                    return list.getChildAt(i);
                }
            }
        }
        // The failure message lists the whole list's text to show what was there.
        throw new AssertionError("no row " + text + " in\n" + TestHost.texts(list));
    }

    static int indexOf(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Calling equals on entry keeps a null spinner item from throwing.
            if (entry.equals(spinner.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError("no " + entry);
    }

    /**
     * Uses the same MM/dd/yyyy form as the BILLDT the void writes.
     */
    static String today() {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
    }
}
