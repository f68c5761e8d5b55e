package com.ats.fnb.pos.ats_bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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

    MainActivity2 main;
    int billId;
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
        order(MasterData.TEA, 2);
        order(MasterData.COFFEE, 1);
        main.findViewById(R.id.logout).performClick();
        idle();
        View pay = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
        if (payType == null) {
            pay.findViewById(R.id.cashModeCardView).performClick();
        } else {
            tap(row((RecyclerView) pay.findViewById(R.id.payment_rv), payType));
        }
        idle();
        billId = Integer.parseInt(local("select BILLID from S_BILL"));
        // 70 taxable + 5% = 73.5, net 74
        assertEquals("74", local("select NETAMT from S_BILL"));
        waitPrinted("Payment Mode : ");
        printedBefore = TestHost.printed().length();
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
        MasterData.button(list.findViewById(android.R.id.content), "Show").performClick();
        View row = row((RecyclerView) list.findViewById(R.id.bill_details), String.valueOf(billId));
        assertTrue(TestHost.texts(row).contains("CASH\n74.0"));
        row.performClick();

        EditBillPassowd prompt = follow(list, EditBillPassowd.class);
        ((EditText) prompt.findViewById(R.id.password_edittext)).setText("wrong");
        prompt.findViewById(R.id.ok).performClick();
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(prompt).getNextStartedActivity());
        ((EditText) prompt.findViewById(R.id.password_edittext)).setText(MasterData.EDITBILL_PW);
        prompt.findViewById(R.id.ok).performClick();

        ViewCompleteBill bill = follow(prompt, ViewCompleteBill.class);
        Spinner payType = (Spinner) bill.findViewById(R.id.cardType);
        assertEquals("CASH", payType.getSelectedItem());
        RecyclerView lines = (RecyclerView) bill.findViewById(R.id.order_item_recyclerView);
        assertEquals(MasterData.TEA + "\n20.0\n2\n40.0\n", TestHost.texts(row(lines, MasterData.TEA)));
        String coffeeLine = local("select BILLDETID from S_BILLDETAIL where ITEMDESC = ?", MasterData.COFFEE);
        row(lines, MasterData.COFFEE).performClick();
        payType.setSelection(indexOf(payType, "CARD"));
        bill.findViewById(R.id.save).performClick();

        assertEquals(MasterData.TEA + "|2", local("select ITEMDESC,QTY from S_BILLDETAIL"));
        assertEquals(coffeeLine + "|" + billId, local("select EBILLID,BILLID from EDITBILL"));
        // 40 taxable + 5% = 42, now paid by card; UPDATEDBY 666 marks the edit
        assertEquals("40|2|42|42|0|42|Y|666",
                local("select TOTALAMT,TAXAMT,AMT,NETAMT,CASHAMT,CARDAMT,CARD,UPDATEDBY from S_BILL"));
        assertTrue(bill.isFinishing());
    }

    @Test
    public void reprintBill() throws Exception {
        bill(null);
        ReprintBill list = open(R.id.reprint_bill, ReprintBill.class);
        row((RecyclerView) list.findViewById(R.id.bill_details), String.valueOf(billId)).performClick();
        RefundActivity reprint = follow(list, RefundActivity.class);
        assertEquals("REPRINT BILL", ((TextView) reprint.findViewById(R.id.void_button)).getText().toString());

        ((EditText) reprint.findViewById(R.id.password_edittext)).setText(MasterData.VOID_PW);
        reprint.findViewById(R.id.void_button).performClick();
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        assertFalse(reprint.isFinishing());

        ((EditText) reprint.findViewById(R.id.password_edittext)).setText(MasterData.BILL_PW);
        reprint.findViewById(R.id.void_button).performClick();
        String slip = waitPrinted("Payment Mode : CASH");
        assertTrue(slip, slip.contains("BillNo. : " + billId + "\tTAX INVOICE   "));
        assertTrue(slip, slip.contains("COFFEE                1       30    30.0\n"));
        assertTrue(slip, slip.contains("TEA                   2       20    40.0\n"));
        assertTrue(slip, slip.contains("Subtotal  :     70.0\n"));
        assertTrue(slip, slip.contains("Total     :     74.0\n"));
        assertEquals("N", local("select VOID from S_BILL"));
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
        assertEquals("N|0", local("select VOID,UPDATEDBY from S_BILL"));
        assertFalse(voiding.isFinishing());

        ((EditText) voiding.findViewById(R.id.remark)).setText("WRONG TABLE");
        ((EditText) voiding.findViewById(R.id.password_edittext)).setText(MasterData.BILL_PW);
        voiding.findViewById(R.id.void_button).performClick();
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        assertEquals("N|0", local("select VOID,UPDATEDBY from S_BILL"));
        assertEquals("", local("select * from S_VOID"));

        ((EditText) voiding.findViewById(R.id.password_edittext)).setText(MasterData.VOID_PW);
        voiding.findViewById(R.id.void_button).performClick();
        assertEquals("Y|111", local("select VOID,UPDATEDBY from S_BILL"));
        assertEquals("Y|111\nY|111", local("select VOID,UPDATEDBY from S_BILLDETAIL"));
        assertEquals("WRONG TABLE|1|" + billId + "|" + billId + "|" + today() + "|" + MasterData.LOGINID,
                local("select REASON,VOIDID,BILLID,BILLNO,BILLDT,CREATEDBY from S_VOID"));
        String slip = waitPrinted("Payment Mode : CASH");
        assertTrue(slip, slip.contains("BillNo. : " + billId + "\tVOID INVOICE   "));
        assertTrue(slip, slip.contains("TEA                   2       20    40.0\n"));
        assertTrue(slip, slip.contains("REMARK"));
        assertTrue(slip, slip.contains("WRONG TABLE"));
        assertTrue(voiding.isFinishing());
    }

    @Test
    public void creditBillSavedUnchangedStaysCredit() throws Exception {
        bill("CREDIT");
        assertEquals("null|74|CREDIT", local("select CASHAMT,CREDITAMT,CRCUSTOMER from S_BILL"));
        ViewBillActivity list = open(R.id.view_bill, ViewBillActivity.class);
        row((RecyclerView) list.findViewById(R.id.bill_details), String.valueOf(billId)).performClick();
        EditBillPassowd prompt = follow(list, EditBillPassowd.class);
        ((EditText) prompt.findViewById(R.id.password_edittext)).setText(MasterData.EDITBILL_PW);
        prompt.findViewById(R.id.ok).performClick();
        ViewCompleteBill bill = follow(prompt, ViewCompleteBill.class);
        assertEquals("CREDIT", ((Spinner) bill.findViewById(R.id.cardType)).getSelectedItem());

        bill.findViewById(R.id.save).performClick();

        assertEquals("74|0|74|CREDIT", local("select NETAMT,CASHAMT,CREDITAMT,CRCUSTOMER from S_BILL"));
    }

    // ---- helpers ----

    /** A finger's tap on the view, as the pay tab's touch listeners expect it. */
    static void tap(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "+" on the item's row in the order screen's item list. */
    void order(String item, int times) {
        View row = row((RecyclerView) main.findViewById(R.id.item_recyclerview), item);
        for (int i = 0; i < times; i++) {
            row.findViewById(R.id.quantity_inc).performClick();
        }
    }

    /** The main screen's menu entry, and the screen it opens. */
    <T extends Activity> T open(int menuItem, Class<T> type) {
        shadowOf(main).clickMenuItem(menuItem);
        return follow(main, type);
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** The list's row showing the text, scrolled to as a user would. */
    static View row(RecyclerView list, String text) {
        idle();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (TestHost.texts(list.getChildAt(i)).startsWith(text + "\n")
                        || TestHost.texts(list.getChildAt(i)).contains("\n" + text + "\n")) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + text + " in\n" + TestHost.texts(list));
    }

    static int indexOf(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError("no " + entry);
    }

    /** What the printer got since the bill was paid, once it holds the text. */
    String waitPrinted(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            String got = TestHost.printed().substring(printedBefore);
            if (got.contains(text)) {
                return got;
            }
            Thread.sleep(50);
        }
        return TestHost.printed().substring(printedBefore);
    }

    /** The rows of a local query, columns joined by "|", rows by newlines. */
    static String local(String sql, String... args) {
        Cursor c = DatabaseAccess.database.rawQuery(sql, args);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            out.append(out.length() > 0 ? "\n" : "");
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i > 0 ? "|" : "").append(c.getString(i));
            }
        }
        c.close();
        return out.toString();
    }

    static String today() {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
    }
}
