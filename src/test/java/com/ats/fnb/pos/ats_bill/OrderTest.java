package com.ats.fnb.pos.ats_bill;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The waiter's jobs on the main screen: opening the shift, taking an order on FirstFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    Context context;

    @Before
    public void outlet() throws Exception {
        // AsyncTasks (item lists, printing) run as soon as they are started, their results on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = TestHost.device();
        FirstFragment.deletedby.clear();
        MasterData.load(context);
    }

    @Test
    public void shiftIsOpenedWithItsBalanceAndKnownAfterARestart() throws Exception {
        ActivityController<MainActivity2> first = TestHost.login(MasterData.USER, MasterData.PASSWORD);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Open Shift\nOpening Balance\n0\nCancel\nOpen Shift\n", TestHost.texts(dialog.getWindow().getDecorView()));
        ((TextView) dialog.findViewById(R.id.emailaddress)).setText("250.5");
        dialog.findViewById(R.id.submit).performClick();
        ActivityController<MainActivity2> main = TestHost.follow(first.get(), MainActivity2.class);
        idle();

        assertTrue(first.get().isFinishing());
        // LOCATION is the asset's row (no master download brings it).
        assertEquals("1|1|ANNA|250.5|250.5|1|1|T1|1", rows("select SHIFTID,EMPLOYEEID,EMPNAME,OPNBAL,CLBAL,SHIFT,LOCATIONID,TERMINALNO,CREATEDBY from OUTLETEMPLOYEE"));
        assertEquals("1|1|1|ANNA|250.5|250.5|1", rows("select TRANID,SHIFTID,EMPLOYEEID,EMPNAME,OPNBAL,CLBAL,LOCATIONID from OUTLETEMPLOYEETRAN"));
        assertEquals(1, FirstFragment.shiftId);

        // The app starts again (a new process knows no shift id); the shift is found, not asked for.
        FirstFragment.shiftId = 0;
        ShadowDialog.reset();
        main = TestHost.login(MasterData.USER, MasterData.PASSWORD);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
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
        assertFalse(tab(R.id.logout).isEnabled());

        press(items, "TEA", R.id.quantity_inc);
        press(items, "TEA", R.id.quantity_inc);
        press(items, "COFFEE", R.id.quantity_inc);
        // Tax 5% on each unit, rounded: TEA 21, COFFEE 31.5 -> 32.
        assertEquals("Amount :74", ((TextView) main.findViewById(R.id.Waiter_name)).getText().toString());

        tap(kitchens, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("BEERS\n", TestHost.texts(groups));
        assertEquals("BEER\n50.0\n-\n0\n+\n", TestHost.texts(items));
        press(items, "BEER", R.id.quantity_inc);
        press(items, "BEER", R.id.quantity_inc);
        press(items, "BEER", R.id.quantity_dec);

        assertEquals("Amount :127", ((TextView) main.findViewById(R.id.Waiter_name)).getText().toString());
        assertEquals("My Orders\n4\n", TestHost.texts(tab(R.id.my_orders)));
        assertTrue(tab(R.id.logout).isEnabled());

        // The orders tab lists what was ordered, with the waiter, quantity and amount.
        tab(R.id.my_orders).performClick();
        idle();
        assertEquals("ANNA  | QTY : 4  |  Amount :127", ((TextView) main.findViewById(R.id.waiter_name)).getText().toString());
        String ordered = TestHost.texts(main.findViewById(R.id.order_item_recyclerView));
        assertTrue(ordered, ordered.contains("TEA\n20.0\n-\n2\n+\n40.0\n"));
        assertTrue(ordered, ordered.contains("COFFEE\n30.0\n-\n1\n+\n30.0\n"));
        assertTrue(ordered, ordered.contains("BEER\n50.0\n-\n1\n+\n50.0\n"));
    }

    // ---- helpers ----

    static View tab(int id) {
        return MainActivity2.bottomBar.getTabWithId(id);
    }

    /** Presses the row's + or - button of the named item in the list. */
    static void press(RecyclerView list, String name, int button) {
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The local rows of the query, columns joined by |, rows by newline. */
    String rows(String sql) {
        StringBuilder out = new StringBuilder();
        Cursor c = TestHost.local(context).rawQuery(sql, null);
        while (c.moveToNext()) {
            if (out.length() > 0) {
                out.append('\n');
            }
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i > 0 ? "|" : "").append(c.getString(i));
            }
        }
        c.close();
        return out.toString();
    }

    /** A single tap on row pos of the list, as a finger gives it. */
    static void tap(RecyclerView list, int pos) {
        idle();
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
