/*
 * Runs the checkout screen for an order: it loads discounts, payment types and sale types from the
 * local SQLite store or, when online, over JDBC, recalculates the payable total as discounts or
 * loyalty points are applied, and settles the bill by cash, another payment type, gift card or
 * split. Settling writes bill, line, cover, kitchen-order, stock and loyalty rows, then prints a
 * text receipt over Wi-Fi and hands an HTML copy to an email screen. The order is the static
 * MainActivity2.orderedItem list and its total is ItemListAdapter.Tamount. Discount fields must be
 * set before payment(), which must precede restPayment().
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter;
import com.ats.fnb.pos.ats_bill.Adapter.PaymentAdapter;
import com.ats.fnb.pos.ats_bill.Model.Discount;
import com.ats.fnb.pos.ats_bill.Model.Payment;
import com.ats.fnb.pos.ats_bill.Model.TaxModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Created through newInstance() and hosted by an activity that onCreateView and payment() cast to
 * MainActivity2 and AppCompatActivity; most state lives in instance fields that onCreateView fills
 * and that the click handlers and settlement methods then read and overwrite in sequence.
 */
public class PaymentActivity extends Fragment {
    /**
     * Token number for the day, taken from S_RECNO by selectRecId in payment() or saveSplit(); it
     * is written to RECNO, printed as Token No, and stored back by updateRECId once every line
     * item has been saved.
     */
    int RecId;

    /**
     * Running addamt value read from the customer's existing lcardtrans row in redeem_System;
     * updateLCardTrans adds this bill's earned points to it.
     */
    float addamt;
    /**
     * Cover count typed by the cashier; it is parsed with Integer.parseInt for the covers row, the
     * bill split extras and the receipt, so it must hold a whole number.
     */
    EditText persons;

    CardView bill_split_card;
    Button billSplit;
    /**
     * Child view found under the most recent intercepted touch; all three RecyclerView listeners
     * overwrite it, and the discount dialog's OK handler reads it when pressed.
     */
    View ChildView = null;
    /**
     * Subtotal of item amounts before any discount; the initializer copies static totamt, but
     * onCreateView replaces it through zeroDiscount and each discount path recomputes it.
     */
    private double temptotamt = totamt;
    /**
     * Tax summed over discounted item amounts and rounded to two places; it feeds TAXAMT and the
     * bill total in payment().
     */
    private double temptaxamt = taxamt;
    /**
     * Next kitchen-order number, first peeked by getKotNo and later advanced and stored by
     * updatekotno once per printed ticket; -1 when the KOTNO table has no row or the read fails.
     */
    private int kotno = -1;
    /**
     * The three adapters share PaymentAdapter and differ only in the tag string and the name list
     * they are given.
     */
    private PaymentAdapter discountAdapter;
    private PaymentAdapter paymentAdapter;
    private PaymentAdapter saleTypeAdapter;

    private Button discountButton;

    private RecyclerView discountRecyclerView;
    private RecyclerView paymentRecyclerView;
    private RecyclerView saleTypeRecyclerView;

    private LinearLayoutManager discountLayout;
    private LinearLayoutManager paymentLayout;
    private LinearLayoutManager saleTypeLayout;

    /**
     * Manual discount inputs; the focus and click listeners clear the other field so savediscount
     * normally sees only one, and if both hold text the percentage branch wins.
     */
    private EditText discountAmount;
    private EditText discountPercentage;
    private TextView totalAmountTextView;
    /**
     * Shows the change due, tendered minus Tamount and never below zero; cash receipts print this
     * text and a CARD payment stores it as tipamt.
     */
    private TextView BalaceAmountTextView;
    /**
     * Static, so these refer to the views created by the most recent onCreateView of this
     * fragment.
     */
    public static TextView SaleTypeTextView;
    public static TextView DiscountAmountTextView;
    private TextView CashPaymentModeTextView;
    private View rootView;
    /**
     * Bill date in MM/dd/yyyy form, set in onCreateView and written to BILLDT, RECDT and the
     * kitchen rows; selectRecId compares today's date in the same format.
     */
    public static String BillDT;
    /**
     * Creation stamp in MM/dd/yyyy hh:mm:ss a form, fixed when the view is created, so every row
     * written by this screen carries the same value.
     */
    public static String createdon;
    /**
     * Bill id, one more than the stored BILLNO counter, also used as the bill number; restPayment
     * stores it back as the new counter value.
     */
    int Billid;
    /**
     * Next line-item id from the BILLDETNO counter; restPayment stores each used id and reads the
     * next one before the following item.
     */
    int BillDetId;
    CardView redeem_card;
    TextView redeem_bal, redeem_bal_left;
    Button redeem, redeem_refresh, redeem_ok, redeem_cancle;
    TextWatcher redeemWatcher;
    TextWatcher giftCardWatcher;
    public String printDate;
    int discountPosition = -1;
    public static double totamt;
    public static double taxamt;
    private static DecimalFormat df2 = new DecimalFormat(".##");
    EditText tendAmount;
    /**
     * Non-taxable total: amounts of items whose tax id is 3 are added here each time a settlement
     * path runs, before payment() reads it.
     */
    double ntaxable = 0.0;
    /**
     * Taxable total: the other items' amounts are added, then the discount amount disamtf is
     * subtracted, before payment() adds tax to form amt.
     */
    double taxable = 0.0;
    String location = null;
    String shortname = null;
    int locationid = -1;
    /**
     * Index into saleType of the chosen sale type; it defaults to the first row and is printed on
     * receipts and kitchen tickets.
     */
    int saleTypePosition = 0;
    /**
     * Plain-text receipt built in stages: header lines from getBillHeader, item lines from
     * insertBillDetails, totals and footer from restPayment, then sent whole to printBill.
     */
    String printBill = "";
    /**
     * Kitchen-ticket prefix; restPayment appends the number and time, and each ticket later
     * replaces the first run of digits with a freshly advanced number.
     */
    String printKot = "KOTNo. : ";
    /**
     * First bill header line; sendIntent appends " Sale Receipt " to it for the email header.
     */
    String header = null;
    String s_cardNo;
    int[] deletedBy = new int[11];
    /**
     * One buffer per kitchen section, filled by insertBillDetails and printed by restPayment, each
     * under its own advanced KOT number.
     */
    ArrayList<StringBuilder> kot = new ArrayList<>();
    /**
     * Kitchen group value of the previous item; an item with a different value starts a new kot
     * buffer, and the initial -1 makes the first item always open one.
     */
    public int lastDeletedBy = -1;
    /**
     * Index of the kot buffer being filled; -1 before the first, so the first increment makes it
     * 0.
     */
    public int totalKot = -1;
    String time = null;
    /**
     * Most points the redeem field accepts: the full balance, or fewer when their money value
     * would exceed Tamount.
     */
    int valid_redeem;
    /**
     * Difference between the rounded and the exact bill total, e.g. 473 - 472.5 = 0.5; stored as
     * ROUNDOFF and printed.
     */
    double roundoff;
    List<Discount> discount;
    List<Payment> payment;
    List<String> disname;
    List<String> paytype;
    List<String> saleType;
    String query;
    String payName;
    int paymentPosition;
    TextView cust_name, cust_phone, cust_reward;
    LinearLayout customer_info;
    long cardNumber;
    /**
     * Loyalty card row id in lcardtrans for the chosen customer, taken from the existing row or
     * newly allocated by insertInLcardTrans.
     */
    int lcardid = 0;
    TextView redeem_cus_name, redeem_cus_mail, redeem_phone;
    /**
     * Points redeemed on this bill, points left after redemption, and the balance before
     * redemption; setUpRedeemSystem and its OK button set them.
     */
    int red_point = 0, red_point_bal = 0, red_point_total = 0;
    Dialog redeem_dialog;
    EditText redeem_et;
    /**
     * Opening point balance and points earned on this bill, filled by the loyalty writers and
     * printed by appendRedeemDiscountInPrint.
     */
    int mpBal = 0;
    int meBal = 0;
    private int kotid;

    /**
     * Set when any saved item is complimentary, which adds a closing note under the totals on both
     * receipts.
     */
    boolean anyItemComplimentary = false;
    TextView giftCardBalance, giftBalanceLeft;
    /**
     * Gift card balance as last read by checkLCardTemp; the gift print shows it and the balance
     * minus Tamount.
     */
    float giftBalance;
    CardConnection cardConnection;

    EditText cardNo;
    boolean hasCardReadBegin = false;
    CardView giftDetailCard;

    Button giftOk, giftCancle, giftCard;
    /**
     * True once a card lookup has been scheduled, so further keystrokes only update cardString;
     * giftRefresh clears it.
     */
    boolean cardFetchEnable = false;
    float cardBalance = 0;
    float cardBalanceLeft = 0;
    Dialog giftDialog;
    TextView tv_name, tv_email, tv_phone, tv_detail1, tv_detail2;
    ImageView image;
    ImageView giftRefreshBtn;
    /**
     * Card number text shared by the watcher, the delayed lookup and the background tasks.
     */
    String cardString;
    /**
     * HTML copy of the receipt, started with styles by setHtmlPrintBillMetaData and extended
     * alongside printBill; sendIntent passes it as the email body.
     */
    String htmlPrintBill;
    TextView giftAmount;
    CardView discountHolder;


    /**
     * JDBC connection to the card server, opened in proceedToPayWithCard and used by every gift
     * card AsyncTask.
     */
    Connection conn;
    NfcAdapter mAdapter;

    /**
     * Gift card section of the text receipt, of the HTML receipt, and the holder's email, filled
     * by saveButtonProcedure and loadMember; restPayment adds the print sections only for gift
     * card payments.
     */
    String giftPrint = "";
    String giftHtmlPrint = "";
    String giftMail = "";

    /**
     * Cover count read from persons when the bill is settled and printed as PERSON.
     */
    int person_count = 1;
    /**
     * Printer address from getIp, used by printBill for every receipt and kitchen ticket.
     */
    String ipAddress;
    String ip;


