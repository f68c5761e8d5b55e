/*
 * Makes bills through the pay screen and checks the sale and item reports over them, both on
 * screen and as printed. twoBills logs in, sets up the printers and orders by list position. It
 * pays each bill in cash with payCash, which returns the fresh main screen that New sale starts.
 * The reports are opened from the menu, and their ranges are changed through the date picker. This
 * file's idle also runs AsyncTasks inline, so background work is done before screen text or
 * printed output is read.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import static com.ats.fnb.pos.ats_bill.PrinterTest.loggedIn;
import static com.ats.fnb.pos.ats_bill.PrinterTest.screenTexts;
import static com.ats.fnb.pos.ats_bill.TestHost.menu;
import static com.ats.fnb.pos.ats_bill.TestHost.printedAfter;
import static com.ats.fnb.pos.ats_bill.TestHost.rows;
import static com.ats.fnb.pos.ats_bill.TestHost.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sale and item reports over bills that the pay screen made. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /** Runs what the main looper has, its delayed posts, and AsyncTasks, which then run at once. */
    static void idle() {
        // Each AsyncTask now runs at once on the calling thread instead of being queued.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Three rounds of 600 ms, so posts made while one round runs are run in the next.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    /** On the main screen: the kitchen at position k, then + on item row i (of its first group), n times. */
    static void order(MainActivity2 main, int kitchen, int item, int n) {
        // The kitchen is chosen by list position, not by name as KotShiftFlow does.
        tap((RecyclerView) main.findViewById(R.id.recyclerview1), kitchen);
        idle();
        RecyclerView items = main.findViewById(R.id.item_recyclerview);
        for (int i = 0; i < n; i++) {
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
            // item must be a visible position.
            items.findViewHolderForAdapterPosition(item).itemView.findViewById(R.id.quantity_inc).performClick();
        }
    }

    /** The pay tab, the bill's amount tendered in cash, then New sale on the receipt screen; returns the new main screen. */
    static MainActivity2 payCash(MainActivity2 main) {
        // The logout button opens the pay tab, as it does in PayFlow.payTab.
        main.findViewById(R.id.logout).performClick();
        idle();
        ((TextView) main.findViewById(R.id.person)).setText("1");
        ((TextView) main.findViewById(R.id.TendAmount)).setText("" + ItemListAdapter.Tamount);
        main.findViewById(R.id.cashModeCardView).performClick();
        idle();
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        receipt.findViewById(R.id.new_sale).performClick();
        return TestHost.follow(receipt, MainActivity2.class).get();
    }

    /** Cash bills made today by the pay screen: 2 COFFEE, then 1 TEA (both kitchen KITCHEN). */
    static MainActivity2 twoBills() throws Exception {
        MainActivity2 main = loggedIn();
        MasterData.printers(main);
        order(main, 0, 0, 2);
        main = payCash(main);
        order(main, 0, 1, 1);
        main = payCash(main);
        // COFFEE 2 x 30 = 60, plus 3 tax = 63; TEA 20, plus 1 = 21.
        assertEquals("1|60|0|63|63\n2|20|0|21|21\n", rows("select BILLID,TOTALAMT,DISAMT,NETAMT,CASHAMT from S_BILL order by BILLID"));
        return main;
    }

    static String today() {
        // Same pattern as the report's date fields, so the screen text compares directly.
        return new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime());
    }

    /** Picks a date in the picker the date field opens. */
    static void pick(Activity screen, int field, Calendar date) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Both Calendar and the picker count months from 0, so the fields pass through unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // TestHost's idle, not this class's.
        TestHost.idle();
    }

    @Test
    public void saleReportShowsAndPrintsTheBillsOfTheRange() throws Exception {
        MainActivity2 main = twoBills();
        SaleReport report = menu(main, R.id.sale_report, SaleReport.class).get();
        String today = today();
        // Subtotal 80 = 60 + 20; total 84 = 63 + 21.
        String bills = "Subtotal\n80.0\nDiscount\n0.0\nTotal\n84.0\nCash sale\n84.0\nCard sale\n0.0\nCredit sale\n0.0\nCheque sale\n0.0\nBill count\n2\n";
        assertEquals(today + "\n" + today + "\nGo\n" + bills, screenTexts(report));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String day = new SimpleDateFormat("MM/dd/yyyy").format(yesterday.getTime());
        pick(report, R.id.fromDate, yesterday);
        pick(report, R.id.toDate, yesterday);
        report.findViewById(R.id.changeLayout).performClick();
        // For yesterday nothing matches: each amount becomes 0.0, and the bill count "\n2\n" is
        // turned into 0.0 by the first replace and then into 0 by the second.
        assertEquals(day + "\n" + day + "\nGo\n" + bills.replaceAll("\n[0-9.]+\n", "\n0.0\n").replaceAll("\n0.0\n$", "\n0\n"), screenTexts(report));

        // From December to January across the year's ends.
        Calendar december = Calendar.getInstance(), january = Calendar.getInstance();
        // 1 December of last year to 31 January of next year crosses both year ends and still
        // contains today.
        december.set(december.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 1);
        january.set(january.get(Calendar.YEAR) + 1, Calendar.JANUARY, 31);
        pick(report, R.id.fromDate, december);
        pick(report, R.id.toDate, january);
        report.findViewById(R.id.changeLayout).performClick();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        assertEquals(format.format(december.getTime()) + "\n" + format.format(january.getTime()) + "\nGo\n" + bills, screenTexts(report));

        // Back to today, then printed to the bill printer.
        pick(report, R.id.toDate, Calendar.getInstance());
        pick(report, R.id.fromDate, Calendar.getInstance());
        report.findViewById(R.id.changeLayout).performClick();
        int before = TestHost.printed().length();
        // The summary goes to the bill printer that MasterData.printers set up.
        shadowOf(report).clickMenuItem(R.id.print);
        idle();
        String printed = printedAfter(before, "NO OF BILLS");
        // Compared up to the closing dashed line plus its blank line; each heading line is centred
        // in 38 columns.
        assertEquals("\n" + StringUtilsClass.center(MasterData.HOTEL, 38) + "\n" + StringUtilsClass.center("1 HIGH STREET", 38)
                + "\n" + StringUtilsClass.center("TOWN", 38) + "\n" + StringUtilsClass.center("TEL 5550000", 38)
                + "\n" + StringUtilsClass.center("", 38) + "\n" + StringUtilsClass.center("", 38)
                + "\n" + StringUtilsClass.center(" SALE SUMMARY", 38) + "\n \n From : " + today + "  To : " + today
                + "\n\n----------------------------------------\n \n SUBTOTAL    : 80.0\n DISCOUNT    : 0.0\n \n NET AMOUNT  : 84.0"
                + "\n\n CASH SALE   : 84.0\n CARD SALE   : 0.0\n CREDIT SALE : 0.0\n CHEQUE SALE : 0.0\n\n NO OF BILLS : 2"
                + "\n\n----------------------------------------\n\n", printed.substring(0, printed.indexOf("----\n\n") + 6));
    }

    @Test
    public void itemReportShowsAndPrintsTheItemsSoldByKitchen() throws Exception {
        MainActivity2 main = twoBills();
        // Kitchen position 1, item 0 is BEER, at 50, on a third bill.
        order(main, 1, 0, 1);
        main = payCash(main);
        ItemReport report = menu(main, R.id.item_report, ItemReport.class).get();
        String today = today();
        assertEquals("Kitchen \nALL\n" + today + "\n" + today + "\nGo\nBEER\n1\n50.0\nCOFFEE\n2\n60.0\nTEA\n1\n20.0\n", screenTexts(report));

        Spinner kitchens = report.findViewById(R.id.kitchenSpinner);
        kitchens.setSelection(2); // ALL, BAR, KITCHEN, KITCHEN 10, ...
        TestHost.idle();
        assertEquals("Kitchen \nKITCHEN\n" + today + "\n" + today + "\nGo\nCOFFEE\n2\n60.0\nTEA\n1\n20.0\n", screenTexts(report));

        int before = TestHost.printed().length();
        shadowOf(report).clickMenuItem(R.id.print);
        idle();
        // Compared up to the dashed line after Total plus two newlines. With the kitchen filter,
        // only COFFEE and TEA print: 3 items for 80.
        String printed = printedAfter(before, "Total");
        String line = "----------------------------------------";
        assertEquals("\n" + StringUtilsClass.center(MasterData.HOTEL, 38) + "\n" + StringUtilsClass.center("1 HIGH STREET", 38)
                + "\n" + StringUtilsClass.center("TOWN", 38) + "\n" + StringUtilsClass.center("TEL 5550000", 38)
                + "\n" + StringUtilsClass.center("", 38) + "\n" + StringUtilsClass.center("", 38)
                + "\nITEM REPORT\n\nFrom : " + today + "  To : " + today + "\n\n" + line
                + "\nItem Name                  QTY       AMT\n" + line + "\n"
                + "\nCOFFEE                     2        60.0"
                + "\nTEA                        1        20.0\n" + line
                + "\n                   Total : 3        80.0\n" + line + "\n\n", printed.substring(0, printed.indexOf(line, printed.indexOf("Total")) + line.length() + 2));
    }
}
