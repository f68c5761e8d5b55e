package com.ats.fnb.pos.ats_bill;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static com.ats.fnb.pos.ats_bill.TestHost.idle;
import static com.ats.fnb.pos.ats_bill.TestHost.menu;
import static com.ats.fnb.pos.ats_bill.TestHost.printedAfter;
import static com.ats.fnb.pos.ats_bill.TestHost.rows;
import static com.ats.fnb.pos.ats_bill.TestHost.tap;
import static com.ats.fnb.pos.ats_bill.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Printer jobs from the main menu: PrinterCheck's test line, the printer list and form, and the
 * gift-card screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    static final String TEST_LINE = "HI,test from Android Device";

    /** A device with the shared masters, logged in with the shift open; the main screen's menu is open to the test. */
    static MainActivity2 loggedIn() throws Exception {
        Context context = TestHost.device();
        MasterData.load(context);
        return MasterData.loginAndOpenShift().get();
    }

    static String screenTexts(Activity screen) {
        idle();
        return TestHost.texts(screen.findViewById(android.R.id.content));
    }

    @Test
    public void printerCheckSendsTheTestLineToTheTypedAddress() throws Exception {
        MainActivity2 main = loggedIn();
        PrinterCheck check = menu(main, R.id.printer_check, PrinterCheck.class).get();
        int before = TestHost.printed().length();

        type(check, R.id.textout, TestHost.IP);
        check.findViewById(R.id.send).performClick();

        String printed = printedAfter(before, TEST_LINE);
        assertTrue(printed, printed.startsWith(TEST_LINE + "\n\n\n\n\u001b@\u001dV\u0001"));
        assertEquals(TestHost.IP, ((TextView) check.findViewById(R.id.textout)).getText().toString());
    }

    @Test
    public void giftCardScreenOpens() throws Exception {
        MainActivity2 main = loggedIn();
        ActivityController<GiftCard> giftCard = menu(main, R.id.gift_card, GiftCard.class);
        assertFalse(giftCard.get().isFinishing());
        assertTrue(giftCard.get().findViewById(android.R.id.content).isShown());
    }

    @Test
    public void printerIsAddedTestedAndEditedWithItsGroup() throws Exception {
        MainActivity2 main = loggedIn();
        newGroup(menu(main, R.id.printer_group, PrinterGroupActivity.class), "drinks", 1);
        ActivityController<PrinterList> list = menu(main, R.id.printer_list, PrinterList.class);
        assertTrue(list.get().findViewById(R.id.new_printer).isShown());
        assertFalse(list.get().findViewById(R.id.ipaddress_edittext).isShown() || list.get().findViewById(R.id.send).isShown());
        list.get().findViewById(R.id.new_printer).performClick();
        PrinterInsert form = TestHost.follow(list.get(), PrinterInsert.class).get();
        list.pause().stop();
        assertTrue(form.findViewById(R.id.printer_group1).isShown());
        assertFalse(form.findViewById(R.id.printer_group2).isShown());

        type(form, R.id.getPrinterName, "bar printer");
        type(form, R.id.getIPaddress, TestHost.IP);
        form.findViewById(R.id.switchPrintRecptBill).performClick();
        int before = TestHost.printed().length();
        form.findViewById(R.id.printTest).performClick();
        assertTrue(printedAfter(before, TEST_LINE).startsWith(TEST_LINE + "\n"));
        form.findViewById(R.id.save_printer).performClick();

        assertEquals("Updated ", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals("1|0|null|BAR PRINTER|Other Model|Ethernet|" + TestHost.IP + "|80 mm|1|0\n", printers());

        // Back on the list, which reloads itself and shows the new printer; its row opens the form.
        list = back(list, PrinterList.class);
        assertTrue(screenTexts(list.get()), screenTexts(list.get()).endsWith("BAR PRINTER\n"));
        tap((RecyclerView) list.get().findViewById(R.id.printer_recyclerview), 0);
        form = TestHost.follow(list.get(), PrinterInsert.class).get();
        assertEquals("BAR PRINTER", ((TextView) form.findViewById(R.id.getPrinterName)).getText().toString());
        assertEquals(TestHost.IP, ((TextView) form.findViewById(R.id.getIPaddress)).getText().toString());

        assertEquals("DRINKS", ((TextView) form.findViewById(R.id.printer_group1)).getText().toString());
        assertFalse(((android.widget.Switch) form.findViewById(R.id.printer_group1)).isChecked());
        form.findViewById(R.id.printer_group1).performClick();
        form.findViewById(R.id.switchPrintOrders).performClick();
        ((android.widget.Spinner) form.findViewById(R.id.spinPaperWidth)).setSelection(1);
        form.findViewById(R.id.save_printer).performClick();

        assertTrue(form.isFinishing());
        assertEquals("1|1|DRINKS|BAR PRINTER|Other Model|Ethernet|" + TestHost.IP + "|58 mm|1|1\n", printers());
    }

    @Test
    public void aReportForABillPrinterWithAMistypedAddressSaysSo() throws Exception {
        MainActivity2 main = loggedIn();
        ActivityController<PrinterList> list = menu(main, R.id.printer_list, PrinterList.class);
        list.get().findViewById(R.id.new_printer).performClick();
        PrinterInsert form = TestHost.follow(list.get(), PrinterInsert.class).get();
        type(form, R.id.getPrinterName, "bar printer");
        type(form, R.id.getIPaddress, "127.0.0.254"); // no printer there: the connection is refused
        form.findViewById(R.id.switchPrintRecptBill).performClick();
        form.findViewById(R.id.save_printer).performClick();

        SaleReport report = menu(main, R.id.sale_report, SaleReport.class).get();
        shadowOf(report).clickMenuItem(R.id.print);
        // The print job runs on AsyncTask's serial executor; once a task queued after it has run,
        // its result is waiting on the main looper.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(10, TimeUnit.SECONDS);
        idle();
        assertEquals("Invalid IP Address", ShadowToast.getTextOfLatestToast());
    }

    /** Opens a new group on the group list's button, names it, ticks the given kitchen boxes (0-based) and saves. */
    static NewPrinterGroup newGroup(ActivityController<PrinterGroupActivity> groups, String name, int... boxes) {
        groups.get().findViewById(R.id.new_printer).performClick();
        NewPrinterGroup form = TestHost.follow(groups.get(), NewPrinterGroup.class).get();
        groups.pause().stop();
        type(form, R.id.printer_group_et, name);
        for (int box : boxes) {
            form.kitchenCheckBoxes.get(box).performClick();
        }
        form.findViewById(R.id.save_printer_group).performClick();
        assertTrue(form.isFinishing());
        return form;
    }

    /** A list screen that was covered by a form: it comes back, reloads itself, and is shown again. */
    static <T extends Activity> ActivityController<T> back(ActivityController<T> list, Class<T> type) {
        list.restart();
        assertTrue(list.get().isFinishing());
        return TestHost.follow(list.get(), type);
    }

    @Test
    public void printerGroupsAreCreatedAndEditedWithTheirKitchens() throws Exception {
        MainActivity2 main = loggedIn();
        ActivityController<PrinterGroupActivity> groups = menu(main, R.id.printer_group, PrinterGroupActivity.class);
        NewPrinterGroup form = newGroup(groups, "drinks", 1, 2);
        assertFalse(form.findViewById(R.id.deletePG).isShown());
        groups = back(groups, PrinterGroupActivity.class);
        newGroup(groups, "food", 0);
        groups = back(groups, PrinterGroupActivity.class);
        assertEquals("DRINKS\nFOOD\n", screenTexts(groups.get()));
        assertEquals("1|DRINKS\n2|FOOD\n", rows("select PGID,PGNAME from PGROUP order by PGID"));

        // The first group again: its kitchens are ticked; one is swapped for another.
        tap((RecyclerView) groups.get().findViewById(R.id.printer_recyclerview), 0);
        form = TestHost.follow(groups.get(), NewPrinterGroup.class).get();
        assertEquals("DRINKS", ((TextView) form.findViewById(R.id.printer_group_et)).getText().toString());
        assertEquals("[false, true, true, false]", String.valueOf(checked(form).subList(0, 4)));
        form.kitchenCheckBoxes.get(2).performClick();
        form.kitchenCheckBoxes.get(3).performClick();
        form.findViewById(R.id.save_printer_group).performClick();

        assertTrue(form.isFinishing());
        assertEquals("1|DRINKS|2|BAR\n1|DRINKS|4|KITCHEN 4\n2|FOOD|1|KITCHEN\n",
                rows("select PGID,PGNAME,DELETEDBY,KITDESC from PGROUPDET order by PGNAME,DELETEDBY"));
    }

    static java.util.List<Boolean> checked(NewPrinterGroup form) {
        java.util.List<Boolean> out = new java.util.ArrayList<>();
        for (android.widget.CheckBox box : form.kitchenCheckBoxes) {
            out.add(box.isChecked());
        }
        return out;
    }

    /** The local PNAME rows, one a line. */
    static String printers() {
        return rows("select PID,PGID,PGNAME,PNAME,PMODEL,INTERFACE,IPADDRESS,PAPER,BILL,KOT from PNAME order by PID");
    }
}
