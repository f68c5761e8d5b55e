/*
 * Shows one completed bill passed in through the intent extras, lists its line items from
 * S_BILLDETAIL, and lets the user change the payment type and rewrite the bill totals. onCreate
 * loads the rows into the item list and the parallel static billDetId list. The two lists must
 * stay index-aligned, because saveChanges looks up a detail id by list position. saveChanges
 * deletes complimentary lines, sums the remaining lines into shared total fields, and payment
 * writes those totals to S_BILL. Every query goes to local SQLite when
 * LoginActivity.WithoutInternet is set and to the JDBC connection otherwise; the print button
 * saves first, then builds the receipt with RefundActivity's static helpers.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter;
import com.ats.fnb.pos.ats_bill.Model.Bill;
import com.ats.fnb.pos.ats_bill.Model.Item;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ViewCompleteBill extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager itemLayoutManager;
    /**
     * Bill handed in under the "bill" extra; payment writes the new net amount into whichever
     * payment column matches the chosen type.
     */
    Bill bill;
    TextView billno;
    TextView time;
    TextView paytype;
    TextView amount;
    private ItemListAdapter itemListAdapter;
    private List<Item> item;
    Button printnsaveButton,saveButton;
    int billnumber;
    EditText remarksEditText,passwordEditText;
    String invoice;
    String password;
    /**
     * disamt is never assigned, so it stays 0.0 and subtracting it from taxable changes nothing;
     * payment sets amt and roundoff, and the print footer reads them.
     */
    double totalamt = 0.0, taxamt = 0.0, disamt = 0.0, amt = 0.0, roundoff = 0.0;
    /**
     * Passed unchanged to RefundActivity.header2; nothing in this class assigns it.
     */
    int RecId = -1;
    Date billDT = new Date();
    double ntaxable = 0.0, taxable = 0.0;
    /**
     * Running sums that start at zero and are only ever added to; saveChanges fills them, and
     * payment and the print footer read them.
     */
    double temptaxamt = 0.0, temptotamt = 0.0;
    /**
     * Payment-column values set by payment; each recognised type puts the bill amount in one
     * amount string and "0" in the others.
     */
    String receipt = "", cashamt = "0", chqamt = "0", creditamt = "0", card = "N", cardamt = "0", cardno, chqno;
    Spinner mPayType;
    ArrayList<String> payType;
    String currentTime,crcustomer,cardid="0",billdt;
    /**
     * Detail row ids in the same order as item, rebuilt by loadBillItems; being static,
     * the list is shared by every instance of the class.
     */
    public static List<Integer> billDetId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_completebill);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a "bill" parcelable and an "invoice" string; a missing
        // bill fails at the first bill getter below.
        bill = extras.getParcelable("bill");
        invoice = extras.getString("invoice");
        setTitle(extras.getString("label"));


        billno = (TextView) findViewById(R.id.billno);
        time = (TextView) findViewById(R.id.time_tv);
        paytype = (TextView) findViewById(R.id.payment_mode);
        amount = (TextView) findViewById(R.id.amount_tv);
        recyclerView = (RecyclerView) findViewById(R.id.order_item_recyclerView);
        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        printnsaveButton = (Button) findViewById(R.id.printnsave);
        saveButton = (Button) findViewById(R.id.save);
        mPayType = (Spinner) findViewById(R.id.cardType);

        billnumber = bill.getBillno();
        billno.setText("" + bill.getBillno());
        time.setText(bill.getTime());
        paytype.setText(bill.getPaymentmode());
        amount.setText(bill.getAmount());
        // substring(10) keeps the time text from its eleventh character on, and throws if the text
        // is shorter than 10 characters; the result is the date text given to the printed header.
        billdt = bill.getTime().substring(10);

        itemLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(itemLayoutManager);


        // Must run before the adapter is built, because it creates the item list the adapter
        // receives.
        loadBillItems(billnumber);

        itemListAdapter = new ItemListAdapter((this.getClass().getSimpleName()), item);

        recyclerView.setAdapter(itemListAdapter);


        payType = fetchPayType();

        final ArrayAdapter<String> mModeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, payType);
        mPayType.setAdapter(mModeAdapter);
        // The list labels credit bills "CREDIT : <customer>" and cheque bills "CHQAMT"; they are
        // matched to the CREDIT and CHEQUE entries, the other labels exactly.
        int pos = payType.indexOf(bill.getPaymentmode().startsWith("CREDIT") ? "CREDIT" : bill.getPaymentmode().equals("CHQAMT") ? "CHEQUE" : bill.getPaymentmode());
        mPayType.setSelection(pos);


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 saveChanges();
            }
        });


        printnsaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving first fills temptotamt, temptaxamt, amt and roundoff, which the footer
                // below reads; saveChanges calls finish, but that only schedules closing, so the
                // printing steps still run.
                saveChanges();
                // Builds the receipt in order: header, second header, detail lines, totals footer,
                // closing footer. Each call receives the text built so far and returns the next
                // version.
                receipt=RefundActivity.getBillHeader("");
                receipt=RefundActivity.header2(receipt,billnumber,RecId,invoice,billdt);
                receipt=RefundActivity.getBillDetails(receipt,billnumber);
                receipt=RefundActivity.footer2(receipt,temptotamt,temptaxamt,amt,disamt,roundoff,mPayType.getSelectedItem().toString(),"","");
                receipt=RefundActivity.getFooter(receipt);

                RefundActivity.printBill(ViewCompleteBill.this,receipt);

                finish();
            }
        });


        // This action bar title replaces the one set from the "label" extra.
        getSupportActionBar().setTitle("Selected Bill");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Makes two passes over item: the first deletes complimentary lines from the detail table, and
     * the second sums the lines that are not complimentary.
     */
    private void saveChanges()
    {

        // Deletion uses billDetId.get(i), so item and billDetId must hold the same order; in JDBC
        // mode a successful delete also removes that entry from item, so the loop runs from the
        // end and the entries still to be visited keep their positions.
        for ( int i = item.size() - 1 ; i >= 0; i--)
        {

            if(item.get(i).isComplimentary()) {
                deleteFromBillDetail(billDetId.get(i),i,billnumber);
            }
        }


        for (int i = 0 ; i < item.size(); i++) {
            if(!item.get(i).isComplimentary()) {
                float taxrate = item.get(i).getTaxrate();

                // The line amount is rate times quantity, both parsed from strings. For example,
                // "12.5" and "2" give 25.0, and at a taxrate of 5 that adds 1.25 to temptaxamt.
                Float lineAmount = Float.parseFloat(item.get(i).getRate()) * Float.parseFloat(item.get(i).getQuantity());
                // Lines with taxid 3 go into ntaxable and all others into taxable, but tax is
                // still added for every line at its own rate.
                if (item.get(i).getTaxid() == 3)
                {
                    ntaxable = ntaxable + lineAmount;
                }
                else
                    taxable = taxable + lineAmount;
                temptotamt = temptotamt + lineAmount;
                temptaxamt = temptaxamt + (lineAmount * taxrate / 100);

            }

        }
        // Tax is rounded to two places once, after the full sum, not per line.
        temptaxamt = PaymentActivity.round(temptaxamt, 2);
        taxable = taxable - disamt;
        payment(billnumber);

        finish();
    }

    /**
     * Replaces item and billDetId with fresh lists and fills them from the bill's detail rows
     * ordered by BILLDETID. Each row's tax rate is then looked up in TAXTYPE, one extra query per
     * row.
     */
    private void loadBillItems(int billnumber)
    {
        String SQL = "select itemdesc,RATE,QTY, itemcode, itemid, taxid,BillDetId from S_BILLDETAIL  where billid =" + billnumber+" order by BILLDETID";
        String taxSql;
        item = new LinkedList<Item>();
        billDetId = new LinkedList<Integer>();
        String itemdesc, rate, itemcode;
        Integer qty;
        Integer itemid;
        Integer taxid;
        float taxrate = 0.0f;
        if (LoginActivity.WithoutInternet) {
            // The cursor is read by column position, so the select list order above must not
            // change.
            Cursor cursor = DatabaseAccess.database.rawQuery(SQL, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                itemdesc = cursor.getString(0);
                qty = cursor.getInt(2);
                Float amt = cursor.getFloat(1);
                rate = amt.toString();
                taxid = cursor.getInt(5);
                itemcode = cursor.getString(3);
                itemid = cursor.getInt(4);
                taxSql = "select taxrate from TAXTYPE where taxid =" + taxid;
                Cursor taxcr = DatabaseAccess.database.rawQuery(taxSql, null);
                taxcr.moveToFirst();
                // A taxid with no TAXTYPE row gives a rate of 0.
                if (!taxcr.isAfterLast())
                {
                    taxrate = taxcr.getFloat(0);
                }
                else
                {
                    taxrate = 0.0f;
                }
                billDetId.add(cursor.getInt(6));
                item.add(new Item(itemdesc, rate, qty.toString(), itemcode, itemid, taxid, taxrate, 0, "" + amt * qty));
                cursor.moveToNext();
            }
        }   else {
            try {
                Statement stmt = LoginActivity.getCon().createStatement();
                ResultSet rs = stmt.executeQuery(SQL);
                while (rs.next()) {
                    itemdesc = rs.getString("itemdesc");
                    qty = rs.getInt("QTY");
                    Float amt = rs.getFloat("RATE");
                    rate = amt.toString();
                    taxid = rs.getInt("taxid");
                    itemcode = rs.getString("itemcode");
                    itemid = rs.getInt("itemid");
                    taxSql = "select taxrate from TAXTYPE where taxid =" + taxid;
                    Statement taxstmt = LoginActivity.getCon().createStatement();
                    ResultSet taxrs = taxstmt.executeQuery(taxSql);
                    if (taxrs.next()) {
                        taxrate = taxrs.getFloat("taxrate");
                    } else {
                        taxrate = 0.0f;
                    }
                    billDetId.add(rs.getInt("BILLDETID"));

                    item.add(new Item(itemdesc, rate, qty.toString(), itemcode, itemid, taxid, taxrate, 0, "" + amt * qty));
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
                // A partial list must not be saved over the bill's totals.
                Toast.makeText(this, "Error : " + ex, Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

    /**
     * Derives the payable amount from the totals built by saveChanges and writes it to the bill's
     * S_BILL row. Returns the JDBC update count online, and -1 in SQLite mode or when the update
     * throws.
     */
    private int payment(int billno) {
        // amt is tax plus the taxable and non-taxable sums. For example, taxable 100.0, non-taxable
        // 0 and tax 5.25 give amt 105.25, NETAMT 105 and roundoff -0.25.
        amt = PaymentActivity.round(temptaxamt + taxable + ntaxable, 2);
        roundoff = Math.round(amt) - amt;

        // 12-hour time with an AM/PM marker, as PaymentActivity writes it; this text goes to
        // UPDATEDON.
        final SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
        sdf1.setLenient(false);
        Date date = new Date();
        currentTime = sdf1.format(date);
        // The label is compared ignoring case; a type matching none of the four branches leaves
        // the payment fields as they were last set.
        String paymentmode = mPayType.getSelectedItem().toString();
        if (paymentmode.equalsIgnoreCase("cash")){
            cashamt = "" + Math.round(amt);
            creditamt = "0";
            chqamt = "0";
            cardamt = "0";
            card = "N";
            cardno = "0";
            chqno = "0";
            crcustomer = null;
        }
        else if (paymentmode.equalsIgnoreCase("Credit")){
            cashamt = "0";
            creditamt = "" + Math.round(amt);
            chqamt = "0";
            cardamt = "0";
            card = "N";
            cardno = "0";
            chqno = "0";
            crcustomer = bill.getPaymentmode().startsWith("CREDIT : ") ? bill.getPaymentmode().substring(9) : "Credit";
        }
        else if (paymentmode.equalsIgnoreCase("card")){
            cashamt = "0";
            creditamt = "0";
            chqamt = "0";
            cardamt = "" + Math.round(amt);
            card = "Y";
            cardno = "0";
            chqno = "0";
            crcustomer = null;
        }
        else if (paymentmode.equalsIgnoreCase("cheque")){
            cashamt = "0";
            creditamt = "0";
            chqamt = "" + Math.round(amt);
            cardamt = "0";
            card = "N";
            cardno = "0";
            chqno = "0";
            crcustomer = null;
        }



        // Both updates write the cash, cheque, credit, customer and card columns.
        if (LoginActivity.WithoutInternet) {
            ContentValues values = new ContentValues();
            values.put("DISAMTF", 0);
            values.put("DISAMT", 0);
            values.put("TERMINALNO", LoginActivity.android_id);
            values.put("UPDATEDON", currentTime);
            values.put("UPDATEDBY", 666);
            values.put("TAXABLEAMT", taxable);
            values.put("NTAXABLEAMT", ntaxable);
            values.put("TOTALAMT", temptotamt);
            values.put("TAXAMT", PaymentActivity.round(temptaxamt, 2));
            values.put("AMT", amt);
            values.put("NETAMT", Math.round(amt));
            values.put("ROUNDOFF", PaymentActivity.round(roundoff, 2));
            values.put("CASHAMT", cashamt);
            values.put("chqamt", chqamt);
            values.put("creditamt", creditamt);
            values.put("crcustomer", crcustomer);
            values.put("chqno", chqno);
            values.put("cardamt", cardamt);
            values.put("card", card);

            DatabaseAccess.database.update("S_Bill", values, "BILLID = ?", new String[]{String.valueOf(billno)});
        }else {
            // billno is concatenated into the SQL text, while the other values are bound by
            // placeholder position.
            String SQL = "update S_BILL set DISAMTF =? ,DISAMT = ?,TERMINALNO=?,UPDATEDON=?,UPDATEDBY =?,TAXABLEAMT =?,NTAXABLEAMT =?,TOTALAMT = ?,TAXAMT =?,AMT =?,NETAMT =?,ROUNDOFF =?,CASHAMT =?,CHQAMT =?,CREDITAMT =?,CRCUSTOMER =?,CHQNO =?,CARDAMT =?,CARD =? where billid = " + billno;
            try {
                PreparedStatement stmt = LoginActivity.getCon().prepareStatement(SQL);
                stmt.setDouble(1, 0.0);
                stmt.setDouble(2, 0.0);
                stmt.setString(3, LoginActivity.android_id);
                stmt.setString(4, currentTime);
                stmt.setInt(5, 666);
                stmt.setDouble(6, taxable);
                stmt.setDouble(7, ntaxable);
                stmt.setDouble(8, temptotamt);
                stmt.setDouble(9, PaymentActivity.round(temptaxamt, 2));
                stmt.setDouble(10, amt);
                stmt.setLong(11, Math.round(amt));
                stmt.setDouble(12, PaymentActivity.round(roundoff, 2));
                stmt.setDouble(13, Double.parseDouble(cashamt));
                stmt.setDouble(14, Double.parseDouble(chqamt));
                stmt.setDouble(15, Double.parseDouble(creditamt));
                stmt.setString(16, crcustomer);
                stmt.setString(17, chqno);
                stmt.setDouble(18, Double.parseDouble(cardamt));
                stmt.setString(19, card);

                return stmt.executeUpdate();

            } catch (SQLException ex) {
                Toast.makeText(this, "Error : " + ex, Toast.LENGTH_SHORT).show();
            }
        }
        // Reached in SQLite mode after the update, and when the JDBC update throws.
        return -1;
    }
   /**
    * Deletes one detail row by BILLDETID; saveChanges passes the entries of billDetId. In
    * SQLite mode it also inserts an editbill row pairing that id with the bill id. The entry at
    * position is removed from item only in JDBC mode, and only when a row was deleted.
    */
   public void deleteFromBillDetail(Integer billDetailId,int position, int billnum) {
        ContentValues values = new ContentValues();
        values.put("ebillid", billDetailId);
        values.put("billid", billnum);
        if (LoginActivity.WithoutInternet)
        {
            DatabaseAccess.database.delete("S_BILLDETAIL", "BILLDETID = ?", new String[]{String.valueOf(billDetailId)});
            DatabaseAccess.database.insert("editbill", null, values);
        }  else {
            try {
                 String SQL = "DELETE FROM S_BILLDETAIL WHERE BILLDETID = ?";

                PreparedStatement stmt = LoginActivity.getCon().prepareStatement(SQL);

                stmt.setInt(1, billDetailId);

                if (stmt.executeUpdate() > 0){
                    item.remove(position);
                }
            } catch (SQLException ex) {
                Toast.makeText(this, "Error : " + ex, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Reads distinct PAYTYPE names from local SQLite in both modes, upper-cases them and puts
     * "CASH" first; if the table already holds cash, that name appears twice.
     */
    private ArrayList<String> fetchPayType() {
        ArrayList<String> paytypeList = new ArrayList<>();

        Cursor cursor = DatabaseAccess.database.rawQuery("select distinct(PAYTYPE) from PAYTYPE", null);
        while (cursor.moveToNext()) {
            String payTypeName = cursor.getString(0);
            paytypeList.add(payTypeName.toUpperCase());
        }
        paytypeList.add(0, "CASH");
        return paytypeList;
    }
}