    /**
     * Builds the screen and its state. Order matters: the HTML prelude must exist before
     * getBillHeader appends to it, the cash views must be found before getPayment writes to them,
     * and the dates are fixed here once for the whole bill.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        setHtmlPrintBillMetaData();

        rootView = inflater.inflate(R.layout.activity_payment, container, false);


        // Drops items whose quantity is "0"; the index steps back after a removal so the element
        // that slides into that place is checked too, e.g. quantities [2,0,0,1] leave [2,1].
        int i = 0;
        while (i < MainActivity2.orderedItem.size()) {
            if (MainActivity2.orderedItem.get(i).getQuantity().equals("0")) {
                MainActivity2.orderedItem.remove(i--);
            }
            ++i;
        }
        // Computes the undiscounted subtotal and tax and sets Tamount from them before any amount
        // is shown.
        zeroDiscount();
        // Rebuilds the list through a HashSet, so items equal under their own equals and hashCode
        // collapse to one; the set loses the order, which the sort then restores.
        Set itemOrderedSet = new HashSet<>();
        itemOrderedSet.addAll(MainActivity2.orderedItem);
        MainActivity2.orderedItem.clear();
        MainActivity2.orderedItem.addAll(itemOrderedSet);
        Collections.sort(MainActivity2.orderedItem, new CustomComparator());

        discountRecyclerView = rootView.findViewById(R.id.discount_rv);
        paymentRecyclerView = rootView.findViewById(R.id.payment_rv);
        saleTypeRecyclerView = rootView.findViewById(R.id.sale_type);
        persons = rootView.findViewById(R.id.person);
        redeem = rootView.findViewById(R.id.redeem);
        redeem_card = rootView.findViewById(R.id.redeem_card);
        bill_split_card = rootView.findViewById(R.id.billSplit_holder);

        discountAmount = rootView.findViewById(R.id.discount_amount);
        discountPercentage = rootView.findViewById(R.id.discount_percentage);
        discountButton = rootView.findViewById(R.id.discount_button);
        totalAmountTextView = rootView.findViewById(R.id.total_amount);
        SaleTypeTextView = rootView.findViewById(R.id.sale_type_tv);
        DiscountAmountTextView = rootView.findViewById(R.id.discount_amount_tv);
        discountHolder = rootView.findViewById(R.id.discount_holder);


        // Focusing either discount field empties the other, so only one kind of manual discount is
        // normally entered.
        discountPercentage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    discountAmount.setText("");
                }
            }
        });

        discountAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    discountPercentage.setText("");
                }
            }
        });


        tendAmount = rootView.findViewById(R.id.TendAmount);
        BalaceAmountTextView = rootView.findViewById(R.id.balanceAmount);
        CashPaymentModeTextView = rootView.findViewById(R.id.cashModeView);
        cashCardView = rootView.findViewById(R.id.cashModeCardView);
        billSplit = rootView.findViewById(R.id.billSplit);
        giftCard = rootView.findViewById(R.id.giftCard);

        // Tender starts equal to the bill total, so the change shown starts at 0.
        tendAmount.setText(ItemListAdapter.Tamount + "");
        BalaceAmountTextView.setText("0");
        ipAddress = getIp();

        // Only reads the next number; nothing is stored until updatekotno runs for each printed
        // ticket.
        kotno = getKotNo();
        // Appends the header lines to both receipts, so printBill and htmlPrintBill already hold
        // them when settlement starts.
        getBillHeader();


        // These also fill disname and paytype for the adapters; each name list's index matches the
        // object list's index and the adapter position.
        discount = getDiscount();
        payment = getPayment();
        saleType = getSaleType();

        totalAmountTextView.setText("Amount :" + "" + ItemListAdapter.Tamount);
        // Shows the first sale type, so the SALETYPE table needs at least one row.
        SaleTypeTextView.setText(saleType.get(saleTypePosition));
        // The same instant is formatted four ways: bill date MM/dd/yyyy, printed date dd/MM/yyyy,
        // time hh:mm a, and the full creation stamp.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        dateFormat.setLenient(false);

        Date date = new Date();
        BillDT = dateFormat.format(date);
        printDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
        dateFormat = new SimpleDateFormat("hh:mm a");
        dateFormat.setLenient(false);
        time = dateFormat.format(date);
        dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        dateFormat.setLenient(false);
        createdon = dateFormat.format(date);





        // The adapters show the name lists built by getDiscount, getPayment and getSaleType; the
        // touch listeners below index the parallel object lists with the same positions.
        discountAdapter = new PaymentAdapter(getContext(), "Discount", disname, null);
        paymentAdapter = new PaymentAdapter(getContext(), "PaymentActivity", paytype, null);
        saleTypeAdapter = new PaymentAdapter(getContext(), "SaleType", saleType, null);

        discountLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        saleTypeLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        paymentLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        discountRecyclerView.setLayoutManager(discountLayout);
        paymentRecyclerView.setLayoutManager(paymentLayout);
        saleTypeRecyclerView.setLayoutManager(saleTypeLayout);

        paymentRecyclerView.setAdapter(paymentAdapter);
        discountRecyclerView.setAdapter(discountAdapter);
        saleTypeRecyclerView.setAdapter(saleTypeAdapter);

        // The redeem dialog is built here, wired by setUPRedeemDialog and setUpRedeemSystem, and
        // given its layout only after that wiring, at the end of this method.
        redeem_dialog = new Dialog(getContext());
        View redeem_view = LayoutInflater.from(getContext()).inflate(R.layout.redeem_dialog, null);

        redeem_cus_name = redeem_view.findViewById(R.id.customer_name);
        redeem_phone = redeem_view.findViewById(R.id.customer_phone);
        redeem_cus_mail = redeem_view.findViewById(R.id.customer_mail);
        redeem_bal = redeem_view.findViewById(R.id.reward_balance);
        redeem_bal_left = redeem_view.findViewById(R.id.reward_balance_left);
        redeem_et = redeem_view.findViewById(R.id.redeem_et);
        redeem_refresh = redeem_view.findViewById(R.id.refresh);
        redeem_cancle = redeem_view.findViewById(R.id.cancle);
        redeem_ok = redeem_view.findViewById(R.id.ok);
        redeem_dialog.setCancelable(false);


        // Settles the whole bill as cash: each item's amount goes to the taxable or non-taxable
        // total, the discount comes off the taxable part, payment() inserts the bill, and
        // restPayment(res, -1) records the lines and prints with mode CASH.
        cashCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                    // Checked again for each item; a tender below the total stops the sale before
                    // anything is written, while an empty order skips the check.
                    if (checkTendAmount() == false)
                        return;
                    Float amt = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
                    if (MainActivity2.orderedItem.get(i).getTaxid() == 3) {
                        ntaxable += amt;
                    } else {
                        taxable += amt;
                    }
                }
                taxable = taxable - disamtf;
                long res = payment("CASH", null);
                restPayment(res, -1);
            }
        });

        ////CASH PAYMENT

        tendAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps the change label in step with the tender: change = tendered - Tamount,
                // never below 0, e.g. 500 tendered on 473 shows 27. Empty text leaves the label as
                // is, and the text is parsed as a whole number.
                if (s.length() == 0)
                    return;
                int change = Integer.parseInt(s.toString()) - ItemListAdapter.Tamount;
                BalaceAmountTextView.setText("" + Math.max(change, 0));
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // A single tap on a sale type row selects it; returning false leaves scrolling to the
        // list.
        saleTypeRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                ChildView = rv.findChildViewUnder(e.getX(), e.getY());
                // onSingleTapUp answers true only for a tap, so drags never change the selection.
                if (ChildView != null && gestureDetector.onTouchEvent(e)) {
                    saleTypePosition = rv.getChildAdapterPosition(ChildView);
                    SaleTypeTextView.setText(saleType.get(saleTypePosition));
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Tapping a preset discount asks for the discount password and a remark before the preset
        // is applied.
        discountRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(@NonNull final RecyclerView rv, @NonNull MotionEvent e) {
                ChildView = rv.findChildViewUnder(e.getX(), e.getY());
                if (ChildView != null && gestureDetector.onTouchEvent(e)) {
                    final Dialog customDialog = new Dialog(getContext());
                    customDialog.setContentView(R.layout.activity_refund_layout);
                    customDialog.findViewById(R.id.bill).setVisibility(View.GONE);
                    customDialog.show();

                    Button button = customDialog.findViewById(R.id.void_button);
                    button.setText("Ok");
                    Button cancel = customDialog.findViewById(R.id.cancel);


                    final EditText remarksEditText = customDialog.findViewById(R.id.remark);
                    final EditText passwordEditText = customDialog.findViewById(R.id.password_edittext);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String reason = remarksEditText.getText().toString();

                            // Only the password held in LoginActivity.discBill unlocks the
                            // discount; a wrong one clears the field and hides the keyboard,
                            // leaving the bill unchanged.
                            if (!passwordEditText.getText().toString().equals(LoginActivity.discBill)) {

                                Toast.makeText(getContext(), "Invalid Password", Toast.LENGTH_SHORT).show();
                                passwordEditText.setText("");
                                RefundActivity.hideSoftKeyboard(getActivity(), v);
                            } else {


                                // A percentage preset is used as it is; an amount preset is turned
                                // into a percentage of the undiscounted subtotal in the branch
                                // below.
                                discountPosition = rv.getChildAdapterPosition(ChildView);
                                per = discount.get(discountPosition).getPer();
                                float damt = discount.get(discountPosition).getAmt();

                                // Manual entry is hidden once a preset applies and comes back only
                                // when the preset has neither a percentage nor an amount.
                                discountAmount.setVisibility(View.GONE);
                                discountHolder.setVisibility(View.GONE);
                                discountPercentage.setVisibility(View.GONE);
                                discountButton.setVisibility(View.GONE);

                                double sum = 0.00;
                                // Worked example: items 200 and 300 at 5% tax with 10% off give
                                // 180 + 9 and 270 + 13.5, so sum 472.5, temptotamt 500, temptaxamt
                                // 22.5, disamtf 50, and the total becomes 473.
                                if (per > 0.00) {
                                    temptotamt = 0.00;
                                    temptaxamt = 0.00;
                                    disperf = per;
                                    for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                                        // Stops at the first zero quantity rather than skipping
                                        // it; onCreateView has already removed such items.
                                        if (Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0)
                                            break;
                                        double x = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
                                        double amt = x - (per * x / 100);
                                        double taxrate = MainActivity2.orderedItem.get(i).getTaxrate();
                                        double taxamt = (double) (amt * taxrate / 100);
                                        sum += amt + taxamt;
                                        temptotamt += x;
                                        x = (x - (per * x / 100));
                                        temptaxamt = temptaxamt + (x * taxrate / 100);
                                    }

                                    temptaxamt = round(temptaxamt, 2);

                                    disamtf = temptotamt * per / 100;
                                    Toast.makeText(getContext(), "" + disamtf, Toast.LENGTH_SHORT).show();
                                } else {
                                    // An amount preset of 50 on a 500 subtotal gives per = 50 *
                                    // 100 / 500 = 10, and the loop then runs as for a 10% preset.
                                    if (damt > 0.00) {
                                        disperf = 0.00;
                                        disamtf = damt;
                                        float temptamt = 0;
                                        for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                                            if (Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0)
                                                break;
                                            temptamt += Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
                                        }
                                        // Avoids dividing by zero for an empty order; per then
                                        // keeps its previous value.
                                        if (temptamt != 0.00) {
                                            per = (float) (damt * 100) / (temptamt);
                                        }
                                        temptotamt = 0.00;
                                        temptaxamt = 0.00;
                                        disperf = per;
                                        for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                                            if (Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0)
                                                break;
                                            double x = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
                                            double amt = x - (per * x / 100);
                                            double taxrate = MainActivity2.orderedItem.get(i).getTaxrate();
                                            double taxamt = (double) (amt * taxrate / 100);
                                            sum += amt + taxamt;
                                            temptotamt += x;
                                            x = (x - (per * x / 100));
                                            temptaxamt = temptaxamt + (x * taxrate / 100);
                                        }
                                        temptaxamt = round(temptaxamt, 2);
                                        disamtf = temptotamt * per / 100;
                                        Toast.makeText(getContext(), "" + disamtf, Toast.LENGTH_SHORT).show();
                                    } else {
                                        discountHolder.setVisibility(View.VISIBLE);
                                        discountAmount.setVisibility(View.VISIBLE);
                                        discountPercentage.setVisibility(View.VISIBLE);
                                        discountButton.setVisibility(View.VISIBLE);
                                        customDialog.cancel();
                                        return;
                                    }
                                }

                                // The discount is rounded to two places for display and storage,
                                // while the total is the unrounded sum rounded to whole units.
                                disamtf = round(disamtf, 2);
                                DiscountAmountTextView.setText("Discount : " + disamtf);
                                int amount = (int) round(sum, 0);

                                // Tamount is the shared payable total; the order screen's amount
                                // label, this screen's label and the tender field are refreshed
                                // together.
                                ItemListAdapter.Tamount = amount;
                                FirstFragment.AmountTextView.setText("Amount :" + "" + ItemListAdapter.Tamount);
                                totalAmountTextView.setText("Amount :" + "" + ItemListAdapter.Tamount);
                                tendAmount.setText("" + ItemListAdapter.Tamount);
                                customDialog.cancel();
                            }
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.cancel();
                        }
                    });
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // A tap on a non-cash payment type settles the bill as the cash card does, but with the
        // row's pay type as the payment() tag.
        paymentRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                ChildView = rv.findChildViewUnder(e.getX(), e.getY());
                if (ChildView != null && gestureDetector.onTouchEvent(e)) {
                    paymentPosition = rv.getChildAdapterPosition(ChildView);
                    payName = payment.get(paymentPosition).getPayname();

                    // Returning true here claims the touch after checkTendAmount has already reset
                    // the tender field.
                    if (checkTendAmount() == false)
                        return true;
                    for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                        Float amt = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
                        if (MainActivity2.orderedItem.get(i).getTaxid() == 3) {
                            ntaxable += amt;
                        } else {
                            taxable += amt;
                        }
                    }
                    taxable = taxable - disamtf;
                    long res = 0;

                    // Only CREDIT passes the pay name, which payment() stores as CRCUSTOMER; other
                    // types pass null.
                    if (payment.get(paymentPosition).getPaytype().equals("CREDIT")) {
                        res = payment(payment.get(paymentPosition).getPaytype(), payment.get(paymentPosition).getPayname());
                    } else {
                        res = payment(payment.get(paymentPosition).getPaytype(), null);

                    }
                    // Passing the position makes restPayment print this row's pay name as payment
                    // mode and send it to the email screen.
                    restPayment(res, paymentPosition);


                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        discountAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountPercentage.setText("");
            }
        });
        discountPercentage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountAmount.setText("");
            }
        });

        // Applies whatever the manual discount fields hold at the time of the click.
        discountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                savediscount();

            }
        });
        customer_info = rootView.findViewById(R.id.customer_info);


        // Hides the item and customer search actions while paying; the host must be a
        // MainActivity2 for this cast.
        MainActivity2.itemSearchHidden = true;
        MainActivity2.customerSearchHidden = true;
        ((MainActivity2) getActivity()).invalidateOptionsMenu();

        // These need the views found above; setUPRedeemDialog decides whether the customer panel
        // and the redeem button show.
        setUPRedeemDialog();
        setUpRedeemButton();
        setUpBillSplitDialog();
        setUpBillSplitButton();
        setUpGiftCard();
        redeem_dialog.setContentView(redeem_view);

        return rootView;
    }


    ////////////// END OF INTIALIZATION OF VARIABLES AND VIEWS


    private void sendMsg() {
        // Texts the selected customer the bill total, points earned and new point balance through
        // an HTTP GET; no customer, or a phone number not exactly 10 characters long, ends it
        // early, the latter with a toast.
        if (FirstFragment.finalCustomer == null)
            return;
        String phNo = FirstFragment.finalCustomer.getRef();
        String name = FirstFragment.finalCustomer.getAccount();

        String msg;

        if (phNo.length() != 10) {
            Toast.makeText(getContext(), "Phone No Not Valid", Toast.LENGTH_LONG).show();
            return;
        }

        msg = "Dear " + name + ", Your Bill Amount is " + ItemListAdapter.Tamount + ". Point Earned : " + meBal + ".Your Point Balance is " + (red_point_bal + meBal) + ".\nThank You!!";
        String userName = "YOUR_SMS_USER";
        String password = "YOUR_SMS_PASSWORD";
        String url = "http://transmsg.digitalindia-marketing.com/sendsms.jsp?user=" + userName + "&password=" + password + "&mobiles=" + phNo + "&sms=" + msg + "&senderid=YOUR_SENDER_ID";


        // The response is only opened and read; any exception is swallowed, so a failed send
        // leaves no trace on screen.
        try {
            URL obj = new URL(url);
            URLConnection conn = obj.openConnection();
            conn.connect();
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            while (rd.readLine() != null) {
                rd.close();

            }
        } catch (Exception e) {

        }

    }

    /**
     * Returns whether the tender covers Tamount. Empty text fails silently; a smaller amount shows
     * a toast, resets the field to the total and selects it, so a retry pays exactly.
     */
    private boolean checkTendAmount() {
        String tAmt = tendAmount.getText().toString();
        if (tAmt == null)
            return false;
        else if (tAmt.length() == 0 || tAmt.equals("")) {
            return false;
        }
        // Parsed as a float, so 472.5 against a total of 473 fails.
        float tAmount = Float.parseFloat(tAmt);
        if (tAmount < ItemListAdapter.Tamount) {
            Toast.makeText(getContext(), "Tend Amount Less Than Bill Amount", Toast.LENGTH_SHORT).show();
            tendAmount.setText("" + ItemListAdapter.Tamount);
            tendAmount.selectAll();
            return false;
        }
        return true;
    }


    /**
     * Starts htmlPrintBill with a page head and inline styles; the item10 to item70 classes set
     * the column widths later spans use. It replaces the field, so it must run before any other
     * HTML is appended.
     */
    private void setHtmlPrintBillMetaData() {
        htmlPrintBill = "<html>\n" +
                "<head>\n" +
                "\t<title>Bill Statement</title>\n" +
                "\n" +
                "\t<style>\n" +
                "  \t.bordered {\n" +
                "    padding: 20px;\n" +
                "    border: 10px solid DodgerBlue;\n" +
                "    width: 50%;\n" +
                "    margin: auto;\n" +
                "  }\n" +
                "\n" +
                "  .item60{\n" +
                "  \twidth: 50%;\n" +
                "  \tdisplay : inline-block;\n" +
                "  }\n" +
                "\n" +
                "  .item10{\n" +
                "  \twidth: 8%;\n" +
                "  \tdisplay: inline-block;\n" +
                "  }\n" +
                "\n" +
                "  .item15{\n" +
                "  \twidth: 15%;\n" +
                "  \tdisplay: inline-block;\n" +
                "  }\n" +
                "\n" +
                ".item40{\n" +
                "  \twidth: 40%;\n" +
                "  \tdisplay: inline-block;\n" +
                "  }" +
                ".item30{\n" +
                "  \twidth: 33%;\n" +
                "  \tdisplay: inline-block;\n" +
                "  }" +
                "\th1 {\n" +
                "    font-size: 40px;\n" +
                " padding-top: 10px;\n" +
                "    padding-right: 30px;\n" +
                "    padding-bottom: 0px;\n" +
                "    padding-left: 80px;\n" +
                "}\n" +
                "\n" +
                "h2 {\n" +
                "    font-size: 30px;\n" +
                " padding-top: 10px;\n" +
                "    padding-right: 30px;\n" +
                "    padding-bottom: 0px;\n" +
                "    padding-left: 80px;\n" +
                "}" +
                ".item70{\n" +
                "  \twidth: 60%;\n" +
                "  \tdisplay: inline-block;\n" +
                "  }" +
                "</style>\n" +
                "</head>\n" +
                "<body  border = \"2\" id=\"bordered\" class=\"bordered\" >";
    }

    Dialog billSplitDialog;

    /**
     * Builds a non-cancelable dialog from the bill split layout.
     */
    private void setUpBillSplitDialog() {
        billSplitDialog = new Dialog(getContext());
        billSplitDialog.setContentView(R.layout.activity_bill_split);
        billSplitDialog.setCancelable(false);
    }



