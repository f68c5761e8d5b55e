package com.ats.fnb.pos.ats_bill;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    // ---- temporary seed until MasterData lands ----
    static void seed(Context context) throws Exception {
        try (Connection h2 = TestHost.server.openH2(); Statement st = h2.createStatement()) {
            st.execute("delete from kitchen");
            st.execute("insert into kitchen(kitdesc,deletedby) values('MAIN KITCHEN',1)");
            st.execute("delete from itemgroup");
            st.execute("insert into itemgroup(groupdesc) values('STARTERS')");
            st.execute("delete from item");
            st.execute("insert into item(itemid,itemcode,itemdesc,itemgroup,taxtype,taxid,oldrate,newrate,deletedby) values(1,'P1','PANEER TIKKA','STARTERS','GST',1,200,200,1)");
            st.execute("insert into item(itemid,itemcode,itemdesc,itemgroup,taxtype,taxid,oldrate,newrate,deletedby) values(2,'S1','SOUP','STARTERS','GST',1,100,100,1)");
            st.execute("delete from taxtype");
            st.execute("insert into taxtype values(1,'GST',5)");
            st.execute("delete from tax");
            st.execute("insert into tax values(1,'CGST',2.5)");
            st.execute("insert into tax values(1,'SGST',2.5)");
            st.execute("delete from paytype");
            st.execute("insert into paytype values(1,'CASH','CASH')");
            st.execute("insert into paytype values(2,'VISA','CARD')");
            st.execute("insert into paytype values(3,'Staff','CREDIT')");
            st.execute("delete from discount");
            st.execute("insert into discount values(1,'FESTIVE',10,0)");
            st.execute("insert into discount values(2,'OPEN',0,0)");
            st.execute("delete from billheader");
            st.execute("insert into billheader values(1,'SPICE GARDEN','MG ROAD','','','','','THANK YOU','','','','','')");
            st.execute("delete from s_login");
            st.execute("insert into s_login(loginid,username,password,void,comp,disc,bill,editbill,compitem) values(5,'ANITA','pw','voidpw','comppw','discpw','billpw','editpw','cipw')");
            st.execute("delete from saletype");
            st.execute("insert into saletype values(1,'DINE IN')");
            st.execute("insert into saletype values(2,'DELIVERY')");
            st.execute("delete from lcardtemp");
            st.execute("delete from master");
            st.execute("delete from lcardtempdet");
            st.execute("insert into lcardtemp(lcardid,actamt,saleamt) values(1,50,5)");
            st.execute("insert into master(account,ref,add1,add2,add3,accid,aid,terminalno) values('RAVI KUMAR','9876543210','12 LAKE ROAD','PUNE','ravi@example.com',2,7,'ravi@example.com')");
            st.execute("delete from itemstock");
            st.execute("insert into itemstock(id,itemid,itemdesc,balqty,saleqty) values(1,1,'PANEER TIKKA',50,0)");
            st.execute("insert into itemstock(id,itemid,itemdesc,balqty,saleqty) values(2,2,'SOUP',50,0)");
        }
        TestHost.serverDetails(context);
        Robolectric.setupActivity(LoginActivity.class);
        Sync_Transaction.mContext = context;
        Sync_Transaction.sycnMaster(null);
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("PID", 1);
        cv.put("PNAME", "BILL");
        cv.put("IPADDRESS", TestHost.IP);
        cv.put("BILL", 1);
        cv.put("KOT", 1);
        DatabaseAccess.database.insert("PNAME", null, cv);
    }
    // ---- end of temporary seed ----

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, opens the shift if asked, and returns the MainActivity2 showing the order screen. */
    static MainActivity2 start() throws Exception {
        ActivityController<MainActivity2> main = TestHost.login("ANITA", "pw");
        idle();
        android.app.Dialog shift = ShadowDialog.getLatestDialog();
        if (shift != null && shift.isShowing()) {
            ((EditText) shift.findViewById(R.id.emailaddress)).setText("1000");
            shift.findViewById(R.id.submit).performClick();
            main = TestHost.follow(main.get(), MainActivity2.class);
            idle();
        }
        return main.get();
    }

    static View row(RecyclerView list, String text) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + TestHost.texts(list));
    }

    /** Taps "+" on the item row named name, times times, in the item list of FirstFragment. */
    static void order(MainActivity2 main, String name, int times) {
        View row = row((RecyclerView) main.findViewById(R.id.item_recyclerview), name);
        for (int t = 0; t < times; t++) {
            row.findViewById(R.id.quantity_inc).performClick();
        }
    }

    /** A finger's tap on the row showing text, as the lists' touch listeners expect it. */
    static void tap(RecyclerView list, String text) {
        View row = row(list, text);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        idle();
    }

    static View payTab(MainActivity2 main) {
        main.findViewById(R.id.logout).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    static String waitPrinted(String needle) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            String p = TestHost.printed();
            if (p.contains(needle)) {
                return p;
            }
            Thread.sleep(50);
        }
        return TestHost.printed();
    }

    /** The first row of a local query, its columns joined by "|". */
    static String local(String sql, String... args) {
        Cursor c = DatabaseAccess.database.rawQuery(sql, args);
        try {
            StringBuilder out = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                out.append("\n");
            }
            return out.toString();
        } finally {
            c.close();
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void cashPayment() throws Exception {
        Context context = TestHost.device();
        seed(context);
        MainActivity2 main = start();
        order(main, "PANEER TIKKA", 2);
        order(main, "SOUP", 1);
        View pay = payTab(main);
        System.out.println(TestHost.texts(pay));
        ((EditText) pay.findViewById(R.id.TendAmount)).setText("600");
        assertEquals("75", text(pay, R.id.balanceAmount));
        pay.findViewById(R.id.cashModeCardView).performClick();
        idle();
        System.out.println(waitPrinted("THANK YOU"));
        System.out.println(local("select BILLID,RECNO,TOTALAMT,TAXAMT,AMT,NETAMT,CASHAMT,CARDAMT from S_BILL"));
        System.out.println(local("select * from S_BILLDETAIL"));
        System.out.println(local("select * from covers"));
        System.out.println(local("select itemid,balqty,saleqty from itemstock"));
        System.out.println(local("select (select BILLID from BILLNO),(select BILLDETID from BILLDETNO),(select RECID from S_RECNO),(select KOTNO from KOTNO)"));
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        System.out.println(TestHost.texts(receipt.findViewById(android.R.id.content)));
    }

    @Test
    public void cardPayment() throws Exception {
        Context context = TestHost.device();
        seed(context);
        MainActivity2 main = start();
        order(main, "SOUP", 2);
        View pay = payTab(main);
        tap((RecyclerView) pay.findViewById(R.id.payment_rv), "VISA");
        System.out.println(waitPrinted("THANK YOU"));
        System.out.println(local("select BILLID,TOTALAMT,AMT,CASHAMT,CARDAMT,CARD from S_BILL"));
        System.out.println(local("select ccid,billid,billamount,cardtype,tipamt from s_cc"));
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        System.out.println(TestHost.texts(receipt.findViewById(android.R.id.content)));
    }

    @Test
    public void discounts() throws Exception {
        Context context = TestHost.device();
        seed(context);
        MainActivity2 main = start();
        order(main, "PANEER TIKKA", 1);
        View pay = payTab(main);
        tap((RecyclerView) pay.findViewById(R.id.discount_rv), "FESTIVE");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_edittext)).setText("wrong");
        dialog.findViewById(R.id.void_button).performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.password_edittext)).setText("discpw");
        dialog.findViewById(R.id.void_button).performClick();
        System.out.println(TestHost.texts(pay));
        pay.findViewById(R.id.cashModeCardView).performClick();
        System.out.println(waitPrinted("THANK YOU"));
        System.out.println(local("select BILLID,DISPERF,DISAMTF,TOTALAMT,TAXAMT,AMT,CASHAMT from S_BILL"));
    }

    static void selectCustomer(MainActivity2 main, String search, String name) {
        android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        android.view.MenuItem item = menu.findItem(R.id.customer_search);
        ((android.support.v7.widget.SearchView) item.getActionView()).setQuery(search, true);
        idle();
        tap((RecyclerView) main.findViewById(R.id.bill_details), name);
        idle();
    }

    @Test
    public void loyalty() throws Exception {
        Context context = TestHost.device();
        seed(context);
        MainActivity2 main = start();
        selectCustomer(main, "RAVI", "RAVI KUMAR");
        order(main, "PANEER TIKKA", 1);
        View pay = payTab(main);
        System.out.println(TestHost.texts(pay));
        pay.findViewById(R.id.cashModeCardView).performClick();
        idle();
        System.out.println(local("select * from lcardtrans"));
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        receipt.findViewById(R.id.new_sale).performClick();
        main = TestHost.follow(receipt, MainActivity2.class).get();
        idle();
        selectCustomer(main, "RAVI", "RAVI KUMAR");
        order(main, "PANEER TIKKA", 2);
        pay = payTab(main);
        System.out.println(TestHost.texts(pay));
        pay.findViewById(R.id.redeem).performClick();
        android.app.Dialog redeem = ShadowDialog.getLatestDialog();
        System.out.println(TestHost.texts(redeem.getWindow().getDecorView()));
        redeem.findViewById(R.id.ok).performClick();
        System.out.println(TestHost.texts(pay));
        pay.findViewById(R.id.cashModeCardView).performClick();
        System.out.println(waitPrinted("Point Redeemed        :  4"));
        System.out.println(local("select * from lcardtrans"));
        System.out.println(local("select BILLID,DISAMTF,TOTALAMT,AMT,CASHAMT,REASON,AID from S_BILL"));
    }

    @Test
    public void emailReceipt() throws Exception {
        Context context = TestHost.device();
        seed(context);
        MainActivity2 main = start();
        order(main, "SOUP", 1);
        payTab(main).findViewById(R.id.cashModeCardView).performClick();
        idle();
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        TestHost.mail.getUserManager().setAuthRequired(false);
        receipt.findViewById(R.id.send_email_button).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emailaddress)).setText("guest@shop");
        dialog.findViewById(R.id.submit).performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.emailaddress)).setText("guest@example.com");
        dialog.findViewById(R.id.submit).performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        TestHost.mail.waitForIncomingEmail(5000, 1);
        Thread.sleep(2000);
        idle();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        javax.mail.internet.MimeMessage[] got = TestHost.mail.getReceivedMessages();
        System.out.println(got.length + " " + got[0].getSubject() + " " + java.util.Arrays.toString(got[0].getAllRecipients()));
        MainActivity2 next = TestHost.follow(receipt, MainActivity2.class).get();
        System.out.println(MainActivity2.orderedItem.size() + " " + com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter.Tamount);
    }

    @Test
    public void splitBill() throws Exception {
        Context context = TestHost.device();
        seed(context);
        MainActivity2 main = start();
        order(main, "PANEER TIKKA", 1);
        order(main, "SOUP", 1);
        View pay = payTab(main);
        pay.findViewById(R.id.billSplit).performClick();
        BillSplit split = TestHost.follow(main, BillSplit.class).get();
        System.out.println(TestHost.texts(split.findViewById(android.R.id.content)));
        android.widget.LinearLayout rows = (android.widget.LinearLayout) split.findViewById(R.id.billSplit);
        com.ats.fnb.pos.ats_bill.CustomView.SplitItemCustomView first = (com.ats.fnb.pos.ats_bill.CustomView.SplitItemCustomView) rows.getChildAt(0);
        com.ats.fnb.pos.ats_bill.CustomView.SplitItemCustomView second = (com.ats.fnb.pos.ats_bill.CustomView.SplitItemCustomView) rows.getChildAt(1);
        first.getmAmount().setText("200");
        first.getmSettle().performClick();
        second.getPayType().setSelection(2);
        second.getmAmount().setText("500");
        second.getmSettle().performClick();
        System.out.println(TestHost.texts(split.findViewById(android.R.id.content)));
        shadowOf(split).clickMenuItem(R.id.save);
        System.out.println(waitPrinted("TENDERED AMOUNT : 115"));
        System.out.println(local("select BILLID,TOTALAMT,AMT,CASHAMT,CARDAMT,CREDITAMT,CHQAMT,CARD from S_BILL"));
        System.out.println(local("select * from S_BILLDETAIL"));
    }

    @Test
    public void noChargeBill() throws Exception {
        Context context = TestHost.device();
        seed(context);
        MainActivity2 main = start();
        order(main, "PANEER TIKKA", 1);
        main.findViewById(R.id.my_orders).performClick();
        idle();
        main.findViewById(R.id.floatingActionButton).performClick();
        ComplimentaryBill bill = TestHost.follow(main, ComplimentaryBill.class).get();
        ((EditText) bill.findViewById(R.id.remark)).setText("OWNER GUEST");
        ((EditText) bill.findViewById(R.id.password_edittext)).setText("x");
        bill.findViewById(R.id.void_button).performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        ((EditText) bill.findViewById(R.id.password_edittext)).setText("comppw");
        bill.findViewById(R.id.void_button).performClick();
        System.out.println(waitPrinted("OWNER GUEST"));
        System.out.println(local("select * from S_BILLC"));
        System.out.println(local("select * from S_BILLDETAILC"));
        MainActivity2 next = TestHost.follow(bill, MainActivity2.class).get();
        System.out.println(MainActivity2.orderedItem.size());
    }

    /**
     * The gift-card server setting (R.string.card_server) as this machine gives it to the app: the
     * stand-ins' address of this run.
     */
    @org.robolectric.annotation.Implements(android.content.res.Resources.class)
    public static class CardServerSetting extends org.robolectric.shadows.ShadowResources {
        @org.robolectric.annotation.RealObject
        android.content.res.Resources resources;

        @org.robolectric.annotation.Implementation
        protected CharSequence getText(int id) {
            if (id == R.string.card_server) {
                return TestHost.IP;
            }
            return org.robolectric.util.reflector.Reflector.reflector(Direct.class, resources).getText(id);
        }

        @org.robolectric.util.reflector.ForType(android.content.res.Resources.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            CharSequence getText(int id);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = CardServerSetting.class)
    public void giftCard() throws Exception {
        Context context = TestHost.device();
        seed(context);
        try (Connection h2 = TestHost.server.openH2(); Statement st = h2.createStatement()) {
            st.execute("delete from loyaltycard");
            st.execute("insert into loyaltycard(lcarddesc,activate,security,lgroup,lgroupid) values('4000123412341234',0,1,'GIFT',9)");
            st.execute("insert into lcardtemp(lcardid,lcarddesc,lgroupid,lgroup,actamt,balamt,saleamt,totalamt,cdate,ctime) values(9,4000123412341234,9,'GIFT',1000,1000,0,1000,'01/01/2026','10:00 AM')");
            st.execute("insert into master(account,ref,add1,add2,add3,accid,ccno) values('MEERA SHAH','9811111111','meera@example.com','FLAT 4','MUMBAI',3,'4000123412341234')");
        }
        MainActivity2 main = start();
        order(main, "PANEER TIKKA", 2);
        View pay = payTab(main);
        pay.findViewById(R.id.giftCard).performClick();
        android.app.Dialog gift = ShadowDialog.getLatestDialog();
        ((EditText) gift.findViewById(R.id.cardNo)).setText("4000123412341234");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        for (int i = 0; i < 40; i++) { Thread.sleep(50); idle(); }
        System.out.println(TestHost.texts(gift.getWindow().getDecorView()));
        System.out.println("enabled " + gift.findViewById(R.id.cardNo).isEnabled() + " setting " + main.getString(R.string.card_server) + " conn " + new CardConnection().CONN(main.getString(R.string.card_server), "", "", ""));
        Connection cc = new CardConnection().CONN(main.getString(R.string.card_server), "", "", "");
        java.sql.PreparedStatement ps = cc.prepareStatement("select * from LOYALTYCARD where LCARDDESC = ? and ACTIVATE = 0");
        ps.setString(1, "4000123412341234");
        java.sql.ResultSet r = ps.executeQuery();
        System.out.println("next " + r.next() + " " + r.getString("SECURITY") + r.getString("lgroup") + r.getString("lgroupid"));
        ps = cc.prepareStatement("select * from lcardtemp where LCARDDESC = ?");
        ps.setLong(1, 4000123412341234L);
        r = ps.executeQuery();
        System.out.println("next " + r.next() + " " + r.getFloat("balamt"));
        gift.findViewById(R.id.giftOk).performClick();
        for (int i = 0; i < 40; i++) { Thread.sleep(50); idle(); }
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        System.out.println(waitPrinted("GIFT CARD NO"));
        System.out.println(local("select BILLID,TOTALAMT,AMT,CASHAMT,CREDITAMT,CRCUSTOMER from S_BILL"));
        try (Connection h2 = TestHost.server.openH2(); Statement st = h2.createStatement()) {
            java.sql.ResultSet rs = st.executeQuery("select balamt,saleamt from lcardtemp where lcardid=9");
            rs.next();
            System.out.println(rs.getString(1) + " " + rs.getString(2));
            rs = st.executeQuery("select cname,lcardid,saleamt,balamt,billid from lcardtempdet");
            while (rs.next()) System.out.println(rs.getString(1) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
        }
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        System.out.println(TestHost.texts(receipt.findViewById(android.R.id.content)));
    }
}
