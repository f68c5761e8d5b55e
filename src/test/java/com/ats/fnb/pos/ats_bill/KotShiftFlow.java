package com.ats.fnb.pos.ats_bill;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.sql.Connection;
import java.sql.Statement;
import java.time.Duration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a cashier does before the KOT and shift jobs: log in, open the shift, order items and save
 * them as a KOT for a table, all through the app's own screens; and the touches those screens need.
 */
class KotShiftFlow {

    /** AsyncTasks run their background part at once; their results wait for idle(). */
    static void inlineTasks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The shared masters (and any more rows the office puts on the server) pulled down by the app;
     * then ANNA logs in, opens her shift (500) and makes the printer (bill and KOT, at the stand-in)
     * through the printer screens.
     */
    static MainActivity2 openShift(String... moreServerRows) throws Exception {
        inlineTasks();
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

    /**
     * Orders one of each named item on FirstFragment (its + button; the item must be in the first
     * group shown), then on SecondFragment picks the table and saves the KOT. Returns the
     * MainActivity2 that the save starts.
     */
    static MainActivity2 saveKot(MainActivity2 main, String table, String... items) {
        for (String item : items) {
            order(main, item, 1);
        }
        main.findViewById(R.id.my_orders).performClick();
        idle();
        RecyclerView tables = main.findViewById(R.id.table_recyclerview);
        tap(tables, table);
        main.findViewById(R.id.saveorder).performClick();
        idle();
        MainActivity2 next = TestHost.follow(main, MainActivity2.class).get();
        idle();
        return next;
    }

    /** Taps + on the item's row of FirstFragment's item list, times times. */
    static void order(MainActivity2 main, String item, int times) {
        idle();
        View row = row(main.findViewById(R.id.item_recyclerview), item);
        for (int i = 0; i < times; i++) {
            row.findViewById(R.id.quantity_inc).performClick();
        }
    }

    /** Opens the screen behind an entry of MainActivity2's menu. */
    static <T extends Activity> T menu(MainActivity2 main, int item, Class<T> type) {
        T screen = TestHost.menu(main, item, type).get();
        idle();
        return screen;
    }

    /** The shown row of the list whose texts hold the given text. */
    static View row(RecyclerView list, String text) {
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

    /** A finger tap on the row of the list that shows the text, a moment after the last one. */
    static void tap(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestHost.tap(list, row(list, text));
        idle();
    }
}
