/*
 * Robolectric tests that settle a sale in three ways other than a single pay type: by gift card,
 * split between two payers, and as a no-charge bill. After each settlement they check the local
 * tables, the server's card tables, the printed text and the screen that opens next. Each test
 * starts from openShift() and builds the order with the static KotShiftFlow and PayFlow helpers.
 * The gift-card tests need the CardServerSetting shadow and seed the server with giftCard() before
 * swiping. Printed text is read only from an offset taken before the sale, so slips printed
 * earlier in the shift are ignored.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter;
import com.ats.fnb.pos.ats_bill.CustomView.SplitItemCustomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;

import static com.ats.fnb.pos.ats_bill.KotShiftFlow.*;
import static com.ats.fnb.pos.ats_bill.PayFlow.*;
import static com.ats.fnb.pos.ats_bill.TestHost.printedAfter;
import static com.ats.fnb.pos.ats_bill.TestHost.rows;
import static com.ats.fnb.pos.ats_bill.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Settling a bill other than by one pay type: gift card, split among payers, no charge. */
@RunWith(RobolectricTestRunner.class)
public class SettlementTest {

    /**
     * This machine's gift-card server setting (R.string.card_server): in a test run the stand-ins
     * listen on TestHost.IP, so that is the address the device is set up with.
     */
    @Implements(Resources.class)
    public static class CardServerSetting extends ShadowResources {
        /**
         * The real Resources instance behind this shadow, which the reflector below needs in order
         * to reach the original lookup for every other string id.
         */
        @RealObject
        Resources resources;

        /**
         * Every Resources.getText call runs through this shadow while it is active, but only the
         * card-server id gets a different answer, so all other app strings stay as built.
         */
        @Implementation
        protected CharSequence getText(int id) {
            if (id == R.string.card_server) {
                return TestHost.IP;
            }
            // The @Direct reflector call skips the shadow; calling resources.getText here would
            // run this method again and recurse without end.
            return reflector(Real.class, resources).getText(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            CharSequence getText(int id);
        }
    }

    /**
     * The gift-card server's rows, put there after the master download (the card server is another
     * database, which the stand-in serves too): the card, its balance, its holder.
     */
    static void giftCard(int balance) throws Exception {
        // The statement and connection are closed by try-with-resources even if one of the inserts
        // throws.
        try (Connection con = TestHost.serverConnection(); Statement st = con.createStatement()) {
            // Clearing the card and card-detail rows means the later LCARDTEMPDET check sees only
            // the debit made by the current test.
            st.executeUpdate("delete from LOYALTYCARD");
            st.executeUpdate("delete from LCARDTEMPDET");
            st.executeUpdate("insert into LOYALTYCARD (LCARDDESC, ACTIVATE, SECURITY, LGROUP, LGROUPID) values ('4000123412341234', 0, 1, 'GIFT', 9)");
            // The balance is pasted into the SQL by replacing every "?" as text, not bound as a
            // JDBC parameter, so ACTAMT, BALAMT and TOTALAMT all get it. For example,
            // giftCard(1000) writes 1000 three times and leaves SALEAMT at 0. LCARDID 9 and the
            // card number must match what swipe() types and what the tests query.
            st.executeUpdate("insert into LCARDTEMP (LCARDID, LCARDDESC, LGROUPID, LGROUP, ACTAMT, BALAMT, SALEAMT, TOTALAMT, CDATE, CTIME)"
                    + " values (9, 4000123412341234, 9, 'GIFT', ?, ?, 0, ?, '01/01/2026', '10:00 AM')".replace("?", String.valueOf(balance)));
            // The holder's MASTER row is tied to the card through CCNO, and the dialog's name
            // field is filled from this row.
            st.executeUpdate("insert into MASTER (ACCOUNT, REF, ADD1, ADD2, ADD3, ACCID, CCNO)"
                    + " values ('MEERA SHAH', '5550111', 'meera@example.com', 'FLAT 4', 'TOWN', 3, '4000123412341234')");
        }
    }

