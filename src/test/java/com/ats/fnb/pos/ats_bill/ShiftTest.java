/*
 * Robolectric tests for shift cash handling on a shift opened with 500 cash. One test records
 * paid-in and paid-out entries. The others close the shift with a counted amount. The tests check
 * the OUTLETEMPLOYEE and OUTLETEMPLOYEETRAN rows, the CLOSESHIFT and CLOSESHIFTTRAN rows, the
 * printed close report, and the return to the login screen. Each screen is reached from the main
 * screen's menu with the KotShiftFlow helpers.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ats.fnb.pos.ats_bill.KotShiftFlow.*;
import static com.ats.fnb.pos.ats_bill.TestHost.printedAfter;
import static com.ats.fnb.pos.ats_bill.TestHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShiftTest {

    /**
     * Opens a new cash-management screen, fills in the amount and the remark, and presses the
     * given paid-in or paid-out button. It asserts the success toast and that the screen finishes,
     * so each entry needs its own screen.
     */
    private static void cash(MainActivity2 main, String amount, String remark, int button) {
        CashManageMentActivity cash = menu(main, R.id.cash_management, CashManageMentActivity.class);
        ((TextView) cash.findViewById(R.id.amount)).setText(amount);
        ((TextView) cash.findViewById(R.id.comment)).setText(remark);
        cash.findViewById(button).performClick();
        assertEquals("Record Added ", ShadowToast.getTextOfLatestToast());
        assertTrue(cash.isFinishing());
    }

    @Test
    public void cashManagementStoresPaidInAndPaidOutForTheOpenShift() throws Exception {
        MainActivity2 main = openShift();
        // Pressing paid in with no amount gives the failure toast and leaves the screen open.
        CashManageMentActivity empty = menu(main, R.id.cash_management, CashManageMentActivity.class);
        empty.findViewById(R.id.paid_in).performClick();
        assertEquals(" Record Not Added", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        cash(main, "100", "Change float", R.id.paid_in);
        cash(main, "30", "Ice", R.id.paid_out);

        // OUTLETEMPLOYEE keeps one row for the shift, updated in place. Its closing balance is 500
        // + 100 - 30 = 570, holding only the latest remark of each kind.
        assertEquals("1|100|Change float|30|Ice|570|1\n",
                rows("select SHIFTID, PAIDIN, PAIDINREMARK, PAIDOUT, PAIDOUTREMARK, CLBAL, UPDATEDBY from OUTLETEMPLOYEE"));
        // OUTLETEMPLOYEETRAN adds one history row per change: 500 at opening, 600 after paying in
        // 100, and 570 after paying out 30.
        assertEquals("1|null|null|null|null|500|1|1|1|ANNA\n"
                        + "2|100|Change float|null|null|600|1|1|1|ANNA\n"
                        + "3|null|null|30|Ice|570|1|1|1|ANNA\n",
                rows("select TRANID, PAIDIN, PAIDINREMARK, PAIDOUT, PAIDOUTREMARK, CLBAL, SHIFTID, SHIFT, EMPLOYEEID, EMPNAME from OUTLETEMPLOYEETRAN order by TRANID"));
    }

    @Test
    public void closeShiftStoresTheClosingRecordPrintsAndReturnsToLogin() throws Exception {
        MainActivity2 main = openShift();
        // The shift's open date and time are read from the table, because the close screen and the
        // report show that exact text.
        String opened = rows("select SHIFTOPENDATE || ' ' || SHIFTOPENTIME from OUTLETEMPLOYEE").trim();

        CloseShiftActivity close = menu(main, R.id.close_shift, CloseShiftActivity.class);
        // With no sales, voids or cash entries, the expected cash equals the 500 opening cash.
        assertEquals(opened + "\n500.0\n0.0\n0.0\n0.0\n0.0\n500.0\n",
                TestHost.texts(close.findViewById(R.id.shiftbeginning)) + TestHost.texts(close.findViewById(R.id.cashatbeg))
                        + TestHost.texts(close.findViewById(R.id.saleincash)) + TestHost.texts(close.findViewById(R.id.void_sale_incash))
                        + TestHost.texts(close.findViewById(R.id.paid_in)) + TestHost.texts(close.findViewById(R.id.paid_out))
                        + TestHost.texts(close.findViewById(R.id.expected_cash)));
        ((TextView) close.findViewById(R.id.actual_amount)).setText("480");
        // The difference is worked out as the amount is typed: 480 counted less 500 expected is
        // -20.
        assertEquals("-20.0", ((TextView) close.findViewById(R.id.difference_amount)).getText().toString());
        close.findViewById(R.id.closeshiftButton).performClick();
        idle();

        assertEquals("1|500|500|0|0|480|-20|0|1|ANNA|1\n",
                rows("select SHIFTID, OPNBAL, CLBAL, SALE, REFUNDVOID, SUBMITAMOUNT, DIFFAMOUNT, SHIFT, EMPLOYEEID, EMPNAME, UPDATEDBY from CLOSESHIFT"));
        // CLOSESHIFTTRAN has two rows: the opening row with nothing submitted, and the closing row
        // with 480 submitted, a difference of -20 and SHIFT 0.
        assertEquals("1|1|500|500|0|0|1\n2|1|500|500|480|-20|0\n",
                rows("select TRANID, SHIFTID, OPNBAL, CLBAL, SUBMITAMOUNT, DIFFAMOUNT, SHIFT from CLOSESHIFTTRAN order by TRANID"));
        // Closing empties both open-shift tables.
        assertEquals("", rows("select * from OUTLETEMPLOYEE") + rows("select * from OUTLETEMPLOYEETRAN"));
        // The report block is matched word for word as printed, spelling included.
        String report = printedAfter(0, "Difference \n-20.0");
        assertTrue(report, report.contains("Shift Beggining\n" + opened + "\n\nOpening Cash Amount\n500.0\n\nSale In Cash\n0.0\n\n"
                + "void sale in cash\n0.0\n\npain in\n0.0\n\npaid out\n0.0\n\nExpected Amount in cash\n500.0\n\n"
                + "Actual Amout in cash\n480\n\nDifference \n-20.0"));

        // Exactly one activity is started, the login screen, and the close screen finishes.
        Intent login = shadowOf(close).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(shadowOf(close).getNextStartedActivity());
        assertTrue(close.isFinishing());
    }

    @Test
    public void closeShiftWithTheAmountRetypedAndClearedStoresNoCash() throws Exception {
        MainActivity2 main = openShift();
        CloseShiftActivity close = menu(main, R.id.close_shift, CloseShiftActivity.class);
        TextView actual = close.findViewById(R.id.actual_amount);
        // A lone "." counts as 0, so the difference is 0 - 500 = -500.
        actual.setText(".");
        assertEquals("-500.0", ((TextView) close.findViewById(R.id.difference_amount)).getText().toString());
        actual.setText("480");
        // Clearing a retyped amount stores SUBMITAMOUNT 0 with the -500 difference, not the 480
        // typed before.
        actual.setText("");
        close.findViewById(R.id.closeshiftButton).performClick();
        idle();

        assertEquals("0|-500\n", rows("select SUBMITAMOUNT, DIFFAMOUNT from CLOSESHIFT"));
    }
}
