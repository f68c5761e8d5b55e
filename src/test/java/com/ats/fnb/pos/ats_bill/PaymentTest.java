/*
 * Drives whole payments through the app's screens under Robolectric and checks what each one
 * leaves behind: the rows in the bill, stock, card-slip and loyalty tables, the text sent to the
 * printer, and the receipt screen that follows. Each test starts from openShift, sometimes with
 * one extra SQL line for its masters. It builds an order with order, kitchen and customer, opens
 * the pay tab with payTab and pays by tapping a payment mode. Printed text is read only past an
 * offset taken before paying, and TestHost.follow picks up the activity that a click starts.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Dialog;
import android.view.View;

import com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

import static com.ats.fnb.pos.ats_bill.KotShiftFlow.*;
import static com.ats.fnb.pos.ats_bill.PayFlow.*;
import static com.ats.fnb.pos.ats_bill.TestHost.printedAfter;
import static com.ats.fnb.pos.ats_bill.TestHost.rows;
import static com.ats.fnb.pos.ats_bill.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Paying a bill on the pay tab (PaymentActivity), and the receipt screen after it (EmailReceipt). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * One cash bill that spans two kitchens and has a complimentary item, so tax, FOC rows, stock
     * and one KOT per kitchen are all checked together.
     */
    @Test
    public void cashPaymentWritesTheBillPrintsAndOpensTheReceipt() throws Exception {
        MainActivity2 main = openShift();
        // Offset into everything printed so far, so that printedAfter ignores anything printed
        // before this order.
        int from = TestHost.printed().length();
        order(main, MasterData.TEA, 2);
        order(main, MasterData.COFFEE, 1);
        // BEER is reached only after switching to the second kitchen's items.
        kitchen(main, MasterData.KITCHEN2_NAME);
        order(main, MasterData.BEER, 1);
        // COFFEE on the house: its row on the orders tab, the complimentary switch and its password
        main.findViewById(R.id.my_orders).performClick();
        idle();
        row(main.findViewById(R.id.order_item_recyclerView), MasterData.COFFEE).performClick();
        ModifierActivity modifier = TestHost.follow(main, ModifierActivity.class).get();
        modifier.findViewById(R.id.complimentary_item).performClick();
        // The complimentary switch asks for a password in a dialog; OK on that dialog comes before
        // Save on the modifier screen.
        Dialog password = dialog();
        type(password, R.id.password_edittext, MasterData.COMPITEM_PW);
        password.findViewById(R.id.ok).performClick();
        modifier.findViewById(R.id.btnSaveModifier).performClick();

        View pay = payTab(main);
        // 95 is 94.50 rounded: TEA 2 x 20 + BEER 50 = 90, 5% tax is 4.50, and COFFEE now counts 0.
        assertEquals("Amount :95", text(pay, R.id.total_amount));
        // The balance follows each typed tender: 100 gives 5 and 95 gives 0. Then 100 is typed
        // again so that the receipt shows change.
        type(pay, R.id.TendAmount, "100");
        assertEquals("5", text(pay, R.id.balanceAmount));
        type(pay, R.id.TendAmount, "95");
        assertEquals("0", text(pay, R.id.balanceAmount));
        type(pay, R.id.TendAmount, "100");
        pay.findViewById(R.id.cashModeCardView).performClick();
        idle();

        // TEA 2 x 20 + BEER 50 (item id 3, taxed like the rest) + 5% = 94.50, paid 95 in cash
        assertEquals("1|1|90|4.5|94.5|95|95|null|90|0\n",
                rows("select BILLID, RECNO, TOTALAMT, TAXAMT, AMT, NETAMT, CASHAMT, CARDAMT, TAXABLEAMT, NTAXABLEAMT from S_BILL"));
        // The free COFFEE still gets a bill line, with amount and tax 0.
        assertEquals("BEER|1|50|2.5\nCOFFEE|1|0|0\nTEA|2|40|2\n",
                rows("select ITEMDESC, QTY, AMOUNT, TAXAMT from S_BILLDETAIL where BILLID = 1 order by ITEMDESC"));
        assertEquals("COFFEE|1|0|Y\n", rows("select ITEMDESC, QTY, AMOUNT, FOC from FOC where BILLID = 1"));
        assertEquals("1|1\n", rows("select BILLID, PACK from COVERS"));
        // Every item starts with 100 in stock: TEA (id 1) sold 2 leaves 98, and the free COFFEE
        // (id 2) is still counted as sold.
        assertEquals("1|2|98\n2|1|99\n3|1|99\n", rows("select ITEMID, SALEQTY, BALQTY from ITEMSTOCK order by ITEMID"));
        assertEquals("BEER|1|50\nCOFFEE|1|0\nTEA|2|40\n", rows("select ITEMDESC, QTY, AMT from S_KOTDETAIL order by ITEMDESC"));
        // counters: bill 1, three bill lines, token 1, one KOT for each kitchen
        assertEquals("1|3|1|2\n", rows("select (select BILLID from BILLNO), (select BILLDETID from BILLDETNO), (select RECID from S_RECNO), (select KOTNO from KOTNO)"));

        String printed = printedAfter(from, "BEER                          \t 1");
        // The leading # marks the complimentary line; the footer checked below explains it.
        assertTrue(printed, printed.contains("#COFFEE               1      0.0       0\n"));
        assertTrue(printed, printed.contains("TEA                   2     20.0    40.0\n"));
        assertTrue(printed, printed.contains("BEER                  1     50.0    50.0\n"));
        assertTrue(printed, printed.contains("Total     :     95.0\n"));
        assertTrue(printed, printed.contains("# Items are Complimentary"));
        assertTrue(printed, printed.contains("Payment Mode : CASH"));
        assertTrue(printed, printed.contains("TENDERED AMOUNT : 100"));
        // Change is the 100 tendered minus the rounded 95.
        assertTrue(printed, printed.contains("CHANGE : 5 "));
        // the kitchen tickets, each with its own number
        assertTrue(printed, printed.matches("(?s).*KOTNo\\. : 1 .*\nKITCHEN\n.*TEA                           \t 2 .*"));
        assertTrue(printed, printed.matches("(?s).*KOTNo\\. : 2 .*\nBAR\n.*BEER                          \t 1 .*"));

        // The receipt screen repeats the rounded amount, the mode, the tender and the change.
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        assertEquals("Amount\n95\nPaid by\nCASH\nTendered\n100\nChange\n5\nEmail receipt\nNew sale\n",
                TestHost.texts(receipt.findViewById(android.R.id.content)));
    }

    /**
     * TEA 3 x 20 = 60, plus 5% = 63. A card payment writes one S_CC slip, and its receipt has no
     * tendered or change lines.
     */
    @Test
    public void cardWritesTheCardSlipAndCreditNamesTheCustomer() throws Exception {
        MainActivity2 main = openShift();
        order(main, MasterData.TEA, 3);
        tap(payTab(main).findViewById(R.id.payment_rv), "CARD");
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        assertEquals("Amount\n63\nPaid by\nCARD\nEmail receipt\nNew sale\n", TestHost.texts(receipt.findViewById(android.R.id.content)));
        assertEquals("1|1|63|CARD|0\n", rows("select CCID, BILLID, BILLAMOUNT, CARDTYPE, TIPAMT from S_CC"));

        receipt.findViewById(R.id.new_sale).performClick();
        // New sale finishes the receipt and starts a fresh main screen, which is used for the
        // second bill.
        main = TestHost.follow(receipt, MainActivity2.class).get();
        idle();
        order(main, MasterData.COFFEE, 1);
        tap(payTab(main).findViewById(R.id.payment_rv), "CREDIT");
        // Bill 2 is COFFEE 30 + 1.50 = 31.50, shown as 32. Credit fills CREDITAMT and CRCUSTOMER
        // with CARD N, and writes no card slip.
        assertEquals("1|63|null|63|null|null|Y\n2|32|null|null|32|CREDIT|N\n",
                rows("select BILLID, NETAMT, CASHAMT, CARDAMT, CREDITAMT, CRCUSTOMER, CARD from S_BILL"));
        assertEquals("1\n", rows("select count(*) from S_CC"));
    }

    @Test
    public void presetDiscountNeedsItsPasswordAndManualDiscountIsCapped() throws Exception {
        // an open discount (neither rate nor amount) lets the cashier type one; the office adds it
        MainActivity2 main = openShift("insert into DISCOUNT (DISID, DISNAME, PER, AMT) values (2, 'OPEN', 0, 0)");
        // TEA 5 x 20 = 100, plus 5% = 105.
        order(main, MasterData.TEA, 5);
        View pay = payTab(main);
        tap(pay.findViewById(R.id.discount_rv), MasterData.DISCOUNT);
        Dialog password = dialog();
        // A wrong password only raises a toast and leaves the total as it was. The dialog stays
        // open, so the right password is typed into the same dialog.
        type(password, R.id.password_edittext, "0000");
        password.findViewById(R.id.void_button).performClick();
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        assertEquals("Amount :105", text(pay, R.id.total_amount));
        type(password, R.id.password_edittext, MasterData.DISC_PW);
        password.findViewById(R.id.void_button).performClick();
        // The preset discount takes 10 off 100; tax on 90 is 4.50, so 94.50 shows as 95.
        assertEquals("Discount : 10.0", text(pay, R.id.discount_amount_tv));
        assertEquals("Amount :95", text(pay, R.id.total_amount));

        // Choosing OPEN enables the manual fields; 60% is refused because it is above the 50% cap.
        discount(pay, "OPEN");
        type(pay, R.id.discount_percentage, "60");
        pay.findViewById(R.id.discount_button).performClick();
        assertEquals("Max. Discount  Allowed is 50%", ShadowToast.getTextOfLatestToast());
        // An amount of 20 is within the cap and replaces the preset 10: 100 − 20 = 80, tax is 4,
        // total is 84.
        type(pay, R.id.discount_amount, "20");
        pay.findViewById(R.id.discount_button).performClick();
        assertEquals("Discount : 20.0", text(pay, R.id.discount_amount_tv));
        assertEquals("Amount :84", text(pay, R.id.total_amount));

        int from = TestHost.printed().length();
        pay.findViewById(R.id.cashModeCardView).performClick();
        idle();
        // The manual amount is also stored as a rate (DISPERF 20), which here equals the amount
        // because the subtotal is 100.
        assertEquals("1|20|20|100|4|84|84|84\n", rows("select BILLID, DISPERF, DISAMTF, TOTALAMT, TAXAMT, AMT, NETAMT, CASHAMT from S_BILL"));
        String printed = printedAfter(from, "Total");
        assertTrue(printed, printed.contains("Discount  :     20.0\n\t\t    VAT 5     :      4.0\n"));
    }

    @Test
    public void loyaltyPointsAreEarnedThenRedeemed() throws Exception {
        MainActivity2 main = openShift();
        customer(main, "JOHN", MasterData.CUSTOMER);
        kitchen(main, MasterData.KITCHEN2_NAME);
        order(main, MasterData.BEER, 4);
        payTab(main).findViewById(R.id.cashModeCardView).performClick();
        idle();
        // The customer's AID in MASTER is the LGROUPID of their loyalty row.
        String aid = rows("select AID from MASTER where ACCOUNT = '" + MasterData.CUSTOMER + "'").trim();
        // 212 at one point a 100: 2 points
        assertEquals(aid + "|2|2|0\n", rows("select LGROUPID, ADDAMT, BALAMT, SALEAMT from LCARDTRANS"));

        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        receipt.findViewById(R.id.new_sale).performClick();
        main = TestHost.follow(receipt, MainActivity2.class).get();
        idle();
        int from = TestHost.printed().length();
        customer(main, "JOHN", MasterData.CUSTOMER);
        order(main, MasterData.COFFEE, 2);
        View pay = payTab(main);
        // The pay tab shows the 2 points that the first bill earned.
        assertEquals("Points : 2", text(pay, R.id.reward));
        pay.findViewById(R.id.redeem).performClick();
        Dialog redeem = dialog();
        // The redeem dialog opens already filled with the whole balance.
        assertEquals("2", text(redeem.findViewById(R.id.redeem_et).getRootView(), R.id.redeem_et));
        redeem.findViewById(R.id.ok).performClick();
        assertEquals("Discount : 2.0", text(pay, R.id.discount_amount_tv));
        // 2 points take 2 off COFFEE 2 x 30 = 60, which leaves 58. Tax of 2.90 gives 60.90, shown
        // as 61.
        assertEquals("Amount :61", text(pay, R.id.total_amount));
        pay.findViewById(R.id.cashModeCardView).performClick();
        idle();

        assertEquals("2|" + aid + "|2|Reward Discount|60|60.9|61\n",
                rows("select BILLID, AID, DISAMTF, REASON, TOTALAMT, AMT, CASHAMT from S_BILL where BILLID = 2"));
        // The query still returns one row for the customer: BALAMT drops to 0, SALEAMT records the
        // 2 redeemed, and ADDAMT stays 2.
        assertEquals(aid + "|2|0|2\n", rows("select LGROUPID, ADDAMT, BALAMT, SALEAMT from LCARDTRANS"));
        String printed = printedAfter(from, "Point Balance");
        assertTrue(printed, printed.contains("Reward Discount   :      2.0\n"));
        assertTrue(printed, printed.contains("Point Opening Balance :  2\n      Point Redeemed        :  2\n"
                + "      Point Earned          :  0\n      Point Balance         :  0\n"));
    }

    @Test
    public void receiptIsEMailedToAValidAddressThenANewSaleStarts() throws Exception {
        MainActivity2 main = openShift();
        order(main, MasterData.TEA, 1);
        payTab(main).findViewById(R.id.cashModeCardView).performClick();
        idle();
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        receipt.findViewById(R.id.send_email_button).performClick();
        Dialog address = dialog();
        // guest@shop is refused with a toast, and the dialog stays open for a second try.
        type(address, R.id.emailaddress, "guest@shop");
        address.findViewById(R.id.submit).performClick();
        assertEquals("Enter a Valid Email Id", ShadowToast.getTextOfLatestToast());
        type(address, R.id.emailaddress, "guest@example.online");
        address.findViewById(R.id.submit).performClick();
        assertEquals("Email Receipt Sent", ShadowToast.getTextOfLatestToast());

        // Waits up to ten seconds for one message to reach the test mail server.
        assertTrue(TestHost.mail.waitForIncomingEmail(10000, 1));
        MimeMessage mail = TestHost.mail.getReceivedMessages()[0];
        assertEquals(MasterData.HOTEL + " Sale Receipt", mail.getSubject().trim());
        assertEquals("guest@example.online", mail.getAllRecipients()[0].toString());
        String body = mail.getContent().toString();
        // Tendered 21 is TEA 20 plus 5%.
        assertTrue(body, body.contains("TEA") && body.contains("Payment Mode : CASH") && body.contains("TENDERED AMOUNT : 21"));

        // After the mail is sent, the receipt starts a new main screen. The static order list and
        // total checked below must then be empty.
        MainActivity2 next = TestHost.follow(receipt, MainActivity2.class).get();
        idle();
        assertEquals(0, MainActivity2.orderedItem.size());
        assertEquals(0, ItemListAdapter.Tamount);
        assertEquals("Amount : 0", text(next.findViewById(android.R.id.content), R.id.Waiter_name));
    }

    @Test
    public void itemsTakenBackToNoneAreLeftOffTheBill() throws Exception {
        MainActivity2 main = openShift();
        View tea = row(main.findViewById(R.id.item_recyclerview), MasterData.TEA);
        View coffee = row(main.findViewById(R.id.item_recyclerview), MasterData.COFFEE);
        // Each row goes up to 1 and back down to 0, and such lines must stay off the bill.
        tea.findViewById(R.id.quantity_inc).performClick();
        coffee.findViewById(R.id.quantity_inc).performClick();
        tea.findViewById(R.id.quantity_dec).performClick();
        coffee.findViewById(R.id.quantity_dec).performClick();
        kitchen(main, MasterData.KITCHEN2_NAME);
        order(main, MasterData.BEER, 2);
        View pay = payTab(main);
        // each BEER alone is 52.50, rounded to 53 on the order screen; the bill is 105
        assertEquals("Amount :105", text(pay, R.id.total_amount));
        type(pay, R.id.TendAmount, "110");
        // 110 tendered − 105 = 5.
        assertEquals("5", text(pay, R.id.balanceAmount));
        int from = TestHost.printed().length();
        pay.findViewById(R.id.cashModeCardView).performClick();
        idle();
        // Only BEER is billed: 2 x 50, taxed on the total, not per rounded item.
        assertEquals("BEER|2|100\n", rows("select ITEMDESC, QTY, AMOUNT from S_BILLDETAIL"));
        assertEquals("100|5|105|105\n", rows("select TOTALAMT, TAXAMT, AMT, CASHAMT from S_BILL"));
        String printed = printedAfter(from, "CHANGE");
        assertTrue(printed, printed.contains("Total     :    105.0\n") && printed.contains("CHANGE : 5 "));
        EmailReceipt receipt = TestHost.follow(main, EmailReceipt.class).get();
        assertEquals("Amount\n105\nPaid by\nCASH\nTendered\n110\nChange\n5\nEmail receipt\nNew sale\n",
                TestHost.texts(receipt.findViewById(android.R.id.content)));
    }

    @Test
    public void aRefusedDiscountLeavesTheOneGivenBefore() throws Exception {
        MainActivity2 main = openShift("insert into DISCOUNT (DISID, DISNAME, PER, AMT) values (2, 'OPEN', 0, 0)");
        order(main, MasterData.TEA, 5);
        View pay = payTab(main);
        discount(pay, MasterData.DISCOUNT);
        discount(pay, "OPEN");
        // An amount of 60 is more than half of 100, so it is refused and the preset 10 stays.
        type(pay, R.id.discount_amount, "60");
        pay.findViewById(R.id.discount_button).performClick();
        assertEquals("Max. Discount  Allowed is 50%", ShadowToast.getTextOfLatestToast());
        assertEquals("Discount : 10.0", text(pay, R.id.discount_amount_tv));
        assertEquals("Amount :95", text(pay, R.id.total_amount));

        int from = TestHost.printed().length();
        pay.findViewById(R.id.cashModeCardView).performClick();
        idle();
        // The bill keeps the preset's 10%: tax on 90 is 4.50, giving 94.50, with a net of 95.
        assertEquals("10|10|4.5|94.5|95\n", rows("select DISPERF, DISAMTF, TAXAMT, AMT, NETAMT from S_BILL"));
        // The single TEA line carries the discounted amount, 90, and its tax.
        assertEquals("90|4.5\n", rows("select AMTDIS, TAXAMT from S_BILLDETAIL"));
        String printed = printedAfter(from, "Total");
        assertTrue(printed, printed.contains("Discount  :     10.0\n\t\t    VAT 5     :      4.5\n"));
    }

    @Test
    public void aCustomerBillWithNoPointsRateEarnsNoPoints() throws Exception {
        // With ACTAMT at 0, the bill still writes an LCARDTRANS row but adds nothing.
        MainActivity2 main = openShift("update LCARDTEMP set ACTAMT = 0");
        customer(main, "JOHN", MasterData.CUSTOMER);
        order(main, MasterData.TEA, 1);
        payTab(main).findViewById(R.id.cashModeCardView).performClick();
        idle();
        assertEquals("0|0\n", rows("select ADDAMT, BALAMT from LCARDTRANS"));
        TestHost.follow(main, EmailReceipt.class);
    }
}