    /** The gift-card dialog of the pay tab, with the card swiped and looked up. */
    static Dialog swipe(MainActivity2 main) {
        // The click opens the gift-card dialog, and dialog() must run after it to get that dialog
        // back.
        payTab(main).findViewById(R.id.giftCard).performClick();
        Dialog gift = dialog();
        type(gift, R.id.cardNo, "4000123412341234");
        // the card reader's pause, then the look-ups
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle();
        return gift;
    }

    /**
     * Two beers on the second kitchen come to a 105 bill. A 1000 balance less 105 leaves 895,
     * which is shown before confirming and stored after.
     */
    @Test
    @Config(shadows = CardServerSetting.class)
    public void giftCardIsLookedUpDebitedAndPaysTheBill() throws Exception {
        MainActivity2 main = openShift();
        giftCard(1000);
        // The printed-text length before the sale marks where this sale's slip starts.
        int from = TestHost.printed().length();
        kitchen(main, MasterData.KITCHEN2_NAME);
        order(main, MasterData.BEER, 2);
        Dialog gift = swipe(main);
        // The dialog's fields are read from its window's decor view, because the dialog is not
        // part of the activity's view tree.
        assertEquals("1000.0", text(gift.getWindow().getDecorView(), R.id.giftCardBalance));
        assertEquals("895.0", text(gift.getWindow().getDecorView(), R.id.giftBalLeft));
        assertEquals("MEERA SHAH", text(gift.getWindow().getDecorView(), R.id.tv_name));
        gift.findViewById(R.id.giftOk).performClick();
        idle();
        assertEquals("Sale Updated", ShadowToast.getTextOfLatestToast());

        try (Connection con = TestHost.serverConnection(); Statement st = con.createStatement()) {
            // The card's LCARDTEMP row is updated in place: BALAMT goes from 1000 to 895, and
            // SALEAMT goes from 0 to 105.
            ResultSet rs = st.executeQuery("select BALAMT, SALEAMT from LCARDTEMP where LCARDID = 9");
            assertTrue(rs.next());
            assertEquals(895, rs.getInt(1));
            assertEquals(105, rs.getInt(2));
            // Each debit adds one LCARDTEMPDET row, which carries the card id, the amount, the
            // balance left and bill 1.
            rs = st.executeQuery("select CNAME, LCARDID, SALEAMT, BALAMT, BILLID from LCARDTEMPDET");
            assertTrue(rs.next());
            assertEquals("Gift Card|9|105|895|1", rs.getString(1) + "|" + rs.getInt(2) + "|" + rs.getInt(3) + "|" + rs.getInt(4) + "|" + rs.getInt(5));
        }
        // The whole 105 is booked as CREDITAMT with CRCUSTOMER set to GIFT CARD, and CASHAMT stays
        // null.
        assertEquals("1|105|105|null|105|GIFT CARD\n", rows("select BILLID, AMT, NETAMT, CASHAMT, CREDITAMT, CRCUSTOMER from S_BILL"));
        // Picks out the text printed since `from` that holds the beer line, then checks the
        // gift-card lines on that slip.
        String printed = printedAfter(from, "BEER                          \t 2");
        assertTrue(printed, printed.contains("Payment Mode : GIFT CARD"));
        assertTrue(printed, printed.contains("GIFT CARD NO : 4000123412341234"));
        assertTrue(printed, printed.contains(" AVAILABLE BALANCE        Rs.895.0\n"));
        // After the card payment, the receipt screen follows the main screen and shows the amount
        // and the pay type.
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        assertEquals("Amount\n105\nPaid by\nGIFT CARD\nEmail receipt\nNew sale\n", TestHost.texts(receipt.findViewById(android.R.id.content)));
    }

