package com.ats.fnb.pos.ats_bill;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    static String rows(SQLiteDatabase db, String sql) {
        StringBuilder out = new StringBuilder();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            out.append('\n');
        }
        c.close();
        return out.toString();
    }

    /** Orders one of the named item on the open main screen and pays it with the named pay type, as a waiter does. */
    static void orderAndPay(MainActivity2 main, String item, String payType) {
        MainActivity2.bottomBar.getTabWithId(R.id.home_tab).performClick();
        idle();
        RecyclerView items = main.findViewById(R.id.item_recyclerview);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (((TextView) row.findViewById(R.id.item_name)).getText().toString().equals(item)) {
                row.findViewById(R.id.quantity_inc).performClick();
            }
        }
        MainActivity2.bottomBar.getTabWithId(R.id.logout).performClick();
        idle();
        if (payType.equals("CASH")) {
            main.findViewById(R.id.cashModeCardView).performClick();
        } else {
            RecyclerView pays = main.findViewById(R.id.payment_rv);
            for (int i = 0; i < pays.getChildCount(); i++) {
                View row = pays.getChildAt(i);
                if (TestHost.texts(row).contains(payType)) {
                    tap(pays, row);
                }
            }
        }
        idle();
    }

    static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the sync screen from the main screen's menu. */
    static Sync_Transaction syncScreen(MainActivity2 main) {
        shadowOf(main).clickMenuItem(R.id.sync_transaction);
        return TestHost.follow(main, Sync_Transaction.class).get();
    }

    static String server(String sql) throws Exception {
        StringBuilder out = new StringBuilder();
        try (Connection con = TestHost.serverConnection(); ResultSet rs = con.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    out.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                out.append('\n');
            }
        }
        return out.toString();
    }

    /** A shift open and the fixture's printer, as the jobs below start from. */
    static ActivityController<MainActivity2> openMainScreen(Context context) throws Exception {
        MasterData.load(context);
        ActivityController<MainActivity2> main = MasterData.loginAndOpenShift();
        MasterData.printers(main.get());
        return main;
    }

    @Test
    public void uploadSendsTheLocalSalesOnceAndStampsThem() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = TestHost.device();
        try (Connection con = TestHost.serverConnection()) {
            for (String table : new String[]{"S_BILL", "S_BILLDETAIL", "S_CC", "COVERS", "OUTLETEMPLOYEETRAN"}) {
                con.createStatement().executeUpdate("delete from " + table);
            }
        }
        ActivityController<MainActivity2> main = openMainScreen(context);
        orderAndPay(main.get(), MasterData.TEA, "CARD");
        SQLiteDatabase db = TestHost.local(context);
        String slipTime = rows(db, "select updatedon from s_cc");

        Sync_Transaction sync = syncScreen(main.get());
        sync.findViewById(R.id.syncBtn).performClick();
        idle();

        assertEquals("1|21.0|21.0|1\n", server("select billid,netamt,cardamt,waiterno from s_bill"));
        assertEquals("1|1|TEA|1|20.0\n", server("select billdetid,billid,itemdesc,qty,amount from s_billdetail"));
        assertEquals("1|1|21.0|CARD|" + slipTime, server("select ccid,billid,billamount,cardtype,updatedon from s_cc"));
        assertEquals("1|1|1\n", server("select billid,billno,pack from covers"));
        assertEquals("1|ANNA|500.0\n", server("select employeeid,empname,opnbal from outletemployeetran"));
        assertEquals("1|99.0|1.0\n2|100.0|0.0\n3|100.0|0.0\n", server("select itemid,balqty,saleqty from itemstock order by itemid"));
        assertEquals("1|888\n", rows(db, "select billid,createdby from s_bill"));
        assertEquals("1|888\n", rows(db, "select billdetid,createdby from s_billdetail"));
        assertEquals("1|888\n", rows(db, "select ccid,createdby from s_cc"));
        assertEquals("1|888\n", rows(db, "select billid,locationid from covers"));

        orderAndPay(main.get(), MasterData.COFFEE, "CASH");
        sync.findViewById(R.id.syncBtn).performClick();
        idle();
        assertEquals("1\n2\n", server("select billid from s_bill order by billid"));
        assertEquals("1\n", server("select ccid from s_cc"));
    }
}
