package com.ats.fnb.pos.ats_bill;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.ats.fnb.pos.ats_bill.KotShiftFlow.idle;
import static com.ats.fnb.pos.ats_bill.KotShiftFlow.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a cashier does on the way to paying, through the app's own screens (after
 * KotShiftFlow.openShift and its orders): pick a kitchen or a customer, open the pay tab; and the
 * touches those screens need.
 */
class PayFlow {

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

    /** Picks a discount on the pay tab and gives the discount password. */
    static void discount(View pay, String name) {
        tap(pay.findViewById(R.id.discount_rv), name);
        Dialog password = dialog();
        TestHost.type(password, R.id.password_edittext, MasterData.DISC_PW);
        password.findViewById(R.id.void_button).performClick();
    }

    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