    /**
     * A balance of 50 against the 105 bill leaves 50 - 105 = -55, and the OK button is disabled,
     * so the shortfall cannot be confirmed.
     */
    @Test
    @Config(shadows = CardServerSetting.class)
    public void giftCardShortOfTheBillCannotPayIt() throws Exception {
        MainActivity2 main = openShift();
        giftCard(50);
        kitchen(main, MasterData.KITCHEN2_NAME);
        order(main, MasterData.BEER, 2);
        Dialog gift = swipe(main);
        assertEquals("-55.0", text(gift.getWindow().getDecorView(), R.id.giftBalLeft));
        assertFalse(gift.findViewById(R.id.giftOk).isEnabled());
    }

    /**
     * Tea 2 x 20 plus coffee 2 x 30 makes 100. The 10% discount brings it to 90, and 5% tax adds
     * 4.5, giving 94.5, which the split screen shows rounded to 95.
     */
    @Test
    public void discountedBillIsSplitBetweenTwoPayersEachWithAReceipt() throws Exception {
        MainActivity2 main = openShift();
        int from = TestHost.printed().length();
        order(main, MasterData.TEA, 2);
        order(main, MasterData.COFFEE, 2);
        View pay = payTab(main);
        discount(pay, MasterData.DISCOUNT);
        pay.findViewById(R.id.billSplit).performClick();
        BillSplit split = TestHost.follow(main, BillSplit.class).get();
        View screen = split.findViewById(android.R.id.content);
        assertEquals("95.0", text(screen, R.id.totalPayment));
        LinearLayout payers = split.findViewById(R.id.billSplit);
        SplitItemCustomView first = (SplitItemCustomView) payers.getChildAt(0);
        SplitItemCustomView second = (SplitItemCustomView) payers.getChildAt(1);
        // With two payers, each default share is half of the total: 95 / 2 = 47.5.
        assertEquals("47.5", first.getmAmount().getText().toString());
        // Settling with an empty amount is refused, and the payer stays unsettled.
        first.getmAmount().setText("");
        first.getmSettle().performClick();
        assertFalse(first.isSettle());
        // Once the first payer settles 40, the second payer's amount becomes 95 - 40 = 55.
        first.getmAmount().setText("40");
        first.getmSettle().performClick();
        assertEquals("55.0", second.getmAmount().getText().toString());
        // the second payer types more than is left and pays by card: the share is what is left
        second.getPayType().setSelection(2);
        second.getmAmount().setText("500");
        second.getmSettle().performClick();
        // The remaining amount must reach 0 before the save below writes the bill.
        assertEquals("0.0", text(screen, R.id.remainingAmount));
        // Saving from the split screen's menu writes the bill, its lines, the covers row and both
        // split slips.
        shadowOf(split).clickMenuItem(R.id.save);
        idle();

        // 100 less the 10% staff discount, + 5% on what is left: 94.50
        assertEquals("1|100|10|4.5|94.5|95|40|55|0|0|Y\n",
                rows("select BILLID, TOTALAMT, DISAMTF, TAXAMT, AMT, NETAMT, CASHAMT, CARDAMT, CREDITAMT, CHQAMT, CARD from S_BILL"));
        // The discount and tax are spread over the lines. Coffee goes from 60 to 54, with 5% tax
        // of 2.7. Tea goes from 40 to 36, with 1.8 tax. Together these give the bill's 4.5 tax.
        assertEquals("COFFEE|2|60|54|2.7\nTEA|2|40|36|1.8\n",
                rows("select ITEMDESC, QTY, AMOUNT, AMTDIS, TAXAMT from S_BILLDETAIL order by ITEMDESC"));
        assertEquals("1|1\n", rows("select BILLID, PACK from COVERS"));
        // The match requires the cash slip for 40 to be printed before the card slip for 55.
        String printed = printedAfter(from, "TENDERED AMOUNT : 55.0");
        assertTrue(printed, printed.contains("Discount  :     10.0\n\t\t    VAT 5     :      4.5\n"));
        assertTrue(printed, printed.matches("(?s).*SPLIT BILL .*Payment Mode : CASH .*TENDERED AMOUNT : 40\\.0 .*"
                + "SPLIT BILL .*Payment Mode : CARD .*TENDERED AMOUNT : 55\\.0 .*"));
        // The receipt screen is started by the split screen, not by the main screen.
        TestHost.follow(split, EmailReceipt.class);
    }

