package com.ats.fnb.pos.ats_bill;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.sql.Connection;
import java.sql.Statement;
import java.time.Duration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a cashier does before paying, through the app's own screens: log in on the shared master
 * data, open the shift, make the printer, pick a customer, order items; and the touches those
 * screens need.
 */
class PayFlow {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The shared masters (and any more rows the office puts on the server) pulled down by the app, ANNA logged in with her shift open and the
     * printer made. AsyncTasks (printing, the gift-card look-ups) run their background part at once.
     */
    static MainActivity2 open(String... moreServerRows) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = TestHost.device();
        MasterData.serverRows();
        try (Connection con = TestHost.serverConnection(); Statement st = con.createStatement()) {
            for (String sql : moreServerRows) {
                st.executeUpdate(sql);
            }
        }
        MasterData.sync(context);
        MainActivity2 main = MasterData.loginAndOpenShift().get();
        MasterData.printers(main);
        idle();
        return main;
    }

    /** Taps + on the item's row of FirstFragment's item list, times times. */
    static void order(MainActivity2 main, String item, int times) {
        View row = row((RecyclerView) main.findViewById(R.id.item_recyclerview), item);
        for (int i = 0; i < times; i++) {
            row.findViewById(R.id.quantity_inc).performClick();
        }
    }

    /** Shows the items of a kitchen (its first group) on FirstFragment. */
    static void kitchen(MainActivity2 main, String kitchen) {
        tap((RecyclerView) main.findViewById(R.id.recyclerview1), kitchen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The customer search of the main screen's menu, then a tap on the customer found. */
    static void customer(MainActivity2 main, String search, String name) {
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.customer_search).getActionView()).setQuery(search, true);
        idle();
        tap((RecyclerView) main.findViewById(R.id.bill_details), name);
        idle();
    }

    /** The pay tab (PaymentActivity); returns its view. */
    static View payTab(MainActivity2 main) {
        main.findViewById(R.id.logout).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown row of the list whose texts hold the given text. */
    static View row(RecyclerView list, String text) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        fail("no row " + text + " in\n" + TestHost.texts(list));
        return null;
    }

    /** A finger tap on the row of the list that shows the text, as the lists' touch listeners take it. */
    static void tap(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View row = row(list, text);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** What the printer stand-in got after the first from characters, once it holds the text. */
    static String printed(int from, String text) throws Exception {
        for (int i = 0; i < 100 && !TestHost.printed().substring(from).contains(text); i++) {
            Thread.sleep(20);
        }
        return TestHost.printed().substring(from);
    }

    /** Rows of a local query, one a line, columns joined by "|". */
    static String rows(String sql) {
        Cursor c = DatabaseAccess.database.rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            out.append('\n');
        }
        c.close();
        return out.toString();
    }
}