    /**
     * Opens the BillSplit screen with a bundle mirroring the S_BILL columns payment() would write;
     * the ids are read but not stored, so the counters stay unchanged. The persons field must hold
     * a whole number or the parse throws.
     */
    private void setUpBillSplitButton() {
        billSplit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(getContext(), BillSplit.class);
                kotid = getMaxKOTId();
                BillDetId = selectBillDETID();
                Billid = selectBillID();
                String deviceID = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                Bundle extras = new Bundle();
                extras.putInt("BILLID", Billid); //BILL ID
                extras.putInt("BILLNO", Billid);
                extras.putString("FLOOR", "GF");
                extras.putString("TABLENO", "0");
                extras.putInt("WAITERNO", 0);
                extras.putDouble("DISPERF", disperf);
                extras.putDouble("DISAMTF", disamtf);
                extras.putDouble("DISPERB", 0);
                extras.putDouble("DISAMTB", 0);
                extras.putDouble("DISAMT", disamtf);
                extras.putInt("RECNO", RecId);
                extras.putInt("PACKCHRG", 0);
                extras.putInt("CARDID", 0);
                extras.putInt("AID", 0);
                extras.putInt("SBC", 0);
                extras.putString("SETTLE", "Y");
                extras.putString("CHK", "Y");
                extras.putString("LOCATION", location);
                extras.putString("TERMINALNO", deviceID);
                extras.putInt("LOCATIONID", locationid);
                extras.putString("SHORTNAME", shortname);
                extras.putInt("CREATEDBY", LoginActivity.loginid);
                extras.putString("CREATEDON", createdon);
                extras.putString("UPDATEDON", time);
                extras.putInt("UPDATEDBY", 0);
                extras.putString("DELETEDON", "");
                extras.putInt("DELETEDBY", 0);
                extras.putInt("DELETED", 0);
                extras.putString("VOID", "N");
                extras.putString("CARDTYPE", "");
                extras.putString("CARDNO", "");
                extras.putString("REASON", "");
                extras.putInt("CHQNO", 0);
                extras.putInt("BALAMT", 0);
                extras.putDouble("TAXABLEAMT", taxable);
                extras.putDouble("NTAXABLEAMT", ntaxable);
                extras.putDouble("TOTALAMT", temptotamt);
                extras.putDouble("TAXAMT", round(temptaxamt, 2));
                extras.putDouble("AMT", amt);
                extras.putDouble("NETAMT", Math.round(amt));
                extras.putDouble("ROUNDOFF", round(roundoff, 2));

                extras.putInt("redeem_point_bal", red_point_bal);
                extras.putInt("redeem_point", red_point);
                // Cid carries the current largest cover id, not the next one.
                extras.putInt("Cid", getMaxCid());
                extras.putInt("person", Integer.parseInt(persons.getText().toString()));

                sendIntent.putExtras(extras);
                startActivity(sendIntent);

            }


        });
    }

    private void setUpRedeemButton() {
        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeem_dialog.show();

            }
        });
    }

    /**
     * Resets to no discount and recomputes the totals. Example: items 200 at 5% tax and 300 at 0%
     * give temptotamt 500, temptaxamt 10, disamtf 0 and Tamount 510.
     */
    private void zeroDiscount() {

        temptotamt = 0.00;
        temptaxamt = 0.00;
        per = 0;
        disperf = (double) per;
        for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
            if (Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0)
                break;
            double x = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
            double taxrate = MainActivity2.orderedItem.get(i).getTaxrate();
            temptotamt += x;
            x = (x - (per * x / 100));
            temptaxamt = temptaxamt + (x * taxrate / 100);
        }

        temptaxamt = round(temptaxamt, 2);
        disamtf = temptotamt * per / 100;
        ItemListAdapter.Tamount = (int) Math.round(temptotamt - disamtf + temptaxamt);
    }

    /**
     * Finishes a settlement after payment() or saveSplit() inserted the S_BILL row: stores the
     * bill counter, writes each line with its kitchen rows, stores the token counter, appends
     * totals, tax breakdown, payment mode, customer, loyalty, gift card and footer to both
     * receipts, prints the bill and the kitchen tickets, clears the table's open KOT rows and
     * opens the email screen. Nothing follows if res is not positive.
     */
    private void restPayment(long res, final int paymentPosition) {
        updateBillId(Billid);
        // KOT ids continue from the current largest; each item below increments it before its rows
        // are written.
        kotid = getMaxKOTId();
        BillDetId = selectBillDETID();
        String status = null;
        // -1 means cash and -2 gift card; any other value indexes the payment list.
        if (paymentPosition == -1)
            status = "CASH";
        else if (paymentPosition == -2)
            status = "GIFT CARD";
        else
            status = payment.get(paymentPosition).getPayname();

        // Parsed again here, so an empty persons field throws before anything is printed.
        person_count = Integer.parseInt(persons.getText().toString());
        long result = res;
        int k = 0;
        if (result > 0) {

            // Text header: bill number, date, cashier name padded to 22 columns, and time.
            printBill = printBill + "\n" + "BillNo : " + Billid + "\t" + "Tax Invoice  " + printDate +
                    "\n" + "User : " + padRight(MainActivity2.credential[1], 22) + time;
            htmlPrintBill = htmlPrintBill + "<span class=\"item15\">Bill No : " + Billid
                    + " </span> <span width = \"70%\" class=\"item70\"> <b><center>" + "Tax Invoice  "
                    + "</center></b></span>" + printDate + "\n\n<br>";
            htmlPrintBill = htmlPrintBill + "<span class=\"item70\"> User :  " + padRight(MainActivity2.credential[1], 22) + "</span>" +
                    "<span class = \"item15\"></span><span >Time : " + time + "</span>\n\t" +
                    "<br>";

            // A table number line appears only when the order came from a table.
            if (SecondFragment.tableno != null) {
                printBill = printBill + "\nTABLE NO. : " + SecondFragment.tableno;
                htmlPrintBill = htmlPrintBill + "<span width = \"100%\" align = \"left\"> TABLE NO : "
                        + SecondFragment.tableno + "</span>\n" +
                        "\t" +
                        "<br>";
            }

            printBill = printBill + "\n" + "PERSON  :  " + person_count + "\n" +
                    "\n" +
                    "Token No : " + padRight(RecId + "", 18) + saleType.get(saleTypePosition) + "\n" +
                    "----------------------------------------" + "\n" +
                    padRight("Description", 21) + "Qty    Rate  Amount" + "\n" +
                    "----------------------------------------" + "\n";
            htmlPrintBill = htmlPrintBill + "<span class=\"item70\"> PERSON : " + person_count + "</span><span class = \"item15\"></span><span >" + saleType.get(saleTypePosition) + "</span>\n" +
                    "\t" +
                    "<br>";
            htmlPrintBill = htmlPrintBill + "<hr width=\"100%\"><span  class=\"item60\" =\"item60\">Description</span> <span class=\"item10\"> Qty</span>\n" +
                    "<span class=\"item15\">Rate</span> <span class=\"item15\">Amount </span>" +
                    "<hr>\n";
            // Captures the number peeked in onCreateView; each ticket later swaps it for its own.
            printKot = printKot + kotno + "   DT : " + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(new Date()) + "\n" +
                    "\n";

            // For each item: the detail row, then the kitchen rows under the incremented kotid. A
            // failed detail stops settlement with earlier rows already written; after each success
            // the used detail id is stored and the next one read.
            for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                result = insertBillDetails(i);
                kotid++;
                updateKitchenDisplay(i);
                if (result <= 0) {
                    return;
                }
                updateBillDETId(BillDetId);
                BillDetId = selectBillDETID();
            }


            if (result > 0) {

                // The token counter is stored only after every line succeeded; if no row is
                // updated, nothing is printed.
                long recUpdated = updateRECId(RecId);
                if (recUpdated > 0) {



                    printBill = printBill +
                            "----------------------------------------" + "\n" +
                            "\t\t    " + padRight("Subtotal", 9) + " : " + padLeft(round(temptotamt, 2) + "", 8);
                    htmlPrintBill = htmlPrintBill +
                            "<hr><span  class=\"item40\"></span>\n" + "<span class=\"item30\">SubTotal : </span> <span class=\"item15\">&nbsp;&nbsp;" + round(temptotamt, 2) + "</span>";

                    // A discount line prints only when positive, labelled as a reward discount
                    // when points were redeemed.
                    if (disamtf > 0.00) {
                        if (red_point > 0) {

                            printBill = printBill + "\n" + "\t    " + padRight("Reward Discount  ", 9) + " : " + padLeft(round(disamtf, 2) + "", 8);
                            htmlPrintBill = htmlPrintBill +
                                    "<span  class=\"item40\"></span> \n" + "\t<span class=\"item30\">Reward Discount : </span> " +
                                    "<span class=\"item15\">&nbsp;&nbsp;" + round(disamtf, 2) + " </span><br>";
                        } else {
                            printBill = printBill + "\n" + "\t\t    " + padRight("Discount", 9) + " : " + padLeft(round(disamtf, 2) + "", 8);
                            htmlPrintBill = htmlPrintBill +
                                    "<span  class=\"item40\"></span>\n" + "\t<span class=\"item30\">Discount : </span> <span class=\"item15\">&nbsp;&nbsp;" + round(disamtf, 2) + " </span><br>";

                        }

                    }

                    // Tax components are reloaded each time, then summed per tax name from the
                    // discounted amounts.
                    taxMap = FetchAllTaxType();
                    calculateSubTax();
                    printBill = printBill + subCategoryPrintProcedure();

                    // Both receipts show the round-off and the whole-number total, e.g. 0.5 and
                    // 473.0.
                    printBill = printBill +
                            "\n" + "\t\t    " + padRight("Round Off", 9) + " : " + padLeft(round(roundoff, 2) + "", 8);// R-Off
                    printBill = printBill +
                            "\n----------------------------------------" + "\n" +
                            "\t\t    " + padRight("Total", 9) + " : " + padLeft(round(amt, 0) + "", 8);
                    printBill = printBill + "\n----------------------------------------\n";
                    htmlPrintBill = htmlPrintBill +
                            "<span  class=\"item40\"></span>\n" + "<span class=\"item30\">Round Off : </span> <span class=\"item15\">&nbsp;&nbsp;" + round(roundoff, 2) + "</span>" +
                            "<hr width=\"100%\"><span  class=\"item40\" =\"item40\"></span>\n" + "\t<b><span class=\"item30\">&nbsp;&nbsp;Total : </span> <span class=\"item15\">&nbsp;&nbsp;" + round(amt, 0) + " </span></b><hr>";

                    if (anyItemComplimentary == true) {
                        printBill += StringUtilsClass.center("# Items are Complimentary", 38) + "\n";
                        htmlPrintBill += "<br><center># Items are Complimentary</center><br>";
                    }

                    printBill += StringUtilsClass.center("Payment Mode : " + status, 38) + "\n";
                    htmlPrintBill += "<h3><center>Payment Mode : " + status + "</center></h3>";

                    // Only cash receipts show tendered amount and change.
                    if (status.equals("CASH")) {
                        printBill += StringUtilsClass.center("TENDERED AMOUNT : " + tendAmount.getText().toString(), 38) + "\n";
                        printBill += StringUtilsClass.center("CHANGE : " + BalaceAmountTextView.getText(), 38) + "\n";

                        htmlPrintBill += "<center>TENDERED AMOUNT : " + tendAmount.getText().toString() + "</center>";
                        htmlPrintBill += "<center>CHANGE : " + BalaceAmountTextView.getText() + "</center>";
                    }

                    if (FirstFragment.finalCustomer != null) {
                        printBill += "\n" + centreAlign("CUSTOMER", 38);
                        printBill += "\n" + centreAlign(FirstFragment.finalCustomer.getAccount(), 38);
                        printBill += "\n" + centreAlign(FirstFragment.finalCustomer.getRef(), 38);
                        printBill += "\n" + centreAlign(FirstFragment.finalCustomer.getEmailid(), 38);
                        printBill += "\n" + centreAlign(FirstFragment.finalCustomer.getAddress1(), 38);
                        printBill += "\n" + centreAlign(FirstFragment.finalCustomer.getAddress2(), 38);

                        htmlPrintBill += "<h3><center>Customer</center></h3>";
                        htmlPrintBill += "<b><center>" + FirstFragment.finalCustomer.getAccount() + "</center></b>";
                        htmlPrintBill += "<center>" + FirstFragment.finalCustomer.getRef() + "</center>";
                        htmlPrintBill += "<center>" + FirstFragment.finalCustomer.getEmailid() + "</center>";
                        htmlPrintBill += "<center>" + FirstFragment.finalCustomer.getAddress1() + "</center>";
                        htmlPrintBill += "<center>" + FirstFragment.finalCustomer.getAddress2() + "</center>";


                        // Loyalty rows are written only for a selected customer and before the
                        // points block is printed, because redeem_System sets meBal and mpBal.
                        redeem_System();
                        appendRedeemDiscountInPrint();

                    }

                    // Gift card details join the receipts only for gift card settlements.
                    if (paymentPosition == -2) {
                        printBill = printBill + "\n" + giftPrint;
                        htmlPrintBill = htmlPrintBill + "\n" + giftHtmlPrint;
                    }

                    getFooter();
                    // Prints after the footer is appended, since getFooter adds to printBill.
                    printBill(printBill);
                    // Each kitchen section advances and stores KOTNO and gets that number in its
                    // ticket, e.g. a prefix reading 17 reads 18 for the first section. Tickets
                    // print only for orders without a table number, though the counter still
                    // advances.
                    for (k = 0; k < kot.size(); k++) {
                        updatekotno();
                        String kotText = printKot.replaceFirst("\\d+", "" + kotno) + kot.get(k).toString();
                        if (SecondFragment.tableno == null) {
                            printBill(kotText);
                        }
                    }
                    // Open KOT rows for the table are removed now that the bill is settled.
                    deleteFromKOT(SecondFragment.tableno);
                    sendIntent(paymentPosition);
                }

            }
        }
    }

    /**
     * Returns one text line per tax name, sorted alphabetically, each amount rounded to two
     * places; it also appends the matching HTML lines directly to htmlPrintBill. calculateSubTax
     * must have filled taxAmount first.
     */
    private String subCategoryPrintProcedure() {
        String returnValue = "";
        List<String> taxTypes = new ArrayList<String>(taxAmount.keySet());

        Collections.sort(taxTypes);

        for (int i = 0; i < taxTypes.size(); i++) {
            String key = taxTypes.get(i);
            float taxamt = taxAmount.get(key);
            returnValue += "\n" + "\t\t    " + padRight(key, 9) + " : " + padLeft(round(taxamt, 2) + "", 8);
            htmlPrintBill += "<span  class=\"item40\"></span>\n" + "<span class=\"item30\">" + key + " </span> <span class=\"item15\">&nbsp;&nbsp;" + round(taxamt, 2) + "</span><br>";
        }

        return returnValue;
    }

    HashMap<Integer, ArrayList<TaxModel>> taxMap;
    HashMap<String, Float> taxAmount;

    /**
     * Fetch all Tax type
     */

    private HashMap<Integer, ArrayList<TaxModel>> FetchAllTaxType() {
        // Joins each tax id to its component rows; the map groups all components under their tax
        // id, so one id may carry several rates.
        String query = "Select taxtype.taxid,taxtype.taxrate,tax.taxtype,tax.taxrate from taxtype,tax where taxtype.taxid = tax.taxid";
        Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
        HashMap<Integer, ArrayList<TaxModel>> taxMap = new HashMap<>();
        while (cursor.moveToNext()) {
            int taxid = cursor.getInt(0);
            float parentTaxrate = cursor.getFloat(1);
            String taxtype = cursor.getString(2);
            float taxrate = cursor.getFloat(3);
            TaxModel model = new TaxModel(taxid, parentTaxrate, taxtype, taxrate);

            ArrayList<TaxModel> list = new ArrayList<>();

            // A repeated tax id appends to its existing list instead of replacing it.
            if (taxMap.containsKey(taxid)) {
                list = taxMap.get(taxid);
            }
            list.add(model);
            taxMap.put(taxid, list);
        }
        return taxMap;
    }

    /**
     * Fills taxAmount with tax per component name over taxable items, applying each component's
     * own rate to the amount after disperf. Example: an item of 100 with 10% off and two
     * components of 2.5% adds 2.25 to each name. Items with tax id 3 or without component rows add
     * nothing, and the loop stops at the first zero quantity.
     */
    private void calculateSubTax() {

        taxAmount = new HashMap<>();

        for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
            if (Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0)
                break;


            double x = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
            float per = (float) disperf;
            float taxrate = MainActivity2.orderedItem.get(i).getTaxrate();
            int taxid = MainActivity2.orderedItem.get(i).getTaxid();

            if (taxid != 3) {
                ArrayList<TaxModel> list = taxMap.get(taxid);
                if (list != null) {
                    for (int k = 0; k < list.size(); k++) {

                        TaxModel model = list.get(k);
                        float tax = (float) (x - per * x / 100) * model.getTaxrate() / 100;
                        String key = model.getTaxtype();

                        if (taxAmount.containsKey(key)) {
                            tax = taxAmount.get(key) + tax;
                            taxAmount.put(key, tax);
                        } else {
                            taxAmount.put(key, tax);
                        }

                    }
                }
            }
        }
    }


    /**
     * Removes every KOT row for a table once its bill is settled; a null table number means a
     * counter sale and nothing is deleted. Remote failures are ignored.
     */
    public static void deleteFromKOT(String tableno) {
        if (!(tableno == null)) {
            if (LoginActivity.WithoutInternet) {
                DatabaseAccess.database.delete("KOT", "TABLENO = ?", new String[]{tableno});

            } else {

                try {
                    PreparedStatement pst = LoginActivity.getCon().prepareStatement("DELETE FROM KOT WHERE tableno = ?");
                    pst.setString(1, tableno);
                    pst.executeUpdate();

                } catch (SQLException e) {

                }
            }
        }
        return;
    }

    /**
     * Opens the email receipt screen with the header, HTML body and payment mode; cash adds
     * tendered amount and change, gift card adds the holder's email.
     */
    private void sendIntent(int paymentPosition) {
        // Appends to the field, so each call adds the suffix again.
        header = header + " Sale Receipt ";

        Intent intent = new Intent(getContext(), EmailReceipt.class);
        Bundle bdl = new Bundle();

        bdl.putString("header", header);

        if (paymentPosition == -1) {
            bdl.putString("paytype", "CASH");
            bdl.putString("tendAmount", tendAmount.getText().toString());
            bdl.putString("change", BalaceAmountTextView.getText().toString());

        } else if (paymentPosition == -2) {

            bdl.putString("paytype", "GIFT CARD");
            bdl.putString("giftmail", giftMail);

        } else
            bdl.putString("paytype", payment.get(paymentPosition).getPayname());

        bdl.putString("body", htmlPrintBill);
        intent.putExtras(bdl);
        startActivity(intent);
    }

    /**
     * Loads location name, id and short name from the first LOCATION row; the fields keep their
     * previous values when the table is empty or the remote query fails.
     */
    public void getLocation() {
        if (LoginActivity.WithoutInternet) {


            String query = "select LOCATION, LOCATIONID,SHORTNAME from LOCATION";


            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                location = cursor.getString(0);
                locationid = cursor.getInt(1);
                shortname = cursor.getString(2);
                cursor.moveToNext();
            }
            cursor.close();
            return;

        } else {

            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                String query = "select LOCATION, LOCATIONID,SHORTNAME from LOCATION";
                ResultSet rs = stmt.executeQuery(query);


                if (rs.next()) {
                    location = rs.getString("LOCATION");
                    locationid = rs.getInt("LOCATIONID");
                    shortname = rs.getString("SHORTNAME");
                }
            } catch (SQLException e) {

                e.printStackTrace();

            }
        }
    }

    /**
     * Reads the six header lines of the first BILLHEADER row and appends each non-null one,
     * centred to 38 columns, to the text receipt and as a heading to the HTML receipt; H1 also
     * becomes the email header.
     */
    private void getBillHeader() {
        if (LoginActivity.WithoutInternet) {

            String query = "select H1,H2,H3,H4,H5,H6 from BILLHEADER";
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                int i = 0;
                header = cursor.getString(0);
                // Cursor columns count from 0, while the JDBC branch below counts from 1 for the
                // same six columns.
                while (i < 6) {
                    if (cursor.getString(i) != null) {
                        printBill += "\n" + StringUtilsClass.center(cursor.getString(i), 38);

                        htmlPrintBill = htmlPrintBill + "<h3><center>" + cursor.getString(i) + "</center></h3>";
                    }
                    i++;
                }
                cursor.moveToNext();
            }
            cursor.close();
            return;

        } else {
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                String query = "select H1,H2,H3,H4,H5,H6 from BILLHEADER";
                ResultSet rs = stmt.executeQuery(query);


                if (rs.next()) {
                    header = rs.getString("H1");
                    int i = 1;
                    while (i <= 6) {
                        if (rs.getString(i) != null) {
                            printBill += "\n" + StringUtilsClass.center(rs.getString(i), 38);
                            htmlPrintBill = htmlPrintBill + "<h3><center>" + rs.getString(i) + "</center></h3>";
                        }
                        i++;
                    }
                }

            } catch (SQLException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the F1 to F6 footer lines the same way as the header. Locally, empty strings are
     * skipped as well; the remote branch adds lines to the text receipt only.
     */
    private void getFooter() {
        if (LoginActivity.WithoutInternet) {

            String query = "select F1,F2,F3,F4,F5,F6 from BILLHEADER";
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                int i = 0;
                while (i < 6) {
                    if (cursor.getString(i) != null) {
                        String x = cursor.getString(i);
                        if (x != null && !x.equals("")) {
                            printBill += "\n" + StringUtilsClass.center(cursor.getString(i), 38);
                            htmlPrintBill = htmlPrintBill + "<h3><center>" + cursor.getString(i) + "</center></h3>";
                        }
                    }
                    i++;
                }
                cursor.moveToNext();
            }
            cursor.close();
            return;

        } else {
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                String query = "select F1,F2,F3,F4,F5,F6 from BILLHEADER";
                ResultSet rs = stmt.executeQuery(query);


                if (rs.next()) {
                    int i = 1;
                    while (i <= 6) {
                        if (rs.getString(i) != null) {
                            printBill += "\n" + StringUtilsClass.center(rs.getString(i), 38);
                        }
                        i++;
                    }
                }

            } catch (SQLException e) {

                e.printStackTrace();
            }
        }
    }


    /**
     * Inserts the bill for the ordered items and returns the row id of the S_BILL insert.
     */
    private long payment(String tag, String partyValue) {
        long result = -1;
        // Re-enables the item state action in the host menu.
        MainActivity2.itemStateHidden = false;
        ((AppCompatActivity) getContext()).invalidateOptionsMenu();

        // Reads, but does not store, the next bill id; restPayment stores it.
        Billid = selectBillID();
        RecId = selectRecId();
        // selectRecId returns -1 after resetting the counter to 0 on a new day, so the second call
        // yields 1 as the day's first token.
        if (RecId == -1) {
            RecId = selectRecId();
        }
        getLocation();


        round(temptaxamt, 2);

        // Bill total before rounding: tax + taxable (already net of discount) + non-taxable, e.g.
        // 22.5 + 450 + 0 = 472.5, so roundoff = 473 - 472.5 = 0.5 and NETAMT is 473.
        amt = round(temptaxamt + taxable + ntaxable, 2);
        roundoff = Math.round(amt) - amt;


        final Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        dateFormat.setLenient(false);
        String time = dateFormat.format(date);


        String query = getString(R.string.s_bill_insert);
        if (tag.equals("CARD"))
            query += ",CARDAMT)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        else if (tag.equals("CREDIT"))
            query += ",CREDITAMT,CRCUSTOMER)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        else if (!tag.equals("CASH"))
            query += ",CHQAMT)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";


        final ContentValues contentValues = new ContentValues();
        contentValues.put("BILLID", Billid); //BILL ID
        contentValues.put("BILLNO", Billid);
        contentValues.put("FLOOR", "GF");
        // Delivery bills get TA as table number, all others 0.
        if (saleType.get(saleTypePosition).equals("DELIVERY"))
            contentValues.put("TABLENO", "TA");
        else
            contentValues.put("TABLENO", "0");
        contentValues.put("WAITERNO", LoginActivity.loginid);
        contentValues.put("DISPERF", round(disperf, 2));
        contentValues.put("DISAMTF", disamtf);
        contentValues.put("DISPERB", 0);
        contentValues.put("DISAMTB", 0);
        contentValues.put("DISAMT", disamtf);
        contentValues.put("RECNO", RecId);
        contentValues.put("BILLDT", BillDT);
        contentValues.put("PACKCHRG", 0);
        contentValues.put("CARDID", 0);
        // AID links the bill to the selected customer, or 0 when there is none.
        if (FirstFragment.finalCustomer != null)
            contentValues.put("AID", FirstFragment.finalCustomer.getId());
        else
            contentValues.put("AID", 0);
        contentValues.put("SBC", 0);
        contentValues.put("SETTLE", "Y");
        contentValues.put("CHK", "Y");

        if (tag.equals("CARD"))
            contentValues.put("CARD", "Y");
        else
            contentValues.put("CARD", "N");


        String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        contentValues.put("LOCATION", location);
        contentValues.put("LOCATIONID", locationid);
        contentValues.put("SHORTNAME", shortname);
        contentValues.put("TERMINALNO", deviceId);
        contentValues.put("CREATEDBY", LoginActivity.loginid);
        contentValues.put("CREATEDON", createdon);
        contentValues.put("UPDATEDON", time);
        contentValues.put("UPDATEDBY", 0);
        contentValues.put("DELETEDON", "");
        contentValues.put("DELETEDBY", 0);
        contentValues.put("DELETED", 0);
        contentValues.put("VOID", "N");
        contentValues.put("CARDTYPE", "");
        contentValues.put("CARDNO", "");
        // The reason is filled only when loyalty points were redeemed.
        if (red_point > 0) contentValues.put("REASON", "Reward Discount");
        else
            contentValues.put("REASON", "");
        contentValues.put("CHQNO", 0);
        contentValues.put("BALAMT", 0);
        contentValues.put("TAXABLEAMT", taxable);
        contentValues.put("NTAXABLEAMT", ntaxable);
        contentValues.put("TOTALAMT", temptotamt);
        contentValues.put("TAXAMT", round(temptaxamt, 2));
        contentValues.put("AMT", amt);
        contentValues.put("NETAMT", Math.round(amt));
        contentValues.put("ROUNDOFF", round(roundoff, 2));

        // The rounded total goes into the one amount column matching the tag; any tag other than
        // CASH, CARD or CREDIT is stored as a cheque amount.
        if (tag.equals("CASH"))
            contentValues.put("CASHAMT", Math.round(amt));
        else if (tag.equals("CARD"))
            contentValues.put("CARDAMT", Math.round(amt));
        else if (tag.equals("CREDIT")) {
            contentValues.put("CREDITAMT", Math.round(amt));
            contentValues.put("CRCUSTOMER", partyValue);
        } else
            contentValues.put("CHQAMT", Math.round(amt));

        // insert returns the new row id, or -1 on failure, which restPayment treats as a failed
        // settlement.
        result = DatabaseAccess.database.insert("S_BILL", null, contentValues);

        // The cover row takes the id after the current largest and the persons count as pack.
        int coverId = getMaxCid();
        coverId++;

        int pack = Integer.parseInt(persons.getText().toString());
        final ContentValues contentValues2 = new ContentValues();
        contentValues2.put("billid", Billid);
        contentValues2.put("cid", coverId);
        contentValues2.put("billno", Billid);
        contentValues2.put("pack", pack);
        contentValues2.put("locationId", locationid);
        contentValues2.put("sno", 0);

        DatabaseAccess.database.insert("covers", null, contentValues2);


        // Card payments also get an s_cc row with the chosen card name; tipamt is the change
        // label's value.
        if (tag.equalsIgnoreCase("CARD")) {
            contentValues2.clear();
            int ccid = getMaxCCId();
            ccid += 1;
            contentValues2.put("ccid", ccid);
            contentValues2.put("billid", Billid);
            contentValues2.put("billno", Billid);
            contentValues2.put("billdt", BillDT);
            contentValues2.put("floor", "GF");
            contentValues2.put("billamount", (Math.round(amt)));
            contentValues2.put("cardtype", payName);
            contentValues2.put("cardid", 0);
            contentValues2.put("cardnumber", 0);
            contentValues2.put("LOCATION", location);
            contentValues2.put("LOCATIONID", locationid);
            contentValues2.put("SHORTNAME", shortname);
            contentValues2.put("TERMINALNO", deviceId);
            contentValues2.put("CREATEDBY", LoginActivity.loginid);
            contentValues2.put("CREATEDON", createdon);
            contentValues2.put("UPDATEDON", time);
            contentValues2.put("UPDATEDBY", 0);
            contentValues2.put("DELETEDON", "");
            contentValues2.put("DELETEDBY", 0);
            contentValues2.put("DELETED", 0);
            contentValues2.put("tipamt", Float.parseFloat(BalaceAmountTextView.getText().toString()));

            DatabaseAccess.database.insert("s_cc", null, contentValues2);
        }

        return result;
    }

    /**
     * Rounds half up to the given number of decimal places by scaling to a long, e.g.
     * round(22.456, 2): 2245.6 rounds to 2246, giving 22.46. Negative places throw
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Returns the stored BILLNO value plus one, or -1 when there is no row or the remote query
     * fails; it does not store the number, updateBillId does.
     */
    public int selectBillID() {
        if (LoginActivity.WithoutInternet == true) {
            int billno = -1;

            Cursor cursor = DatabaseAccess.database.rawQuery("select BILLID from BILLNO", null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                billno = cursor.getInt(0);
                billno++;
                cursor.moveToNext();
            }
            cursor.close();
            return billno;

        } else {
            int billno = -1;
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                String query = "select BILLID from BILLNO";
                ResultSet rs = stmt.executeQuery(query);

                if (rs.next()) {
                    billno = rs.getInt("BILLID");
                    billno++;
                }
            } catch (SQLException e) {
                Toast.makeText(getContext(), "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return billno;
        }
    }

    /**
     * Sends the text to the printer at ipAddress in the background, and only while Wi-Fi is
     * connected; otherwise the text is dropped without notice.
     */
    public void printBill(String msg) {
        ConnectivityManager mgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo.isConnected()) {
            new WifiPrinterConnection(getContext()).execute(ipAddress, msg);
        }
    }

    /**
     * Same read-plus-one pattern as selectBillID, for line-item ids in BILLDETNO.
     */
    public int selectBillDETID() {

        if (LoginActivity.WithoutInternet == true) {
            int billno = -1;

            Cursor cursor = DatabaseAccess.database.rawQuery("select BILLDETID from BILLDETNO", null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                billno = cursor.getInt(0);
                billno++;
                cursor.moveToNext();
            }
            cursor.close();

            return billno;
        } else {
            int billno = -1;
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                String query = "select BILLDETID from BILLDETNO";
                ResultSet rs = stmt.executeQuery(query);

                if (rs.next()) {
                    billno = rs.getInt("BILLDETID");
                    billno++;
                }
            } catch (SQLException e) {
                Toast.makeText(getContext(), "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return billno;
        }
    }

    /**
     * Stores the given id as the BILLDETNO counter; the update has no WHERE clause, so every row
     * of that table receives it.
     */
    public void updateBillDETId(int billDetId) {
        if (LoginActivity.WithoutInternet == true) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("BILLDETID", billDetId);
            DatabaseAccess.database.update("BILLDETNO", contentValues, null, null);

        } else {
            try {
                PreparedStatement pst = LoginActivity.getCon().prepareStatement("update BILLDETNO set BILLDETID = ?");
                pst.setInt(1, billDetId);
                pst.executeUpdate();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one S_BILLDETAIL row for item i, plus a FOC row if it is complimentary, raises its
     * sold stock, and adds the item to its kitchen section and to both receipts. Returns 1, or the
     * FOC row id for a complimentary item.
     */
    public long insertBillDetails(int i) {
        int id = MainActivity2.orderedItem.get(i).getItemid();
        float ramount = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
        int rquantity = Integer.parseInt(MainActivity2.orderedItem.get(i).getQuantity());
        float rtaxRate = MainActivity2.orderedItem.get(i).getTaxrate();
        float rprice = Float.parseFloat(MainActivity2.orderedItem.get(i).getRate());
        String ritemname = MainActivity2.orderedItem.get(i).getName();

        double rtaxamount = 0.00;
        float finalamount = ramount;

        // Discounted amount and tax: 200 at 10% off with 5% tax gives finalamount 180 and tax 9.0;
        // without a discount the tax is on the full amount.
        if (disperf > 0) {
            finalamount = (float) (ramount - (disperf * ramount / 100));
            rtaxamount = (double) (finalamount * rtaxRate / 100);
            rtaxamount = round(rtaxamount, 2);
        } else {
            rtaxamount = (double) (finalamount * rtaxRate / 100);
            rtaxamount = round(rtaxamount, 2);
        }
        String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        String query = "Insert into S_BILLDETAIL(BILLDETID,BILLID,ITEMID,ITEMCODE,ITEMDESC,TAXRATE,TAXID,TAXAMT,RATE,QTY,TAMOUNT,AMOUNT,TAXABLE,VOID,HAPPYHOUR,FOC,CHK,DISPER,FLOOR,LOCATION,LOCATIONID,SHORTNAME,CREATEDBY,CREATEDON,AMTDIS,TERMINALNO) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = DatabaseAccess.database.compileStatement(query);
        // Values are bound in the column order of the INSERT, so the 26 placeholders must stay in
        // step with it.
        int count = 1;
        statement.bindLong(count++, BillDetId);                 //BILLDETID
        statement.bindLong(count++, Billid);                 //BILLID
        statement.bindLong(count++, MainActivity2.orderedItem.get(i).getItemid());                 //ITEMID
        statement.bindString(count++, MainActivity2.orderedItem.get(i).getItemcode());             //ITEMCODE
        statement.bindString(count++, ritemname);          //ITEMDESC
        statement.bindDouble(count++, MainActivity2.orderedItem.get(i).getTaxrate());               //TAXRATE
        statement.bindLong(count++, MainActivity2.orderedItem.get(i).getTaxid());                 //TAXID
        statement.bindDouble(count++, rtaxamount);          //TAXAMT
        statement.bindDouble(count++, rprice);           //RATE
        statement.bindLong(count++, rquantity);                  //QTY
        // TAMOUNT is the undiscounted amount plus its tax, e.g. 200 at 5% gives 210.
        statement.bindDouble(count++, round(((Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount()) * rtaxRate / 100) + Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount())), 2));        //TAMOUNT
        statement.bindDouble(count++, Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount()));         //AMOUNT
        if (MainActivity2.orderedItem.get(i).getTaxid() == 3)
            statement.bindString(count++, "N");
        else
            statement.bindString(count++, "Y");        //TAXABLE
        statement.bindString(count++, "N");              //VOID
        statement.bindString(count++, "N");              //HAPPYHOUR
        statement.bindString(count++, "N");              //FOC
        statement.bindString(count++, "Y");              //CHK
        statement.bindLong(count++, 0);                 //DISPER
        statement.bindString(count++, "GF");              //FLOOR
        statement.bindString(count++, location);           //LOCATION
        statement.bindLong(count++, locationid);                 //LOCATIONID
        statement.bindString(count++, shortname);       //SHORTNAME
        statement.bindLong(count++, LoginActivity.loginid);                 //CREATEDBY
        statement.bindString(count++, createdon);         //CREATEDON
        statement.bindDouble(count++, finalamount);          //AMTDIS
        statement.bindString(count++, deviceId);          //TERMINALNO

        statement.executeInsert();
        long result = 1;

        // Complimentary items also go to FOC with the next FOCID, and that insert's result becomes
        // the return value.
        if (MainActivity2.orderedItem.get(i).isComplimentary()) {

            String focQuery = "INSERT INTO FOC(BilldetID,AMTDIS,BILLID, ITEMID, ITEMCODE,ITEMDESC,QTY,RATE, TAXRATE,TAXID,TAXAMT, AMOUNT, TAMOUNT,TAXABLE,VOID,FLOOR, LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME,happyhour,FOC,FOCID) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement focStatement = DatabaseAccess.database.compileStatement(focQuery);

            int i_ = 1;

            focStatement.bindLong(i_++, BillDetId);                 //BILLDETID
            focStatement.bindDouble(i_++, finalamount);                 //AMTDIS
            focStatement.bindLong(i_++, Billid);                 //BILLID
            focStatement.bindLong(i_++, MainActivity2.orderedItem.get(i).getItemid());                 //ITEMID
            focStatement.bindString(i_++, MainActivity2.orderedItem.get(i).getItemcode());             //ITEMCODE
            focStatement.bindString(i_++, ritemname);          //ITEMDESC
            focStatement.bindLong(i_++, rquantity);          //QTY
            focStatement.bindDouble(i_++, rprice);          //RATE
            focStatement.bindDouble(i_++, MainActivity2.orderedItem.get(i).getTaxrate());               //TAXRATE
            focStatement.bindLong(i_++, MainActivity2.orderedItem.get(i).getTaxid());          //TAXID
            focStatement.bindDouble(i_++, rtaxamount);          //TAXAMT
            // Here AMOUNT is quantity times the item's amount, unlike the detail row.
            focStatement.bindDouble(i_++, rquantity * (Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount())));         //AMOUNT
            focStatement.bindDouble(i_++, round((Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount()) * rtaxRate / 100) + rquantity * Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount()), 2));        //TAMOUNT
            if (MainActivity2.orderedItem.get(i).getTaxid() == 3)
                focStatement.bindString(i_++, "N");
            else
                focStatement.bindString(i_++, "Y");
            //TAXABLE
            focStatement.bindString(i_++, "N");              //VOID
            focStatement.bindString(i_++, "GF");              //FLOOR
            focStatement.bindString(i_++, location);           //LOCATION
            focStatement.bindLong(i_++, locationid);                 //LOCATIONID
            focStatement.bindString(i_++, deviceId);          //TERMINALNO
            focStatement.bindString(i_++, createdon);         //CREATEDON
            focStatement.bindLong(i_++, LoginActivity.loginid);                 //CREATEDBY
            focStatement.bindString(i_++, shortname);       //SHORTNAME
            focStatement.bindString(i_++, "N");              //HAPPYHOUR
            focStatement.bindString(i_++, "Y");              //FOC
            focStatement.bindLong(i_++, getMaxFocId() + 1);  //FOCID

            result = focStatement.executeInsert();
        }


        // Adds the quantity to saleqty and removes it from balqty; rawQuery runs its statement
        // only once the cursor is moved, hence moveToFirst.
        String updateStockQr = "update itemstock set saleqty = saleqty +" + rquantity + " , " + "balqty = balqty-" + rquantity + " where itemid = " + id;
        Cursor cursor = DatabaseAccess.database.rawQuery(updateStockQr, null);
        cursor.moveToFirst();
        cursor.close();


        if (result > 0) {
            String pname = ritemname;

            // Kitchen tickets show up to 29 characters of the name, padded to 30, then the
            // quantity centred in 3 columns.
            if (pname.length() > 30) {
                pname = pname.substring(0, 29);
            }

            pname = padRight(pname, 30);
            // Items are taken in list order, so a new section starts each time the group value
            // changes; its heading is the kitdesc entry at group value minus 1.
            if (lastDeletedBy != MainActivity2.orderedItem.get(i).getDeletedBy()) {
                lastDeletedBy = MainActivity2.orderedItem.get(i).getDeletedBy();
                totalKot++;
                kot.add(new StringBuilder(FirstFragment.kitdesc.get(MainActivity2.orderedItem.get(i).getDeletedBy() - 1) + "\n" +
                        "\nToken No : " + padRight(RecId + "", 18) + saleType.get(saleTypePosition) + "\n" +
                        "----------------------------------------" + "\n"));
            }

            kot.get(totalKot).append(pname + "\t" + StringUtilsClass.center("" + rquantity, 3) + "\n");

            int j = 0;

            // Every modifier recorded for this item id is listed under it in brackets.
            while (j < MainActivity2.totmodifiers.size()) {
                if (MainActivity2.totmodifiers.get(j).getItemid() == MainActivity2.orderedItem.get(i).getItemid()) {
                    kot.get(totalKot).append("(" + MainActivity2.totmodifiers.get(j).getModifier() + ")\n");
                }
                j++;
            }

            // A # prefix marks complimentary items on the receipts only and sets the flag for the
            // closing note.
            if (MainActivity2.orderedItem.get(i).isComplimentary()) {
                pname = "#" + pname;
                anyItemComplimentary = true;
            }
            // Receipt lines show up to 19 characters padded to 20, then quantity, rate in 7 and
            // amount in 8 columns.
            pname = (pname.length() > 20 ? pname.substring(0, 19) : pname);
            pname = padRight(pname, 20);
            printBill += pname + " " + StringUtilsClass.center("" + rquantity, 3) + " " + padLeft("" + rprice, 7) + padLeft(MainActivity2.orderedItem.get(i).getAmount() + "", 8) + "\n";

            htmlPrintBill += "<span  class=\"item60\">" + pname + "</span> <span class=\"item10\">" + rquantity + "</span>" +
                    "\n<span class=\"item15\">" + rprice + "</span> <span class=\"item15\">" + MainActivity2.orderedItem.get(i).getAmount() + " </span>";


        }
        return result;
    }

    /**
     * Writes the kitchen rows for item i under the current kotid: S_KOT and KOTDISP headers plus
     * S_KOTDETAIL and KOTDISP_DETAIL lines. Local failures only show a toast; remote SQL errors
     * are ignored.
     */
    public void updateKitchenDisplay(int i) {

        if (LoginActivity.WithoutInternet == true) {


            String query = "insert into S_KOT(KOTID,KOTNO,TABLENO,BILLNO,billdt)Values(?,?,?,?,?)";
            SQLiteStatement statement = DatabaseAccess.database.compileStatement(query);

            int count = 1;
            statement.bindLong(count++, kotid);
            statement.bindLong(count++, 0);
            statement.bindString(count++, "0");
            statement.bindLong(count++, Billid);
            statement.bindString(count++, BillDT);

            long res = statement.executeInsert();
            if (res <= 0)
                Toast.makeText(getContext(), "Record Not Updated. S_kot", Toast.LENGTH_SHORT).show();

            count = 1;

            int kqty = Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity());

            double kamount = Double.valueOf(MainActivity2.orderedItem.get(i).getAmount());


            query = "insert into S_KOTDETAIL(WAITERNO,AMT,KOTID,KOTNO,ITEMID, ITEMCODE,ITEMDESC,QTY,FLOOR,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME,BILLNO,BILLDT,TABLENO,happyhour,FOC,KOTDETID)Values" +
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            statement = DatabaseAccess.database.compileStatement(query);

            statement.bindLong(count++, 0);
            statement.bindDouble(count++, kamount);
            statement.bindLong(count++, kotid);
            statement.bindLong(count++, 0);
            statement.bindLong(count++, MainActivity2.orderedItem.get(i).getItemid());
            statement.bindString(count++, MainActivity2.orderedItem.get(i).getItemcode());
            statement.bindString(count++, MainActivity2.orderedItem.get(i).getName());
            statement.bindLong(count++, kqty);
            statement.bindString(count++, "GF");
            statement.bindString(count++, location);
            statement.bindLong(count++, locationid);
            statement.bindString(count++, LoginActivity.android_id);
            statement.bindString(count++, createdon);
            statement.bindLong(count++, LoginActivity.loginid);
            statement.bindString(count++, shortname);

            statement.bindLong(count++, Billid);
            statement.bindString(count++, BillDT);
            statement.bindString(count++, "0");
            statement.bindString(count++, "N");
            statement.bindString(count++, "N");
            // The local S_KOTDETAIL row gets the next KOTDETID; KOTDISP_DETAIL below reads the
            // largest id again after this insert, so both rows share it.
            statement.bindLong(count++, getMaxKOTDetId() + 1);

            res = statement.executeInsert();
            if (res <= 0)
                Toast.makeText(getContext(), "Error. (S_KOTDETAIL)", Toast.LENGTH_SHORT).show();


            query = "insert into KOTDISP(KOTID,KOTNO,TABLENO,BILLNO,billdt,CREATEDON)Values(?,?,?,?,?,?)";

            statement = DatabaseAccess.database.compileStatement(query);

            count = 1;
            statement.bindLong(count++, kotid);
            statement.bindLong(count++, 0);
            statement.bindString(count++, "0");
            statement.bindLong(count++, Billid);
            statement.bindString(count++, createdon);
            statement.bindString(count++, createdon);

            res = statement.executeInsert();
            if (res <= 0)
                Toast.makeText(getContext(), " Error. (S_KOTDETAIL)", Toast.LENGTH_SHORT).show();


            int kotDetId = getMaxKOTDetId();
            query = "insert into KOTDISP_DETAIL(KOTDETID,WAITERNO,AMT,KOTID,KOTNO,ITEMID, ITEMCODE,ITEMDESC,QTY,FLOOR,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME,BILLNO,BILLDT,TABLENO,happyhour,FOC)Values" +
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            statement = DatabaseAccess.database.compileStatement(query);

            count = 1;
            statement.bindLong(count++, kotDetId);
            statement.bindLong(count++, 0);
            statement.bindDouble(count++, kamount);
            statement.bindLong(count++, kotid);
            statement.bindLong(count++, 0);
            statement.bindLong(count++, MainActivity2.orderedItem.get(i).getItemid());
            statement.bindString(count++, MainActivity2.orderedItem.get(i).getItemcode());
            statement.bindString(count++, MainActivity2.orderedItem.get(i).getName());
            statement.bindLong(count++, kqty);
            // The FLOOR and LOCATION positions receive the item's group value and its first
            // matching modifier, or an empty string when none matches.
            statement.bindLong(count++, (int) MainActivity2.orderedItem.get(i).getDeletedBy());

            boolean found = false;
            for (int j = 0; j < MainActivity2.totmodifiers.size(); j++) {
                if (MainActivity2.totmodifiers.get(j).getItemid() == MainActivity2.orderedItem.get(i).getItemid()) {
                    statement.bindString(count++, MainActivity2.totmodifiers.get(j).getModifier());
                    found = true;
                    break;
                }
            }
            if (!found)
                statement.bindString(count++, "");

            statement.bindLong(count++, locationid);
            statement.bindString(count++, LoginActivity.android_id);
            statement.bindString(count++, createdon);
            statement.bindLong(count++, (int) LoginActivity.loginid);
            statement.bindString(count++, shortname);
            statement.bindLong(count++, Billid);
            statement.bindString(count++, BillDT);
            statement.bindString(count++, "0");
            statement.bindString(count++, "N");
            statement.bindString(count++, "N");
            res = statement.executeInsert();
            if (res <= 0)
                Toast.makeText(getContext(), "Error :(KOTDISP_DETAIL)", Toast.LENGTH_SHORT).show();


        } else {
            // The remote branch writes the same four tables; its S_KOTDETAIL insert has no
            // KOTDETID column.
            try {
                PreparedStatement pst = LoginActivity.getCon().prepareStatement("insert into S_KOT(KOTID,KOTNO,TABLENO,BILLNO,billdt)Values(?,?,?,?,?)");
                pst.setInt(1, kotid);
                pst.setInt(2, 0);
                pst.setString(3, "0");//tableno
                pst.setInt(4, Billid);
                pst.setString(5, BillDT);
                int res = pst.executeUpdate();
                if (res <= 0) {
                    Toast.makeText(getContext(), "Error :(KOTDISP_DETAIL)", Toast.LENGTH_SHORT).show();
                }

            } catch (SQLException e) {

            }

            int kqty = Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity());

            double kamount = Double.valueOf(MainActivity2.orderedItem.get(i).getAmount());
            try {
                PreparedStatement pst = LoginActivity.getCon().prepareStatement("insert into S_KOTDETAIL(WAITERNO,AMT,KOTID,KOTNO,ITEMID, ITEMCODE,ITEMDESC,QTY,FLOOR,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME,BILLNO,BILLDT,TABLENO,happyhour,FOC)Values" +
                        "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                pst.setInt(1, 0);
                pst.setDouble(2, kamount);
                pst.setInt(3, kotid);
                pst.setInt(4, 0);
                pst.setInt(5, MainActivity2.orderedItem.get(i).getItemid());
                pst.setString(6, MainActivity2.orderedItem.get(i).getItemcode());
                pst.setString(7, MainActivity2.orderedItem.get(i).getName());
                pst.setInt(8, kqty);
                pst.setString(9, "GF");
                pst.setString(10, location);
                pst.setInt(11, locationid);
                pst.setString(12, LoginActivity.android_id);
                pst.setString(13, createdon);
                pst.setInt(14, (int) LoginActivity.loginid);
                pst.setString(15, shortname);

                pst.setInt(16, Billid);
                pst.setString(17, BillDT);
                pst.setString(18, "0");
                pst.setString(19, "N");
                pst.setString(20, "N");

                int res = pst.executeUpdate();

                if (res <= 0) {
                    Toast.makeText(getContext(), "Error : (S_KOTDETAIL)", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {

            }

            try {
                PreparedStatement pst = LoginActivity.getCon().prepareStatement("insert into KOTDISP(KOTID,KOTNO,TABLENO,BILLNO,billdt,CREATEDON)Values(?,?,?,?,?,?)");
                pst.setInt(1, kotid);
                pst.setInt(2, 0);
                pst.setString(3, "0");//tableno
                pst.setInt(4, Billid);
                pst.setString(5, createdon);
                pst.setString(6, createdon);
                int res = pst.executeUpdate();
                if (res <= 0) {
                    Toast.makeText(getContext(), "Error : (S_KOTDETAIL)", Toast.LENGTH_SHORT).show();
                }

            } catch (SQLException e) {

            }

            int kotDetId = getMaxKOTDetId();
            try {
                PreparedStatement pst = LoginActivity.getCon().prepareStatement("insert into KOTDISP_DETAIL(KOTDETID,WAITERNO,AMT,KOTID,KOTNO,ITEMID, ITEMCODE,ITEMDESC,QTY,FLOOR,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME,BILLNO,BILLDT,TABLENO,happyhour,FOC)Values" +
                        "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                pst.setInt(1, kotDetId);
                pst.setInt(2, 0);
                pst.setDouble(3, kamount);
                pst.setInt(4, kotid);
                pst.setInt(5, 0);
                pst.setInt(6, MainActivity2.orderedItem.get(i).getItemid());
                pst.setString(7, MainActivity2.orderedItem.get(i).getItemcode());
                pst.setString(8, MainActivity2.orderedItem.get(i).getName());
                pst.setInt(9, kqty);
                pst.setInt(10, (int) MainActivity2.orderedItem.get(i).getDeletedBy());

                boolean found = false;
                for (int j = 0; j < MainActivity2.totmodifiers.size(); j++) {
                    if (MainActivity2.totmodifiers.get(j).getItemid() == MainActivity2.orderedItem.get(i).getItemid()) {
                        pst.setString(11, MainActivity2.totmodifiers.get(j).getModifier());
                        found = true;
                        break;
                    }
                }
                if (!found)
                    pst.setString(11, "");

                pst.setInt(12, locationid);
                pst.setString(13, LoginActivity.android_id);
                pst.setString(14, createdon);
                pst.setInt(15, (int) LoginActivity.loginid);
                pst.setString(16, shortname);
                pst.setInt(17, Billid);
                pst.setString(18, BillDT);
                pst.setString(19, "0");
                pst.setString(20, "N");
                pst.setString(21, "N");
                int res = pst.executeUpdate();
                if (res <= 0) {
                    Toast.makeText(getContext(), "Error : (KOTDISP_DETAIL)", Toast.LENGTH_SHORT).show();
                }

            } catch (SQLException e) {

            }
        }
    }


    /**
     * Returns MAX(KOTDETID) from S_KOTDETAIL, or 0 after a remote failure; callers add 1
     * themselves.
     */
    public int getMaxKOTDetId() {

        if (LoginActivity.WithoutInternet == true) {
            String query = "select MAX(KOTDETID) from S_KOTDETAIL";

            int i = 0;
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                i = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

            return i;

        } else {
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                String query = "select MAX(KOTDETID) from S_KOTDETAIL";
                ResultSet rs = stmt.executeQuery(query);

                if (rs.next()) {
                    int i = rs.getInt(1);
                    return i;
                }

            } catch (SQLException e) {
            }
        }
        return 0;
    }

    /**
     * Largest KOTID in S_KOT, or 0 after a remote failure; restPayment increments it before each
     * item.
     */
    public int getMaxKOTId() {

        if (LoginActivity.WithoutInternet == true) {
            String query = "select MAX(KOTID) from S_KOT";

            int i = 0;
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                i = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

            return i;

        } else {
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                String query = "select MAX(KOTID) from S_KOT";
                ResultSet rs = stmt.executeQuery(query);
                if (rs.next()) {
                    int id = rs.getInt(1);
                    return id;

                }

            } catch (SQLException e) {

            }
        }

        return 0;
    }

    /**
     * Largest ccid in s_cc; payment() adds 1 for a new card row.
     */
    public int getMaxCCId() {
        if (LoginActivity.WithoutInternet == true) {
            String query = "select MAX(ccid) from s_cc";

            int i = 0;
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                i = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

            return i;

        } else {
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                String query = "select MAX(ccid) from s_cc";
                ResultSet rs = stmt.executeQuery(query);
                if (rs.next()) {
                    int id = rs.getInt(1);
                    return id;

                }

            } catch (SQLException e) {

            }
        }

        return 0;
    }


    /**
     * Largest FOCID, read from the local store only; online it returns 0.
     */
    public int getMaxFocId() {
        if (LoginActivity.WithoutInternet == true) {
            String query = "select MAX(FOCID) from FOC";

            int i = 0;
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                i = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

            return i;

        }

        return 0;
    }

    /**
     * Largest cover id, read locally only; online it is 0, so every new cover gets id 1.
     */
    public int getMaxCid() {

        if (LoginActivity.WithoutInternet == true) {
            String query = "select MAX(cid) from Covers";

            int i = 0;
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                i = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

            return i;

        }

        return 0;
    }

    /**
     * Largest loyalty card id from the local store; 0 online.
     */
    public int getMaxLCardId() {
        if (LoginActivity.WithoutInternet == true) {
            String query = "select max(lcardid) from lcardtrans";

            int i = 0;
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                i = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

            return i;

        }

        return 0;
    }

    /**
     * Largest loyalty detail id from the local store; 0 online.
     */
    public int getMaxDLCardId() {
        if (LoginActivity.WithoutInternet == true) {
            String query = "select max(dlcardid) from lcardtransdet";

            int i = 0;
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                i = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

            return i;

        }

        return 0;
    }

    public static String centreAlign(String text, int width) {
        return StringUtilsClass.center(text, width);
    }

    /**
     * Pads on the right to n columns and never cuts longer text, e.g. padRight("Qty", 6) gives
     * "Qty" plus three spaces.
     */
    public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    /**
     * Pads on the left, right-aligning numbers, e.g. padLeft("22.5", 8) gives four spaces then
     * 22.5.
     */
    public static String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }

    /**
     * Stores billId as the BILLNO counter, so the next selectBillID returns it plus one.
     */
    public void updateBillId(int billId) {
        if (LoginActivity.WithoutInternet == true) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("BILLID", billId);
            DatabaseAccess.database.update("BILLNO", contentValues, null, null);
        } else {
            try {
                PreparedStatement pst = LoginActivity.getCon().prepareStatement("update BILLNO set BILLID = ?");
                pst.setInt(1, billId);
                pst.executeUpdate();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the token number and today's date in S_RECNO; returns the rows updated, or -1 if the
     * remote update throws, and restPayment prints only when this is positive.
     */
    public long updateRECId(int recId) {
        long result = -1;
        if (LoginActivity.WithoutInternet == true) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("RECID", recId);
            contentValues.put("RECDT", BillDT);

            result = DatabaseAccess.database.update("S_RECNO", contentValues, null, null);
        } else {
            try {
                PreparedStatement pst = LoginActivity.getCon().prepareStatement("update S_RECNO set RECID = ?, RECDT = ?");
                pst.setInt(1, recId);
                pst.setString(2, BillDT);
                result = pst.executeUpdate();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the next token number for today. If the stored date differs from today the counter
     * is reset to 0 and -1 is returned, so the caller reads again and gets 1; -1 also comes back
     * when there is no row.
     */
    public int selectRecId() {
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        dateFormat.setLenient(false);
        Date date = new Date();
        String currentDate = dateFormat.format(date);
        if (LoginActivity.WithoutInternet == true) {
            int recno = -1;

            Cursor cursor = DatabaseAccess.database.rawQuery("select RECID, RECDT from S_RECNO", null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                recno = cursor.getInt(0);
                recno++;
                String recDate = cursor.getString(1);
                try {
                    // The parsed value is not kept; only the string comparison below decides.
                    dateFormat.parse(recDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (currentDate.equals(recDate) == false) {
                    updateRECId(0);
                    return -1;
                }
                cursor.moveToNext();
            }
            cursor.close();
            return recno;

        } else {
            int recno = -1;
            try {
                PreparedStatement pst = LoginActivity.getCon().prepareStatement("select RECID, RECDT from S_RECNO");
                ResultSet rs = pst.executeQuery();

                if (rs.next()) {
                    recno = rs.getInt("RECID");
                    recno++;
                    String recDate = dateFormat.format(rs.getDate("RECDT"));
                    if (currentDate.equals(recDate) == false) {
                        updateRECId(0);
                        return -1;
                    }
                }
            } catch (SQLException e) {
                Toast.makeText(getContext(), "Error" + e, Toast.LENGTH_LONG).show();
            }
            return recno;
        }
    }


    /**
     * Loads payment types. The CASH row is not listed: it only labels the cash card and resets
     * tender and change. Other rows go to payments and their names to paytype in the same order,
     * so an adapter position indexes either.
     */
    private List<Payment> getPayment() {
        List<Payment> payments = new LinkedList<>();
        paytype = new LinkedList<>();
        query = "select PAYID, PAYNAME, PAYTYPE from PAYTYPE";

        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Integer id = cursor.getInt(0);
                String name = cursor.getString(1);
                String type = cursor.getString(2);

                if (name.equals("CASH")) {
                    tendAmount.setText(ItemListAdapter.Tamount + "");
                    BalaceAmountTextView.setText("0");
                    CashPaymentModeTextView.setText(name);
                    cursor.moveToNext();
                    continue;
                }

                paytype.add(name);
                payments.add(new Payment(id, name, type));
                cursor.moveToNext();
            }
            cursor.close();
        } else {

            try {

                PreparedStatement st = LoginActivity.getCon().prepareStatement(query);
                ResultSet rs = st.executeQuery();

                while (rs.next()) {
                    Integer id = rs.getInt("PAYID");
                    String name = rs.getString("PAYNAME");
                    String type = rs.getString("PAYTYPE");
                    if (name.equals("CASH")) {
                        tendAmount.setText(ItemListAdapter.Tamount + "");
                        BalaceAmountTextView.setText("0");
                        CashPaymentModeTextView.setText(name);
                        continue;
                    }

                    paytype.add(name);
                    payments.add(new Payment(id, name, type));
                }

            } catch (SQLException e) {
                Toast.makeText(getContext(), "Error " + e, Toast.LENGTH_SHORT).show();
            }
        }

        return payments;
    }


    /**
     * Loads discount presets into the name list for the adapter and the Discount list with
     * percentage and amount, in the same order.
     */
    public List<Discount> getDiscount() {
        disname = new LinkedList<>();
        List<Discount> discounts = new LinkedList<>();
        query = "select DISNAME, PER, AMT from DISCOUNT";
        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String sdisname = cursor.getString(0);
                Float sper = cursor.getFloat(1);
                Float samt = cursor.getFloat(2);

                disname.add(sdisname);
                discounts.add(new Discount(sdisname, sper, samt));
                cursor.moveToNext();
            }
            cursor.close();
        } else {

            try {

                PreparedStatement st = LoginActivity.getCon().prepareStatement(query);
                ResultSet rs = st.executeQuery();
                while (rs.next()) {
                    String sdisname = rs.getString("DISNAME");
                    Float sper = rs.getFloat("PER");
                    Float samt = rs.getFloat("AMT");
                    disname.add(sdisname);
                    discounts.add(new Discount(sdisname, sper, samt));
                }

            } catch (SQLException e) {
                Toast.makeText(getContext(), "Error " + e, Toast.LENGTH_SHORT).show();
            }
        }

        return discounts;
    }

    /**
     * Shared discount percentage, set by savediscount, the preset dialog and redeem_discount, and
     * used by their item loops.
     */
    float per = 0;
    /**
     * Bill total before rounding in payment() and saveSplit(); savediscount also uses it briefly
     * for the typed amount.
     */
    double amt = 0;
    /**
     * Discount amount in currency, stored as DISAMTF and DISAMT and subtracted from taxable before
     * payment().
     */
    double disamtf;
    /**
     * Discount percentage applied per item in insertBillDetails and calculateSubTax; amount
     * discounts are converted to it.
     */
    double disperf;


    /**
     * Applies the typed discount. Both fields empty only hides the panel. A percentage over 50 or
     * an amount over half of Tamount is refused with a toast; otherwise the totals and Tamount are
     * recomputed as in the preset dialog.
     */
    public void savediscount() {
        amt = 0;
        per = 0;
        String str_per = discountPercentage.getText().toString();
        String str_amt = discountAmount.getText().toString();
        if (!str_per.equals(""))
            per = (Float.valueOf(str_per));
        if (!str_amt.equals(""))
            amt = ((Float.valueOf(str_amt)));


        if (str_per.equals("") && str_amt.equals("")) {
            discountHolder.setVisibility(View.GONE);
            discountAmount.setVisibility(View.GONE);
            discountPercentage.setVisibility(View.GONE);
            discountButton.setVisibility(View.GONE);

            return;
        }

        double sum = 0.00;
        // A percentage takes precedence when both fields hold text.
        if (per > 0.00) {
            if (per > 50) {
                Toast.makeText(getContext(), "Max. Discount  Allowed is 50%", Toast.LENGTH_LONG).show();
                discountPercentage.setText("");
                return;
            }
            temptotamt = 0.00;
            temptaxamt = 0.00;
            disperf = per;
            for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                if (Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0)
                    break;
                double x = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
                double amt = x - (per * x / 100);
                double taxrate = MainActivity2.orderedItem.get(i).getTaxrate();

                double taxamt = (double) (amt * taxrate / 100);
                sum += amt + taxamt;
                temptotamt += x;
                x = (x - (per * x / 100));
                temptaxamt = temptaxamt + (double) (x * taxrate / 100);
            }
            temptaxamt = round(temptaxamt, 2);

            disamtf = temptotamt * per / 100;
            Toast.makeText(getContext(), "" + disamtf, Toast.LENGTH_SHORT).show();

        } else if (amt > 0.00) {
            // Integer halving: for Tamount 511 the limit is 255, so 256 is refused.
            if (amt > ItemListAdapter.Tamount / 2) {
                Toast.makeText(getContext(), "Max. Discount  Allowed is 50%", Toast.LENGTH_LONG).show();
                discountAmount.setText("");
                return;
            }
            disperf = 0.00;
            disamtf = amt;
            float temptamt = 0;
            for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                if (Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0)
                    break;
                temptamt += Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
            }
            if (temptamt != 0.00) {
                // The amount becomes a percentage of the undiscounted subtotal, e.g. 50 of 500
                // gives 10%.
                per = (float) (amt * 100 / temptamt);
            }
            temptotamt = 0.00;
            temptaxamt = 0.00;
            disperf = per;
            for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                if (Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0)
                    break;
                double x = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
                double amt = x - (per * x / 100);
                double taxrate = MainActivity2.orderedItem.get(i).getTaxrate();
                double taxamt = (double) (amt * taxrate / 100);
                sum += amt + taxamt;
                temptotamt += x;
                x = (x - (per * x / 100));
                temptaxamt = temptaxamt + (double) (x * taxrate / 100);
            }

            temptaxamt = round(temptaxamt, 2);
            disamtf = temptotamt * per / 100;
            disamtf = round(disamtf, 2);
            Toast.makeText(getContext(), "" + disamtf, Toast.LENGTH_SHORT).show();

        } else {
            // Reached when the typed values are not positive, such as "0"; the totals are
            // recomputed with per as entered, which for 0 means no discount.
            temptotamt = 0.00;
            temptaxamt = 0.00;
            disperf = per;
            for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
                if (Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0)
                    break;
                double x = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
                double amt = x - (per * x / 100);
                double taxrate = MainActivity2.orderedItem.get(i).getTaxrate();

                double taxamt = (double) (amt * taxrate / 100);
                sum += amt + taxamt;
                temptotamt += x;
                x = (x - (per * x / 100));
                temptaxamt = temptaxamt + (double) (x * taxrate / 100);
            }
            temptaxamt = round(temptaxamt, 2);

            disamtf = temptotamt * per / 100;

            Toast.makeText(getContext(), "" + disamtf, Toast.LENGTH_SHORT).show();
        }

        DiscountAmountTextView.setText("Discount : " + disamtf);
        // Tamount is the sum rounded to a whole number; the labels and tender follow it, and the
        // panel is hidden and cleared.
        int amount = (int) round(sum, 0);

        ItemListAdapter.Tamount = amount;
        FirstFragment.AmountTextView.setText("Amount :" + "" + ItemListAdapter.Tamount);
        totalAmountTextView.setText("Amount :" + "" + ItemListAdapter.Tamount);
        tendAmount.setText("" + ItemListAdapter.Tamount);
        discountHolder.setVisibility(View.GONE);
        discountAmount.setVisibility(View.GONE);
        discountAmount.setText("");
        discountPercentage.setVisibility(View.GONE);
        discountPercentage.setText("");
        discountButton.setVisibility(View.GONE);
    }

    public static PaymentActivity newInstance() {
        PaymentActivity f = new PaymentActivity();
        return f;
    }

    /**
     * Sale type names in table order; the first is selected by default.
     */
    public List<String> getSaleType() {
        List<String> saleType = new LinkedList<>();

        query = "select SALENAME from SALETYPE";

        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                saleType.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } else {


            try {
                PreparedStatement st = LoginActivity.getCon().prepareStatement(query);
                ResultSet rs = st.executeQuery();
                while (rs.next()) {

                    String sname = rs.getString("SALENAME");
                    saleType.add(sname);

                }

            } catch (SQLException e) {
                Toast.makeText(getContext(), "Error " + e, Toast.LENGTH_SHORT).show();
            }
        }

        return saleType;
    }



    /**
     * Returns the first printer address from PNAME rows flagged BILL = 1, or "1" when none is
     * found or the remote query fails.
     */
    public static String getIp() {
        String table = "PNAME";
        String colID = "IPADDRESS";
        String query = "select " + colID + " from " + table + " where BILL = 1";
        List<String> ipAddresses = new LinkedList<>();

        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ipAddresses.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } else {


            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                ResultSet rs = stmt.executeQuery(query);


                while (rs.next()) {
                    ipAddresses.add(rs.getString("IPADDRESS"));
                }
            } catch (SQLException e) {
            }
        }

        if (ipAddresses.size() > 0)
            return ipAddresses.get(0);
        else return "1";
    }

    /**
     * Advances the KOTNO counter by one, stores it, and keeps it in kotno for the ticket being
     * printed.
     */
    public void updatekotno() {

        if (LoginActivity.WithoutInternet == true) {


            String query = "select KOTNO from KOTNO";
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                kotno = cursor.getInt(0);
                cursor.moveToNext();
            }
            // Incremented even when the table is empty, continuing from the previous kotno.
            kotno++;
            cursor.close();


            ContentValues contentValues = new ContentValues();
            contentValues.put("KOTNO", kotno);
            DatabaseAccess.database.update("KOTNO", contentValues, null, null);
            return;
        } else {

            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                String query = "select KOTNO from KOTNO";
                ResultSet rs = stmt.executeQuery(query);

                if (rs.next()) {
                    kotno = rs.getInt("KOTNO");
                    kotno++;
                }

            } catch (SQLException e) {
                Toast.makeText(getContext(), "Error occured" + e.getMessage(), Toast.LENGTH_SHORT).show();


            }

            try {
                PreparedStatement pst = LoginActivity.getCon().prepareStatement("update kotno set kotno = ?");
                pst.setInt(1, kotno);
                pst.executeUpdate();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored KOTNO plus one without storing it, or -1 if there is no row or the read
     * fails.
     */
    private int getKotNo() {
        int kotno = -1;
        if (LoginActivity.WithoutInternet == true) {

            Cursor cursor = DatabaseAccess.database.rawQuery("select KOTNO from KOTNO", null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                kotno = cursor.getInt(0);
                kotno++;
                cursor.moveToNext();
            }
            cursor.close();

        } else {

            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                String query = "select KOTNO from KOTNO";
                ResultSet rs = stmt.executeQuery(query);

                if (rs.next()) {
                    kotno = rs.getInt("KOTNO");
                    kotno++;
                }

            } catch (SQLException e) {
                Toast.makeText(getContext(), "Error occured" + e.getMessage(), Toast.LENGTH_SHORT).show();


            }
        }
        return kotno;
    }

    /**
     * Shows the selected customer's name and point totals; the redeem button and its set-up appear
     * only for a nonzero point balance, and the whole panel hides when no customer is chosen.
     */
    private void setUPRedeemDialog() {
        if (FirstFragment.finalCustomer != null) {
            customer_info.setVisibility(View.VISIBLE);
            cust_name = rootView.findViewById(R.id.customer_name);

            cust_phone = rootView.findViewById(R.id.phone);
            cust_reward = rootView.findViewById(R.id.reward);

            if (FirstFragment.finalCustomer.getBalamt() != null && !FirstFragment.finalCustomer.getBalamt().equals("")) {
                int balAmt = Integer.parseInt(FirstFragment.finalCustomer.getBalamt());
                // The points' money value, points times CustomerSearchFragment.sale_amount, is
                // shown in the phone label.
                float rewardValue = balAmt * CustomerSearchFragment.sale_amount;
                if (balAmt != 0) {
                    cust_phone.setText("Reward :  " + rewardValue);
                    cust_reward.setText("Points : " + FirstFragment.finalCustomer.getBalamt());
                    redeem.setVisibility(View.VISIBLE);
                    setUpRedeemSystem();
                } else {
                    redeem_card.setVisibility(View.GONE);
                }
            } else {
                redeem_card.setVisibility(View.GONE);
            }
            cust_name.setText(FirstFragment.finalCustomer.getAccount());

        } else {
            redeem_card.setVisibility(View.GONE);
            customer_info.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the redeemable maximum, wires the redeem dialog and fills it. Example: 200 points at
     * 0.5 each are worth 100; with Tamount 80 the maximum drops to 80 / 0.5 = 160 points.
     */
    private void setUpRedeemSystem() {

        int total_redeem = (Integer.parseInt(FirstFragment.finalCustomer.getBalamt()));
        int balancePoint = Integer.parseInt(FirstFragment.finalCustomer.getBalamt());
        valid_redeem = (int) ((float) totamt * 80 / 100 / CustomerSearchFragment.sale_amount);

        float rewardValue = balancePoint * CustomerSearchFragment.sale_amount;
        valid_redeem = total_redeem;
        if (rewardValue > ItemListAdapter.Tamount) {
            valid_redeem = (int) (ItemListAdapter.Tamount / CustomerSearchFragment.sale_amount);
        }
        redeem_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeem_et.setText(FirstFragment.finalCustomer.getBalamt());
                redeem_et.requestFocus();
            }
        });
        redeem_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeem_dialog.cancel();
            }
        });
        // OK turns the entered points into money, red_point times sale_amount truncated, e.g. 160
        // points at 0.5 gives 80, and applies it as a discount.
        redeem_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                red_point_bal = Integer.parseInt(redeem_bal_left.getText().toString());
                red_point = total_redeem - red_point_bal;

                int redemption = (int) (red_point * CustomerSearchFragment.sale_amount);
                redeem_discount(redemption);
                redeem_dialog.dismiss();
            }
        });
        redeem_cus_name.setText(FirstFragment.finalCustomer.getAccount());
        redeem_cus_mail.setText(FirstFragment.finalCustomer.getEmailid());
        redeem_phone.setText(FirstFragment.finalCustomer.getRef() + "");
        redeem_bal.setText(FirstFragment.finalCustomer.getBalamt() + "");

        redeemWatcher = new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input shows the full balance left; input above the maximum is replaced by
                // it, which fires this watcher again with a valid value; otherwise points left =
                // balance - points, e.g. 200 - 160 = 40.
                String text = s.toString();
                if (text.equals("")) {
                    redeem_bal_left.setText(total_redeem + "");
                    return;
                }
                int points = Integer.parseInt(text);
                if (points > valid_redeem) {
                    redeem_et.setText(valid_redeem + "");
                    return;

                }
                int pointsLeft = total_redeem - points;
                redeem_bal_left.setText(pointsLeft + "");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        redeem_et.addTextChangedListener(redeemWatcher);
        // Pre-fills the maximum, which through the watcher sets the left balance.
        redeem_et.setText(valid_redeem + "");
        // Until OK is pressed nothing is redeemed and the balance left is the full balance.
        red_point_total = total_redeem;
        red_point = 0;
        red_point_bal = total_redeem;
        redeem_et.requestFocus();

    }

    /**
     * Updates the customer's loyalty card row if one exists, otherwise creates it and the detail
     * rows; only the first matching lcardtrans row is used, and only the local store is read.
     */
    private void redeem_System() {

        String query = "select lcardid,addamt, totalamt,saleamt from lcardtrans where lgroupid = " + FirstFragment.finalCustomer.getId();

        Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            lcardid = cursor.getInt(0);
            addamt = cursor.getFloat(1);
            totalamt = cursor.getFloat(2);
            saleamt = cursor.getFloat(3);
            updateLCardTrans();
        } else {
            insertInLcardTrans();
            insertIntoDet();
        }


    }

    /**
     * Totalamt and saleamt of the existing lcardtrans row, read by redeem_System and increased by
     * updateLCardTrans.
     */
    float totalamt;
    float saleamt;

    /**
     * Adds a detail row and a temp-detail row for a new card that differ only in totalamt, 0
     * versus Tamount; the bill date and id go into deletedon and deletedby. It also sets meBal and
     * mpBal for the printed points block.
     */
    private void insertIntoDet() {

        ContentValues contentValues = new ContentValues();
        int dlcardid = getMaxDLCardId() + 1;
        int addamt = calc_current_points();
        int balAmt = 0;
        if (FirstFragment.finalCustomer.getBalamt() != null && !FirstFragment.finalCustomer.getBalamt().equals("")) {
            balAmt = Integer.parseInt(FirstFragment.finalCustomer.getBalamt());
        }

        meBal = addamt;
        mpBal = balAmt;
        contentValues.put("dlcardid", dlcardid);
        contentValues.put("lcardid", lcardid);
        contentValues.put("lcarddesc", 0);
        contentValues.put("activate", 0);
        contentValues.put("lgroupid", FirstFragment.finalCustomer.getId());
        contentValues.put("actamt", balAmt);
        contentValues.put("addamt", addamt);
        contentValues.put("balamt", addamt);
        contentValues.put("saleamt", 0);
        contentValues.put("totalamt", 0);
        contentValues.put("security", 0);
        contentValues.put("shortname", shortname);
        contentValues.put("location", location);
        contentValues.put("locationid", locationid);
        contentValues.put("terminalno", LoginActivity.android_id);
        contentValues.put("createdon", createdon);
        contentValues.put("createdby", LoginActivity.loginid);
        contentValues.put("updatedon", time);
        contentValues.put("updatedby", LoginActivity.loginid);
        contentValues.put("deletedon", BillDT);
        contentValues.put("deletedby", Billid);
        contentValues.put("deleted", 0);
        DatabaseAccess.database.insert("lcardtransdet", null, contentValues);

        contentValues.clear();
        contentValues.put("dlcardid", dlcardid);
        contentValues.put("lcardid", lcardid);
        contentValues.put("lcarddesc", 0);
        contentValues.put("activate", 0);
        contentValues.put("lgroupid", FirstFragment.finalCustomer.getId());
        contentValues.put("actamt", balAmt);
        contentValues.put("addamt", addamt);
        contentValues.put("balamt", addamt);
        contentValues.put("saleamt", 0);
        contentValues.put("totalamt", ItemListAdapter.Tamount);
        contentValues.put("security", 0);
        contentValues.put("shortname", shortname);
        contentValues.put("location", location);
        contentValues.put("locationid", locationid);
        contentValues.put("terminalno", LoginActivity.android_id);
        contentValues.put("createdon", createdon);
        contentValues.put("createdby", LoginActivity.loginid);
        contentValues.put("updatedon", time);
        contentValues.put("updatedby", LoginActivity.loginid);
        contentValues.put("deletedon", BillDT);
        contentValues.put("deletedby", Billid);
        contentValues.put("deleted", 0);
        DatabaseAccess.database.insert("lcardtempdet", null, contentValues);

    }

    /**
     * Adds this bill's points to the existing row: addamt and totalamt grow by the earned points,
     * balamt becomes points left after redemption plus earned, and saleamt grows by points
     * redeemed, e.g. 40 left and 9 earned give balamt 49.
     */
    private void updateLCardTrans() {
        ContentValues values = new ContentValues();
        int maxId = getMaxDLCardId();
        int addamt = calc_current_points();
        int balAmt = 0;
        if (FirstFragment.finalCustomer.getBalamt() != null && !FirstFragment.finalCustomer.getBalamt().equals("")) {
            balAmt = Integer.parseInt(FirstFragment.finalCustomer.getBalamt());
        }

        meBal = addamt;
        mpBal = balAmt;
        values.put("actamt", balAmt);
        values.put("addamt", this.addamt + addamt);
        values.put("totalamt", (totalamt + addamt));
        values.put("balamt", (red_point_bal + addamt));
        values.put("saleamt", (red_point + this.saleamt));

        DatabaseAccess.database.update("lcardtrans", values, "lcardid = ?", new String[]{lcardid + ""});

        insertInDetIfUserExists();

    }

    /**
     * Writes the detail rows for an existing card: lcardtransdet holds the redeemed points in
     * saleamt, while lcardtempdet holds their money value and the balance after earning.
     */
    private void insertInDetIfUserExists() {

        ContentValues contentValues = new ContentValues();
        int dlcardid = getMaxDLCardId() + 1;
        int addamt = calc_current_points();
        int balAmt = 0;
        if (FirstFragment.finalCustomer.getBalamt() != null && !FirstFragment.finalCustomer.getBalamt().equals("")) {
            balAmt = Integer.parseInt(FirstFragment.finalCustomer.getBalamt());
        }

        meBal = addamt;
        mpBal = balAmt;
        contentValues.put("dlcardid", dlcardid);
        contentValues.put("lcardid", lcardid);
        contentValues.put("lcarddesc", 0);
        contentValues.put("activate", 0);
        contentValues.put("lgroupid", FirstFragment.finalCustomer.getId());
        contentValues.put("actamt", balAmt);
        contentValues.put("addamt", addamt);
        contentValues.put("balamt", addamt);
        contentValues.put("saleamt", red_point);
        contentValues.put("totalamt", 0);
        contentValues.put("security", 0);
        contentValues.put("shortname", shortname);
        contentValues.put("location", location);
        contentValues.put("locationid", locationid);
        contentValues.put("terminalno", LoginActivity.android_id);
        contentValues.put("createdon", createdon);
        contentValues.put("createdby", LoginActivity.loginid);
        contentValues.put("updatedon", time);
        contentValues.put("updatedby", LoginActivity.loginid);
        contentValues.put("deletedon", BillDT);
        contentValues.put("deletedby", Billid);
        contentValues.put("deleted", 0);
        DatabaseAccess.database.insert("lcardtransdet", null, contentValues);

        int redemption = (int) (red_point * CustomerSearchFragment.sale_amount);
        contentValues.clear();
        contentValues.put("dlcardid", dlcardid);
        contentValues.put("lcardid", lcardid);
        contentValues.put("lcarddesc", 0);
        contentValues.put("activate", 0);
        contentValues.put("lgroupid", FirstFragment.finalCustomer.getId());
        contentValues.put("actamt", balAmt);
        contentValues.put("addamt", addamt);
        contentValues.put("balamt", addamt + red_point_bal);
        contentValues.put("saleamt", redemption);
        contentValues.put("totalamt", ItemListAdapter.Tamount);
        contentValues.put("security", 0);
        contentValues.put("shortname", shortname);
        contentValues.put("location", location);
        contentValues.put("locationid", locationid);
        contentValues.put("terminalno", LoginActivity.android_id);
        contentValues.put("createdon", createdon);
        contentValues.put("createdby", LoginActivity.loginid);
        contentValues.put("updatedon", time);
        contentValues.put("updatedby", LoginActivity.loginid);
        contentValues.put("deletedon", BillDT);
        contentValues.put("deletedby", Billid);
        contentValues.put("deleted", 0);
        DatabaseAccess.database.insert("lcardtempdet", null, contentValues);


    }

    /**
     * Creates a loyalty card row with the next lcardid, whose balance and total start at the
     * points earned on this bill.
     */
    private void insertInLcardTrans() {
        int maxId = getMaxLCardId();
        ++maxId;
        lcardid = maxId;

        int addamt = calc_current_points();
        ContentValues values = new ContentValues();
        values.put("lcardid", maxId);
        values.put("lgroupid", FirstFragment.finalCustomer.getId());
        values.put("actamt", 0);
        values.put("addamt", addamt);
        values.put("balamt", addamt);
        values.put("saleamt", 0);
        values.put("totalamt", addamt);
        values.put("lcarddesc", 0);
        values.put("activate", 0);
        values.put("security", 0);
        values.put("terminalno", LoginActivity.android_id);
        values.put("createdby", LoginActivity.loginid);
        values.put("shortname", shortname);
        values.put("location", location);
        values.put("locationid", locationid);
        values.put("createdon", createdon);
        values.put("updatedon", time);
        values.put("updatedby", 0);
        values.put("deletedby", 0);
        values.put("deleted", 0);

        DatabaseAccess.database.insert("lcardtrans", null, values);
    }

    /**
     * Points earned are Tamount divided by the actamt of the lcardtemp row with lcardid 1, in
     * integer division, e.g. 473 / 50 = 9.
     */
    private int calc_current_points() {

        Cursor cursor = DatabaseAccess.database.rawQuery("select actamt from lcardtemp where lcardid = 1", null);
        int amt = 0;

        if (cursor.moveToNext()) {
            amt = cursor.getInt(0);
        }
        // no points rate configured: nothing earned
        if (amt == 0)
            return 0;
        return ItemListAdapter.Tamount / amt;
    }

    /**
     * Applies a redemption amount as a discount by converting it to a percentage of the
     * undiscounted subtotal and recomputing the totals as savediscount does, e.g. 50 off a 500
     * subtotal gives 5000 / 500 = 10%.
     */
    private void redeem_discount(int total_redemption) {

        double sum = 0.00;
        int discount = total_redemption;
        disperf = 0;
        disamtf = total_redemption;

        float temptamt = 0;
        for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
            if (Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0)
                break;
            temptamt += Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
        }
        if (temptamt != 0.00) {
            // The product is cast to int before the float division, so a fractional redemption is
            // truncated.
            per = (int) (discount * 100) / (temptamt);
        }
        temptotamt = 0.00;
        temptaxamt = 0.00;
        disperf = per;
        for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
            if (Integer.valueOf(MainActivity2.orderedItem.get(i).getQuantity()) == 0)
                break;
            double x = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
            double amt = x - (per * x / 100);
            double taxrate = MainActivity2.orderedItem.get(i).getTaxrate();

            double taxamt = (double) (amt * taxrate / 100);
            sum += amt + taxamt;
            temptotamt += x;
            x = (x - (per * x / 100));
            temptaxamt = temptaxamt + (double) (x * taxrate / 100);
        }

        temptaxamt = round(temptaxamt, 2);
        disamtf = temptotamt * per / 100;
        Toast.makeText(getContext(), "" + disamtf, Toast.LENGTH_SHORT).show();


        disamtf = round(disamtf, 2);
        DiscountAmountTextView.setText("Discount : " + disamtf);
        int amount = (int) round(sum, 0);
        ItemListAdapter.Tamount = amount;
        FirstFragment.AmountTextView.setText("Amount :" + "" + ItemListAdapter.Tamount);
        totalAmountTextView.setText("Amount :" + "" + ItemListAdapter.Tamount);
        tendAmount.setText("" + ItemListAdapter.Tamount);
    }

    /**
     * Adds the points summary; the balance shown is points left after redemption plus points
     * earned, e.g. 40 + 9 = 49.
     */
    private void appendRedeemDiscountInPrint() {
        printBill = printBill + "\n----------------------------------------"
                + "\n      Point Opening Balance :  " + mpBal
                + "\n      Point Redeemed        :  " + red_point
                + "\n      Point Earned          :  " + meBal
                + "\n      Point Balance         :  " + (red_point_bal + meBal)
                + "\n----------------------------------------\n";

        htmlPrintBill += "<span  class=\"item15\"></span> <span class=\"item15\"></span>" +
                "\n\t<span class=\"item40\">Point Opening Balance</span> <span class=\"item10\">" + mpBal + " </span><br>";
        htmlPrintBill += "<span  class=\"item15\"></span> <span class=\"item15\"></span>" +
                "\n\t<span class=\"item40\">Point Redeemed</span> <span class=\"item10\">" + red_point + " </span><br>";
        htmlPrintBill += "<span  class=\"item15\"></span> <span class=\"item15\"></span>" +
                "\n\t<span class=\"item40\">Point Earned</span> <span class=\"item10\">" + meBal + " </span><br>";
        htmlPrintBill += "<b><span  class=\"item15\"></span> <span class=\"item15\"></span>" +
                "\n\t<span class=\"item40\">Point Balance</span> <span class=\"item10\">" + (red_point_bal + meBal) + " </span></b><br><hr>";
    }


    /**
     * Only request code 1 with RESULT_OK settles a split bill; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {
                saveSplit(data);
                return;
            }
        }
    }

    /**
     * Settles a split bill from BillSplit's result with the same counters, location and S_BILL
     * columns as payment(), but the cash, card, credit and cheque columns each get their own
     * rounded amount; restPayment(result, -1) then finishes and prints.
     */
    private void saveSplit(Intent payload) {
        long result = -1;
        MainActivity2.itemStateHidden = false;
        ((AppCompatActivity) getContext()).invalidateOptionsMenu();

        Billid = selectBillID();
        RecId = selectRecId();
        if (RecId == -1) {
            RecId = selectRecId();
        }
        getLocation();


        round(temptaxamt, 2);

        // Here amt is tax plus taxable only.
        amt = round(temptaxamt + taxable, 2);
        roundoff = Math.round(amt) - amt;


        final Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        dateFormat.setLenient(false);
        String time = dateFormat.format(date);


        HashMap itemToPaytype = (HashMap) payload.getSerializableExtra(BillSplit.ITEM_PAYTYPE);
        HashMap<String, Float> payTypeToAmount = (HashMap<String, Float>) payload.getSerializableExtra(BillSplit.TYPE_AMOUNT);
        String crcustomer = payload.getStringExtra(BillSplit.CRCUSTOMER);
        // A payment type absent from the map contributes 0.
        float cashAmount = payTypeToAmount.containsKey("CASH") ? payTypeToAmount.get("CASH") : 0;
        float cardAmount = payTypeToAmount.containsKey("CARD") ? payTypeToAmount.get("CARD") : 0;
        float creditAmount = payTypeToAmount.containsKey("CREDIT") ? payTypeToAmount.get("CREDIT") : 0;
        float chequeAmount = payTypeToAmount.containsKey("CHEQUE") ? payTypeToAmount.get("CHEQUE") : 0;

        ContentValues contentValues = new ContentValues();
        contentValues.put("BILLID", Billid); //BILL ID
        contentValues.put("BILLNO", Billid);
        contentValues.put("FLOOR", "GF");
        if (saleType.get(saleTypePosition).equals("DELIVERY"))
            contentValues.put("TABLENO", "TA");
        else
            contentValues.put("TABLENO", "0");
        contentValues.put("WAITERNO", 0);
        contentValues.put("DISPERF", disperf);
        contentValues.put("DISAMTF", disamtf);
        contentValues.put("DISPERB", 0);
        contentValues.put("DISAMTB", 0);
        contentValues.put("DISAMT", disamtf);
        contentValues.put("RECNO", RecId);
        contentValues.put("BILLDT", BillDT);
        contentValues.put("PACKCHRG", 0);
        contentValues.put("CARDID", 0);
        contentValues.put("AID", 0);
        contentValues.put("SBC", 0);
        contentValues.put("SETTLE", "Y");
        contentValues.put("CHK", "Y");

        // CARD is flagged whenever the map holds a card amount.
        if (payTypeToAmount.containsKey("CARD"))
            contentValues.put("CARD", "Y");
        else
            contentValues.put("CARD", "N");


        String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        contentValues.put("LOCATION", location);
        contentValues.put("LOCATIONID", locationid);
        contentValues.put("SHORTNAME", shortname);
        contentValues.put("TERMINALNO", deviceId);
        contentValues.put("CREATEDBY", LoginActivity.loginid);
        contentValues.put("CREATEDON", createdon);
        contentValues.put("UPDATEDON", time);
        contentValues.put("UPDATEDBY", 0);
        contentValues.put("DELETEDON", "");
        contentValues.put("DELETEDBY", 0);
        contentValues.put("DELETED", 0);
        contentValues.put("VOID", "N");
        contentValues.put("CARDTYPE", "");
        contentValues.put("CARDNO", "");
        contentValues.put("REASON", "");
        contentValues.put("CHQNO", 0);
        contentValues.put("BALAMT", 0);
        contentValues.put("TAXABLEAMT", taxable);
        contentValues.put("NTAXABLEAMT", ntaxable);
        contentValues.put("TOTALAMT", temptotamt);
        contentValues.put("TAXAMT", round(temptaxamt, 2));
        contentValues.put("AMT", amt);
        contentValues.put("NETAMT", Math.round(amt));
        contentValues.put("ROUNDOFF", round(roundoff, 2));
        contentValues.put("CASHAMT", Math.round(cashAmount));
        contentValues.put("CARDAMT", Math.round(cardAmount));
        contentValues.put("CREDITAMT", Math.round(creditAmount));
        contentValues.put("CRCUSTOMER", crcustomer);
        contentValues.put("CHQAMT", Math.round(chequeAmount));

        result = DatabaseAccess.database.insert("S_BILL", null, contentValues);

        int coverId = getMaxCid();
        coverId++;

        int pack = Integer.parseInt(persons.getText().toString());
        final ContentValues contentValues2 = new ContentValues();
        contentValues2.put("billid", Billid);
        contentValues2.put("cid", coverId);
        contentValues2.put("billno", Billid);
        contentValues2.put("pack", pack);
        contentValues2.put("locationId", locationid);
        contentValues2.put("sno", 0);

        DatabaseAccess.database.insert("covers", null, contentValues2);
        // -1 makes the receipt and the email show CASH as payment mode.
        restPayment(result, -1);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    CardView cashCardView;

    /**
     * Builds the full-screen gift card dialog, shows the bill total, and wires card entry,
     * refresh, close and save.
     */
    private void setUpGiftCard() {

        giftDialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar);
        giftDialog.setContentView(R.layout.custom_dialog_gift_card);

        cardNo = giftDialog.findViewById(R.id.cardNo);
        giftCancle = giftDialog.findViewById(R.id.giftClose);
        giftOk = giftDialog.findViewById(R.id.giftOk);
        giftAmount = giftDialog.findViewById(R.id.giftAmount);
        giftBalanceLeft = giftDialog.findViewById(R.id.giftBalLeft);
        giftCardBalance = giftDialog.findViewById(R.id.giftCardBalance);
        giftRefreshBtn = giftDialog.findViewById(R.id.giftRefresh);
        tv_name = giftDialog.findViewById(R.id.tv_name);
        tv_phone = giftDialog.findViewById(R.id.tv_phoneNo);
        tv_email = giftDialog.findViewById(R.id.tv_emailId);
        tv_detail1 = giftDialog.findViewById(R.id.tv_detail1);
        tv_detail2 = giftDialog.findViewById(R.id.tv_detail2);
        image = giftDialog.findViewById(R.id.image);
        giftDetailCard = giftDialog.findViewById(R.id.giftDetailCard);

        // The amount is set once here; a later discount does not change this label.
        giftAmount.setText(ItemListAdapter.Tamount + "");

        giftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftDialog.show();
                cardNo.requestFocus();
            }
        });

        setUpCardListener();
        setUpRefreshButton();
        setUpGiftCloseButton();
        setUpGiftSaveButton();


    }

    /**
     * Close resets the dialog first, so the next opening starts empty.
     */
    private void setUpGiftCloseButton() {
        giftCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftRefresh();
                giftDialog.dismiss();
            }
        });
    }

    private void setUpRefreshButton() {
        giftRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftRefresh();
            }
        });
    }

    /**
     * The first text change schedules one lookup 500 ms later; keystrokes in between only update
     * cardString. The lookup normalises the number through Long.parseLong, e.g. 0012345 becomes
     * 12345, writes it back, starts the server lookup and locks the field.
     */
    private void setUpCardListener() {
        giftCardWatcher = new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                cardString = s.toString();

                if (!cardFetchEnable) {
                    cardFetchEnable = true;

                    Handler handler = new Handler();

                    Runnable r = new Runnable() {
                        public void run() {
                            if (cardString.equals(""))
                                return;
                            cardNumber = Long.parseLong(cardString);
                            // Rewriting the text fires the watcher again, but cardFetchEnable is
                            // already true, so no second lookup is scheduled.
                            cardNo.setText(cardNumber + "");
                            proceedToPayWithCard();
                            cardNo.setEnabled(false);
                        }
                    };
                    handler.postDelayed(r, 500);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        cardNo.addTextChangedListener(giftCardWatcher);
    }


    /**
     * checkInternetConnection returns true, so this always opens the card server connection named
     * by the card_server string resource and starts the lookup.
     */
    private void proceedToPayWithCard() {
        if (checkInternetConnection()) {
            cardConnection = new CardConnection();
            conn = cardConnection.CONN(getString(R.string.card_server), "", "", "");
            checkForRecord(getContext());
        }
    }


    private void checkForRecord(Context context) {
        new checkCard(context).execute("");
    }

    /**
     * Clears balances, member details and the card field; the watcher is removed while clearing so
     * the empty text schedules nothing, the fetch flag is reset, and OK stays disabled until a
     * balance check passes.
     */
    private void giftRefresh() {
        giftCardBalance.setText("");
        giftBalanceLeft.setText("");
        cardNo.removeTextChangedListener(giftCardWatcher);

        cardNo.setText("");
        cardNo.setEnabled(true);
        cardNo.requestFocus();
        cardFetchEnable = false;
        cardNo.addTextChangedListener(giftCardWatcher);

        tv_name.setText("");
        tv_phone.setText("");
        tv_email.setText("");
        tv_detail1.setText("");
        tv_detail2.setText("");
        image.setImageDrawable(null);
        giftDetailCard.setVisibility(View.GONE);

        giftOk.setEnabled(false);
    }

    private void setUpGiftSaveButton() {
        giftOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new saveButtonProcedure(getContext()).execute();
            }
        });
    }

    /**
     * Charges the gift card in one transaction: deducts Tamount from the card's lcardtemp balance,
     * records an lcardtempdet row and builds the gift print sections; on success the dialog closes
     * and GiftCardSave settles the bill.
     */
    private class saveButtonProcedure extends AsyncTask<String, String, String[]> {

        Context context;

        saveButtonProcedure(Context context) {
            this.context = context;
        }

        float balanceLeft = 0;
        String name, phone, email;

        /**
         * Reads the dialog's labels on the UI thread before the background work; the left balance
         * must parse as a number.
         */
        @Override
        protected void onPreExecute() {
            balanceLeft = 0;

            name = tv_name.getText().toString();
            phone = tv_phone.getText().toString();
            email = tv_email.getText().toString();

            balanceLeft = Float.parseFloat(giftBalanceLeft.getText().toString());
        }

        @Override
        protected void onPostExecute(String[] s) {
            if (s[0].equals("found")) {
                Toast.makeText(context, "Sale Updated", Toast.LENGTH_LONG).show();
                giftDialog.dismiss();
                GiftCardSave();
            }
        }

        @Override
        protected String[] doInBackground(String... strings) {

            String[] s = new String[20];
            Connection cn = conn;
            Calendar c = Calendar.getInstance();
            Date currentTime = c.getTime();
            String date = HelperFunctions.getCurrentDateTime();
            int billNo = selectBillID();

            // A negative left balance stops the charge before any update.
            if (balanceLeft < 0) {
                s[0] = "low bal";
                return s;
            }

            try {
                // Autocommit is off so the update and insert commit or roll back together; finally
                // turns it back on.
                cn.setAutoCommit(false);
                PreparedStatement pst = cn.prepareStatement("update lcardtemp set saleamt = saleamt+?, balamt = (balamt-?) ,updatedon = ? where lcarddesc = ?");
                pst.setFloat(1, ItemListAdapter.Tamount);
                pst.setFloat(2, ItemListAdapter.Tamount);
                pst.setString(3, date);
                pst.setLong(4, Long.parseLong(cardString));
                pst.execute();


                String SQL = "select lcardID,lgroupid,lgroup,actamt,balamt,SALEAMT," +
                        "CDATE,CTIME,LOCATION,LOCATIONID,TERMINALNO,updatedby,SHORTNAME,totalamt from lcardtemp " +
                        "where lcarddesc = ?";
                PreparedStatement stmt = cn.prepareStatement(SQL);
                stmt.setLong(1, Long.parseLong(cardString));
                ResultSet rs = stmt.executeQuery();
                // s[0] becomes found whenever no exception occurs, whether or not this select
                // returned a row.
                if (rs.next()) {

                    int lCardID = rs.getInt(1);
                    int lGroupId = rs.getInt(2);
                    String lgroup = rs.getString(3);
                    Float actAmt = rs.getFloat(4);
                    Float balAmt = rs.getFloat(5);
                    Float saleAmt = rs.getFloat(6);
                    String cdate = rs.getString(7);
                    String ctime = rs.getString(8);
                    int updatedBy = rs.getInt(12);
                    Float totalamt = rs.getFloat(14);

                    pst = cn.prepareStatement("INSERT INTO lcardtempdet (cname,lcardID,lcardDESC,activate,lgroupid" +
                            ",lgroup,addamt,actamt,balamt,SALEAMT,BILLID,BILLDT,CDATE,CTIME,LOCATION," +
                            "LOCATIONID,TERMINALNO, updatedON, updatedby,SHORTNAME,totalamt) " +
                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                    pst.setString(1, "Gift Card");
                    pst.setInt(2, lCardID);
                    pst.setLong(3, Long.parseLong(cardString));
                    pst.setByte(4, (byte) 1);
                    pst.setInt(5, lGroupId);
                    pst.setString(6, lgroup);

                    pst.setFloat(7, 0);
                    pst.setFloat(8, actAmt);
                    pst.setFloat(9, balAmt);
                    pst.setFloat(10, ItemListAdapter.Tamount);
                    pst.setInt(11, billNo);
                    pst.setString(12, date);
                    pst.setString(13, cdate);
                    pst.setString(14, ctime);
                    pst.setString(15, location);
                    pst.setInt(16, locationid);
                    pst.setString(17, LoginActivity.android_id);
                    pst.setString(18, date);
                    pst.setInt(19, updatedBy);
                    pst.setString(20, shortname);
                    pst.setFloat(21, totalamt);

                    pst.execute();

                    c = Calendar.getInstance();
                    String dateF = HelperFunctions.getDateF();
                    String time = HelperFunctions.getTime();

                    // The available balance printed is the balance read before charging minus
                    // Tamount, e.g. 500 - 473 = 27.
                    giftPrint = HelperFunctions.centerString(" GIFT CARD NO : " + cardString, 40) + "\n\n" +
                            HelperFunctions.centerString(name, 40) + "\n" +
                            HelperFunctions.centerString(phone, 40) + "\n" +
                            HelperFunctions.centerString(email, 40) +
                            "\n----------------------------------------\n" +
                            " CARD AMOUNT              Rs." + giftBalance + "\n" +
                            " SALE AMOUNT              Rs." + ItemListAdapter.Tamount + "\n" +
                            "----------------------------------------\n" +
                            " AVAILABLE BALANCE        Rs." + (giftBalance - ItemListAdapter.Tamount) + "\n" +
                            "----------------------------------------\n\n";

                    giftHtmlPrint = "";
                    giftHtmlPrint += "<br><b><center>" + "GIFT CARD NO : " + cardString + "</center></b>";
                    giftHtmlPrint += "<center>" + name + "</center>";
                    giftHtmlPrint += "<center>" + phone + "</center>";
                    giftHtmlPrint += "<center>" + email + "</center>";
                    giftHtmlPrint += "<hr>";
                    giftHtmlPrint += "<span class=\"item15\"></span>\n" +
                            "\t<span class=\"item40\">CARD AMOUNT </span> <span class=\"item40\">" + giftBalance + " </span><br>";

                    giftHtmlPrint += "</span> <span class=\"item15\"></span>\n" +
                            "\t<span class=\"item40\">SALE AMOUNT </span> <span class=\"item40\">" + ItemListAdapter.Tamount + " </span><br>";
                    giftHtmlPrint += "<hr></span> <span class=\"item15\"></span>\n" +
                            "\t<span class=\"item40\">BALANCE AMOUNT </span> <span class=\"item40\">" + (giftBalance - ItemListAdapter.Tamount) + " </span><hr><br>";
                    cn.commit();
                }
                cn.commit();
                s[0] = "found";
            } catch (Exception ex) {
                // Any failure rolls back and returns an error text, which onPostExecute ignores,
                // so the bill stays unsettled.
                try {
                    cn.rollback();
                } catch (SQLException ex1) {
                }
                s[0] = "error " + ex.getMessage();
            } finally {
                try {
                    cn.setAutoCommit(true);
                } catch (SQLException ex) {

                }
            }


            return s;
        }
    }

    /**
     * Settles a gift card sale: splits item amounts into taxable and non-taxable totals, subtracts
     * the discount, inserts the bill as CREDIT with GIFT CARD as credit customer, and finishes
     * with -2 so the gift sections print.
     */
    private void GiftCardSave() {

        for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
            Float amt = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
            if (MainActivity2.orderedItem.get(i).getTaxid() == 3) {
                ntaxable += amt;
            } else {
                taxable += amt;
            }
        }
        taxable = taxable - disamtf;

        long result = payment("CREDIT", "GIFT CARD");

        restPayment(result, -2);

    }

    /**
     * Looks the card number up in LOYALTYCARD with ACTIVATE = 0 and, if found, starts the balance
     * check. Empty input or an SQL error returns null, and an unknown card returns error; both
     * clear the card field.
     */
    private class checkCard extends AsyncTask<String, String, String[]> {

        Context context;

        checkCard(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            cardString = cardNo.getText().toString();
        }

        @Override
        protected void onPostExecute(String[] s) {
            if (s == null) {
                cardNo.setText("");
                return;
            }

            if (s.length > 0) {
                if (s[0].startsWith("error")) {
                    cardNo.setText("");
                    return;
                }

                String msg = s[1];

                new checkLCardTemp(context).execute("");
            }
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String[] s = new String[20];
            if (cardString.equals("") || cardString == null) {
                return null;
            }
            try {
                String SQL = "select * from LOYALTYCARD where LCARDDESC = ? and ACTIVATE = 0";
                PreparedStatement stmt = conn.prepareStatement(SQL);
                stmt.setString(1, cardString);
                ResultSet rs = stmt.executeQuery();
                int rowcount = rs.getFetchSize();
                if (rs.next()) {
                    s[0] = rs.getString("SECURITY");
                    s[1] = rs.getString("lgroup");
                    s[2] = rs.getString("lgroupid");

                } else {
                    s[0] = "error";
                }
            } catch (SQLException ex) {
                s[0] = "error " + ex.getMessage();
                return null;
            }
            return s;
        }
    }

    /**
     * Reads the card's balance from lcardtemp, then always starts loadMember. OK is enabled only
     * when the balance covers Tamount, e.g. 500 against 473 leaves 27 and enables it, while 400
     * disables it.
     */
    private class checkLCardTemp extends AsyncTask<String, String, String[]> {

        Context context;

        checkLCardTemp(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        float bal;

        @Override
        protected void onPostExecute(String[] s) {
            new loadMember(context).execute("");
            if (s[0].equals("found")) {
                giftBalance = bal;
                giftCardBalance.setText(bal + "");
                giftBalanceLeft.setText((bal - ItemListAdapter.Tamount) + "");
                if ((bal - ItemListAdapter.Tamount) < 0) {
                    giftOk.setEnabled(false);
                } else
                    giftOk.setEnabled(true);
            }
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String[] s = new String[20];
            try {
                String SQL = "select * from lcardtemp where LCARDDESC = ?";
                PreparedStatement stmt = conn.prepareStatement(SQL);
                stmt.setLong(1, Long.parseLong(cardString));
                ResultSet rs = stmt.executeQuery();
                int rowcount = rs.getFetchSize();
                if (rs.next()) {
                    s[0] = "found";
                    bal = rs.getFloat("balamt");
                } else {
                    s[0] = "error";
                }
            } catch (SQLException | NumberFormatException ex) {
                s[0] = "error " + ex.getMessage();
                return s;
            }
            return s;
        }
    }

    private boolean checkInternetConnection() {
        return true;
    }

    /**
     * Loads the holder's name, reference, add1 to add3 and picture from master by card number into
     * the dialog; add1 is shown as the email and kept as giftMail for the email screen.
     */
    private class loadMember extends AsyncTask<String, String, String[]> {

        Context context;

        loadMember(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        String name, phone, email, detail1, detail2;
        byte[] data;

        @Override
        protected void onPostExecute(String[] s) {
            // s[0] stays null when the query throws, since that exception is swallowed, and
            // nothing is shown then.
            if (s[0] == null)
                return;

            if (s[0].equals("success")) {
                giftDetailCard.setVisibility(View.VISIBLE);
                tv_name.setText(name);
                tv_phone.setText(phone);
                tv_email.setText(email);
                tv_detail1.setText(detail1);
                tv_detail2.setText(detail2);
                giftMail = email;

                // The picture is decoded from the stored bytes only when they are present.
                if (data != null) {
                    Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
                    image.setImageBitmap(b);
                }

            }
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String[] s = new String[1];
            try {
                String SQL = "select account,ref,add1,add2,add3,picImage from master where ccno = ?";
                PreparedStatement stmt = conn.prepareStatement(SQL);
                stmt.setLong(1, Long.parseLong(cardString));
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    name = rs.getString(1);
                    phone = rs.getString(2);
                    email = rs.getString(3);
                    detail1 = rs.getString(4);
                    detail2 = rs.getString(5);
                    data = rs.getBytes(6);


                    s[0] = "success";
                } else {
                    s[0] = "no data";
                }
            } catch (Exception e) {
            }
            return s;
        }
    }


}