    /**
     * A paid cash sale comes first, so the no-charge bill takes the next receipt number: RECNO 2,
     * with S_RECNO ending at 2.
     */
    @Test
    public void noChargeBillIsStoredPrintedAndANewSaleStarts() throws Exception {
        MainActivity2 main = openShift();
        // a paid sale first takes token 1
        order(main, MasterData.TEA, 1);
        payTab(main).findViewById(R.id.cashModeCardView).performClick();
        idle();
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        receipt.findViewById(R.id.new_sale).performClick();
        main = TestHost.follow(receipt, MainActivity2.class).get();
        idle();
        int from = TestHost.printed().length();
        order(main, MasterData.TEA, 1);
        order(main, MasterData.COFFEE, 2);
        // Switching kitchen before the beer sends only the beer to the second kitchen.
        kitchen(main, MasterData.KITCHEN2_NAME);
        order(main, MasterData.BEER, 1);
        main.findViewById(R.id.my_orders).performClick();
        idle();
        main.findViewById(R.id.floatingActionButton).performClick();
        ComplimentaryBill bill = TestHost.follow(main, ComplimentaryBill.class).get();
        View screen = bill.findViewById(android.R.id.content);
        type(screen, R.id.remark, "OWNER GUEST");
        // A wrong password is rejected with a toast, and no C bill is written before the correct
        // password below.
        type(screen, R.id.password_edittext, "0000");
        bill.findViewById(R.id.void_button).performClick();
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.password_edittext, MasterData.COMP_PW);
        bill.findViewById(R.id.void_button).performClick();

        // BEER is item id 3 and taxed like the rest
        assertEquals("1|C1|2|OWNER GUEST|130|6.5|130|130|130|0\n",
                rows("select BILLID, BILLNO, RECNO, REASON, TOTALAMT, TAXAMT, AMT, CASHAMT, TAXABLEAMT, NTAXABLEAMT from S_BILLC"));
        // The location is read back from its table, so the expected detail rows do not depend on
        // its value.
        String location = rows("select LOCATION from LOCATION").trim();
        // The line amounts are tea 20, coffee 60 and beer 50, for a total of 130. TAMOUNT adds 5%
        // to each (21, 63, 52.5), and the taxes sum to the bill's 6.5.
        assertEquals("BEER|1|50|52.5|" + location + "\nCOFFEE|2|60|63|" + location + "\nTEA|1|20|21|" + location + "\n",
                rows("select ITEMDESC, QTY, AMOUNT, TAMOUNT, LOCATION from S_BILLDETAILC order by ITEMDESC"));
        // S_BILL still holds only the earlier paid sale, because the no-charge bill goes to
        // S_BILLC alone.
        assertEquals("1|2\n", rows("select (select count(*) from S_BILL), (select RECID from S_RECNO)"));
        String printed = printedAfter(from, "OWNER GUEST");
        assertTrue(printed, printed.contains("BillNo.: C1\tC BILL"));
        assertTrue(printed, printed.contains("COFFEE                2     30.0    60.0\n"));
        assertTrue(printed, printed.contains("Subtotal  :    130.0\n"));

        // After the C bill the main screen returns, and the static order list and the adapter
        // total are empty, ready for a new sale.
        TestHost.follow(bill, MainActivity2.class);
        assertEquals(0, MainActivity2.orderedItem.size());
        assertEquals(0, ItemListAdapter.Tamount);
    }
}
