/*
 * Shows one bill, passed in as a Bill parcelable along with a label, invoice text, remark and a
 * void flag, and on confirmation voids or reprints it. The confirm button checks the typed
 * password, then updateVoid reads the bill's totals into the activity's fields and, in void mode,
 * adds an S_VOID row; updateSBill and updateSBillDetails then flag the bill and its lines as void.
 * The receipt is built by chaining getBillHeader, header2, getBillDetails, footer2 and getFooter,
 * each appending to the string it is given, and is then sent to the Wi-Fi printer. Every database
 * step uses local SQLite when LoginActivity.WithoutInternet is set and the JDBC connection
 * otherwise.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Model.Bill;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RefundActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set on each onCreate so the one-argument printBill can reach a Context from static code; it
     * holds the most recently created instance.
     */
    static Context mContext;

    /**
     * Filled from S_BILL by updateVoid and read by onClick for the receipt totals; they stay 0 if
     * the bill row is never read.
     */
    double totalamt = 0, taxamt = 0, disamt = 0, amt = 0, roundoff = 0;
    Button voidButton, cancelButton;
    TextView billno, time, paytype, amount;
    String billdt, remarks, password, receipt,remark ,invoice;
    Bill bill;
    int billnumber;
    /**
     * True for voiding, taken from the "void" extra. It selects which password is checked and
     * whether the S_VOID row and VOID flags are written.
     */
    boolean voidBill ;
    EditText remarksEditText, passwordEditText;
    /**
     * The bill's RECNO, printed as the token number; while it is -1 no token line is printed.
     */
    int RecId = -1;
    Date billDT = new Date();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_layout);

        // The extras must carry a Bill under "bill", since its number, time, payment mode and
        // amount fill the views below.
        Bundle extras = getIntent().getExtras();
        bill = extras.getParcelable("bill");
        invoice = extras.getString("invoice");
        remark = extras.getString("remark");
        setTitle(extras.getString("label"));
        voidBill = extras.getBoolean("void");

        billno = (TextView)findViewById(R.id.billno);
        time = (TextView)findViewById(R.id.time_tv);
        paytype = (TextView)findViewById(R.id.payment_mode);
        amount = (TextView)findViewById(R.id.amount_tv);
        remarksEditText = (EditText)findViewById(R.id.remark);
        passwordEditText = (EditText)findViewById(R.id.password_edittext);
        voidButton = (Button)findViewById(R.id.void_button);
        cancelButton = (Button)findViewById(R.id.cancel);

        voidButton.setText(extras.getString("label"));
        // This bill number is used as the BILLID key in every later query and update.
        billnumber = bill.getBillno();
        billno.setText(bill.getBillno() + "");
        time.setText(bill.getTime());
        paytype.setText(bill.getPaymentmode());
        amount.setText(bill.getAmount());

        voidButton.setOnClickListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });
    }

    /**
     * The one-argument form uses the static mContext saved by onCreate, while the two-argument
     * form takes the Context from the caller. Both hand PaymentActivity.getIp() and the receipt
     * text to a new WifiPrinterConnection.
     */
    public static void printBill(String receipt) {
        new WifiPrinterConnection(mContext).execute(PaymentActivity.getIp(),
                receipt);
    }

    public static void printBill(Context context,String receipt) {
        new WifiPrinterConnection(context).execute(PaymentActivity.getIp(),
                receipt);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            finish();

        } else {

            // Any menu item other than Home clears the remarks and password fields and moves focus
            // back to remarks.
            remarksEditText.setText("");
            passwordEditText.setText("");
            remarksEditText.requestFocus();

        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Builds the receipt header. It holds the bill number, the invoice text followed directly by
     * today's date (not the bill's date), and the user name from MainActivity2.credential[1]
     * padded to 22 followed by the bill time. An optional token line and the column headings
     * between dashed rules come after.
     */
    public static String header2(String pstr , int billNo , int tokenNo , String invoice , String time){

        Date now = new Date();
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        formatter.setLenient(false);
        String dateString = formatter.format(now);

        String str = pstr+  "\nBillNo. : " + billNo + "\t" + invoice+ dateString + "\nUser : "
                + com.ats.fnb.pos.ats_bill.PaymentActivity.padRight(MainActivity2.credential[1] , 22)  +
                time + "\n\n";

        // onClick passes RecId here; it stays -1 when updateVoid did not read the bill, and then
        // the token line is left out.
        if (tokenNo != -1)
            str = str + "Token No : " + com.ats.fnb.pos.ats_bill.PaymentActivity.padRight(	tokenNo+ "", 18) + "\n";

        String star = "----------------------------------------\n";
        // The heading widths add up to 40 columns (21 + 5 + 14 before the newline), matching the
        // 40-dash rule.
        String header = com.ats.fnb.pos.ats_bill.PaymentActivity.padRight("Description", 21) + "Qty  " + "  Rate  Amount\n";
        str = str + star + header + star;
        return str;
    }




    /**
     * Appends the totals block: each label padded to 9, then " : " and the value padded to 8,
     * indented by two tabs and four spaces. The tax is split evenly into CGST and SGST, so a tax
     * of 12.5 prints 6.25 on each line, and the total is passed to round with 0 places.
     */
    public static String footer2(String pstr ,double subTotal ,double tax , double total , double discount , double roundOFF ,String paymentMode,String remark,String remarks) {
        String star = "----------------------------------------\n";
        String subtotal = "Subtotal";
        subtotal = com.ats.fnb.pos.ats_bill.PaymentActivity.padRight(subtotal, 9);
        subtotal = subtotal + " : "
                + com.ats.fnb.pos.ats_bill.PaymentActivity
                .padLeft(com.ats.fnb.pos.ats_bill.PaymentActivity.round(subTotal, 2) + "", 8);
        String disc = com.ats.fnb.pos.ats_bill.PaymentActivity.padRight("Discount", 9);
        disc = disc + " : "
                + com.ats.fnb.pos.ats_bill.PaymentActivity.padLeft(com.ats.fnb.pos.ats_bill.PaymentActivity.round(discount, 2)
                + "", 8);
        String cgst = com.ats.fnb.pos.ats_bill.PaymentActivity.padRight("CGST", 9);
        cgst = cgst + " : "
                + com.ats.fnb.pos.ats_bill.PaymentActivity.padLeft(com.ats.fnb.pos.ats_bill.PaymentActivity.round(tax / 2, 2)
                + "", 8);
        String sgst = com.ats.fnb.pos.ats_bill.PaymentActivity.padRight("SGST", 9);
        sgst = sgst + " : "
                + com.ats.fnb.pos.ats_bill.PaymentActivity.padLeft(com.ats.fnb.pos.ats_bill.PaymentActivity.round(tax / 2, 2)
                + "", 8);
        String roundoff = com.ats.fnb.pos.ats_bill.PaymentActivity.padRight("Round Off", 9);
        roundoff = roundoff + " : "
                + com.ats.fnb.pos.ats_bill.PaymentActivity.padLeft(com.ats.fnb.pos.ats_bill.PaymentActivity.round(roundOFF, 2) + "",
                8);
        String finalAmt = com.ats.fnb.pos.ats_bill.PaymentActivity.padRight("Total", 9);
        finalAmt = finalAmt
                + " : "
                + com.ats.fnb.pos.ats_bill.PaymentActivity.padLeft(com.ats.fnb.pos.ats_bill.PaymentActivity
                .round(total , 0) + "", 8);

        String str = pstr + star  + "\t\t    " + subtotal + "\n" + "\t\t    "
                + disc + "\n" + "\t\t    " + cgst + "\n" + "\t\t    "
                + sgst+  "\n" + "\t\t    " + roundoff + "\n" + star
                + "\t\t    " + finalAmt
                + "\n" + star;

        // The remark label and the typed remarks are printed only when remarks is non-empty; the
        // payment-mode line always closes the block.
        if (!remarks.equals(""))
        {
            str = str + StringUtilsClass.center(remark ,38) + "\n" + StringUtilsClass.center(remarks , 38)
                    + "\n";
        }
        str = str
                + StringUtilsClass.center("Payment Mode : " + paymentMode , 38) + "\n";

        return str;
    }

    /**
     * Appends one line per S_BILLDETAIL row of the bill, 40 columns wide in all: description in
     * 20, a space, quantity centred in 3, a space, rate in 7 and amount in 8.
     */
    public static String getBillDetails(String pstr , int billid) {
        String query;
        String str = pstr;
        if(LoginActivity.WithoutInternet){
            Cursor cursor;
            query = "SELECT ITEMDESC,QTY,RATE,AMOUNT FROM S_BILLDETAIL where BILLID = " + billid;
            cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String itemdesc = cursor.getString(0);
                int qty = cursor.getInt(1);
                String rate = cursor.getString(2);
                Double amt = cursor.getDouble(3);
                // Descriptions longer than 20 characters are cut to their first 19.
                if(itemdesc.length() > 20){
                    itemdesc = itemdesc.substring(0,19);
                }
                str = str
                        + com.ats.fnb.pos.ats_bill.PaymentActivity.padRight(itemdesc, 20)
                        + " "
                        + StringUtilsClass.center(qty + "", 3)
                        + " "
                        + com.ats.fnb.pos.ats_bill.PaymentActivity.padLeft(rate + "", 7)
                        + com.ats.fnb.pos.ats_bill.PaymentActivity
                        .padLeft(amt + "", 8) + "\n";

                cursor.moveToNext();
            }
        }else{
            try{
                query = "SELECT ITEMDESC,QTY,RATE,AMOUNT FROM S_BILLDETAIL where BILLID = " + billid;
                ResultSet resultSet = LoginActivity.getCon().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE).executeQuery(query);
                while (resultSet.next()) {
                    String itemdesc = resultSet.getString(1);
                    int qty = resultSet.getInt(2);
                    String rate = resultSet.getString(3);
                    Double amt = resultSet.getDouble(4);
                    if (itemdesc.length() > 20) {
                        itemdesc = itemdesc.substring(0, 19);
                    }
                    str = str
                            + com.ats.fnb.pos.ats_bill.PaymentActivity.padRight(itemdesc, 20)
                            + " "
                            + StringUtilsClass.center(qty + "", 3)
                            + " "
                            + com.ats.fnb.pos.ats_bill.PaymentActivity.padLeft(rate + "", 7)
                            + com.ats.fnb.pos.ats_bill.PaymentActivity
                            .padLeft(amt + "", 8) + "\n";
                }
            }catch(SQLException s){

            }
        }
        return str;
    }

    /**
     * Appends up to six header lines, H1 to H6, from the first BILLHEADER row, each on a new line
     * and centred in 38 columns. Null columns are skipped rather than printed as blank lines, so
     * with an empty pstr the result starts with a newline.
     */
    public static String getBillHeader(String pstr) {
        String str = pstr;
        String query;
        ResultSet resultSet;
        Cursor cursor;
        if (LoginActivity.WithoutInternet) {
            query = "select H1,H2,H3,H4,H5,H6 from BILLHEADER";
            cursor = DatabaseAccess.database.rawQuery(query, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                // SQLite cursor columns count from 0, so this loop runs 0 to 5; the JDBC branch
                // below reads the same six columns as 1 to 6.
                for (int i = 0; i <= 5; i++) {
                    if (cursor.getString(i) != null)
                        str = str + "\n"
                                + StringUtilsClass.center(cursor.getString(i), 38);
                }
            }
            cursor.close();
        }else{
            try{
                query = "select H1,H2,H3,H4,H5,H6 from BILLHEADER";
                resultSet = LoginActivity.getCon().createStatement().executeQuery(query);
                if(resultSet.next()) {
                    for (int i = 1; i <= 6; i++)
                    {
                        if (resultSet.getString(i) != null)
                            str = str + "\n" +
                                    StringUtilsClass
                                            .center(resultSet.getString(i), 38);
                    }
                }
            }catch(SQLException s){
                s.printStackTrace();

            }

        }
        return str;

    }

    /**
     * Same pattern as getBillHeader but reads the F1 to F6 footer columns, which are appended
     * after the totals.
     */
    public static String getFooter(String pStr) {
        String query;
        ResultSet resultSet;
        Cursor cursor;
        String str = pStr;
        if(LoginActivity.WithoutInternet){
            query = "select F1,F2,F3,F4,F5,F6 from BILLHEADER";
            cursor = DatabaseAccess.database.rawQuery(query , null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()){

                for(int i = 0;i <= 5;i++){
                    if(cursor.getString(i) != null)
                        str = str + "\n" + StringUtilsClass.center(cursor.getString
                                (i),38);
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            try {
                query = "select F1,F2,F3,F4,F5,F6 from BILLHEADER";
                resultSet = LoginActivity.getCon().createStatement().executeQuery(query);

                if(resultSet.next()){
                    for(int i = 1;i <= 6;i ++)
                    {
                        if (resultSet.getString(i) != null)
                            str = str + "\n" + StringUtilsClass.center(resultSet.getString
                                    (i),38);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return str;
    }


    /**
     * Reads the bill's S_BILL row by billId into the amount fields and RecId. In void mode it also
     * writes an S_VOID row whose id is one past the current maximum voidid. Returns false, so
     * that nothing is voided or printed, for a void without a remark and, after a toast, on an
     * SQL or date-parse failure.
     */
    private boolean updateVoid(final int billId){
        try{
            ResultSet resultSet ;
            PreparedStatement ps;
            String queryMaxID;
            int maxid = -1;

            String query = "SELECT BILLDT,FLOOR,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY," +
                    "SHORTNAME, RECNO, TOTALAMT," +
                    "TAXAMT,DISAMT,AMT,ROUNDOFF FROM S_BILL where BILLID = " + billId;

            remarks = remarksEditText.getText().toString();
            password = passwordEditText.getText().toString();

            if (voidBill && remarks.length() == 0)
                return false;
            if (LoginActivity.WithoutInternet) {
                int voidId = -1;
                Cursor maxIdCursor ;
                Cursor cursor;
                queryMaxID = " Select max(voidid) from S_VOID";
                maxIdCursor = DatabaseAccess.database.rawQuery(queryMaxID , null);
                maxIdCursor.moveToFirst();

                if (!maxIdCursor.isAfterLast()){

                    // Example: with voidids up to 41, the new row gets 42.
                    voidId = maxIdCursor.getInt(0) + 1;
                    maxIdCursor.moveToNext();
                }

                maxIdCursor.close();

                final String insert = "INSERT INTO S_VOID(REASON,voidid,BILLID, " +
                        "BILLNO,BILLDT,FLOOR,LOCATION,LOCATIONID,TERMINALNO, " +
                        "CREATEDON, CREATEDBY,SHORTNAME) values (?,?,?,?,?,?,?,?,?,?,?,?)";

                SQLiteStatement sqLiteStatement = DatabaseAccess.database.compileStatement(insert);

                cursor = DatabaseAccess.database.rawQuery(query , null);
                cursor.moveToFirst();

                if (!cursor.isAfterLast()){
                    String shortname , createdon , createdby , terminalNo , floor , location;
                    int locationId;
                    billdt = cursor.getString(0);
                    // The offline BILLDT is a dd/MM/yyyy string; if it fails to parse, the
                    // ParseException skips the S_VOID insert and the bill is not voided.
                    billDT = new SimpleDateFormat("dd/MM/yyyy").parse(billdt);
                    floor = cursor.getString(1);
                    location = cursor.getString(2);
                    locationId = cursor.getInt(3);
                    terminalNo = cursor.getString(4);
                    createdon = cursor.getString(5);
                    createdby = cursor.getString(6);
                    shortname = cursor.getString(7);
                    RecId = cursor.getInt(8);
                    totalamt = cursor.getDouble(9);
                    taxamt = cursor.getDouble(10);
                    disamt = cursor.getDouble(11);
                    amt = cursor.getDouble(12);
                    roundoff = cursor.getDouble(13);

                    // Outside void mode the row is only read for the reprint and no S_VOID row is
                    // written.
                    if(voidBill) {
                        sqLiteStatement.bindString(1, remarks);
                        sqLiteStatement.bindLong(2, voidId);
                        // The same billId value goes into both BILLID and BILLNO.
                        sqLiteStatement.bindLong(3, billId);
                        sqLiteStatement.bindLong(4, billId);
                        sqLiteStatement.bindString(5, billdt);
                        sqLiteStatement.bindString(6, floor);
                        sqLiteStatement.bindString(7, location);
                        sqLiteStatement.bindLong(8, locationId);
                        sqLiteStatement.bindString(9, terminalNo);
                        sqLiteStatement.bindString(10, createdon);
                        // Offline, CREATEDBY records the current login id; the JDBC path below
                        // copies the bill's own CREATEDBY instead.
                        sqLiteStatement.bindString(11, LoginActivity.loginid + "");
                        sqLiteStatement.bindString(12, shortname);

                        sqLiteStatement.executeInsert();
                    }
                }
            }
            else{
                ps = LoginActivity.getCon().prepareStatement(" Select max(voidid) from S_VOID");
                resultSet = ps.executeQuery();
                // A MAX aggregate returns one row even for an empty table, and JDBC getInt reads
                // its NULL as 0, so the first void gets id 1.
                if (resultSet.next())
                    maxid = resultSet.getInt(1) + 1;
                else
                    maxid = -1;

                ResultSet billSet = LoginActivity.getCon().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE).executeQuery(query);
                if(billSet.next()){
                    int locationId;
                    billdt = billSet.getString(1);
                    // Online the date is read from the column directly instead of parsing the
                    // string.
                    billDT = billSet.getDate(1);
                    String floor = billSet.getString(2);
                    String location = billSet.getString(3);
                    locationId = billSet.getInt(4);
                    String terminalNo = billSet.getString(5);
                    String createdon = billSet.getString(6);
                    String createdby = billSet.getString(7);
                    String shortname = billSet.getString(8);
                    RecId = billSet.getInt(9);
                    totalamt = billSet.getDouble(10);
                    taxamt = billSet.getDouble(11);
                    disamt = billSet.getDouble(12);
                    amt = billSet.getDouble(13);
                    roundoff = billSet.getDouble(14);
                    if(voidBill) {
                        ps = LoginActivity.getCon().prepareStatement("INSERT INTO S_VOID" +
                                "(REASON,voidid,BILLID, BILLNO,BILLDT,FLOOR,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME) " +
                                "values (?,?,?,?,?,?,?,?,?,?,?,?)");
                        ps.setString(1, remarks);
                        ps.setInt(2, maxid);
                        ps.setInt(3, billId);
                        ps.setInt(4, billId);
                        ps.setString(5, billdt);
                        ps.setString(6, floor);
                        ps.setString(7, location);
                        ps.setInt(8, locationId);
                        ps.setString(9, terminalNo);
                        ps.setString(10, createdon);
                        ps.setString(11, createdby);
                        ps.setString(12, shortname);

                        ps.executeUpdate();
                    }
                }
            }
        } catch (SQLException e){
            System.out.println("could not get JDBC connection: " + e);
            Toast.makeText(this, "Error : " + e, Toast.LENGTH_SHORT).show();
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error : " + e, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Marks every S_BILLDETAIL line of the bill with VOID = 'Y' and updatedby 111. Online, a toast
     * confirms when at least one line changed and any SQLException is shown in a toast. Offline,
     * the changed-row count is not checked.
     */
    private void updateSBillDetails(int billid){
        PreparedStatement preparedStatement;
        if(LoginActivity.WithoutInternet)
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("VOID" , "Y");
            contentValues.put("updatedby" , Integer.valueOf(111));

            DatabaseAccess.database
                    .update("S_BILLDETAIL", contentValues, "BILLID = ?" ,
                            new String[]{String.valueOf(billid)});

        }else{
            try{

                preparedStatement = LoginActivity.getCon().prepareStatement("update S_BILLDETAIL set VOID = 'Y' , updatedby = 111 where BILLID = ?");
                preparedStatement.setInt(1,billid);

                if(preparedStatement.executeUpdate()>0){
                    Toast.makeText(RefundActivity.this, "Update successfull", Toast.LENGTH_SHORT).show();

                }

            } catch(SQLException s){
                Toast.makeText(this, "Error : " + s, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Applies the same update to the S_BILL header row; online, SQL errors are only printed to the
     * log.
     */
    private void updateSBill(int billid){
        PreparedStatement preparedStatement;
        int updatedRows;
        if(LoginActivity.WithoutInternet)
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("VOID" , "Y");
            contentValues.put("updatedby" , Integer.valueOf(111));

            DatabaseAccess.database
                    .update("S_BILL" , contentValues , "BILLID = ?" ,
                            new String[]{String.valueOf(billid)});

        }else
            try{

                preparedStatement = LoginActivity.getCon().prepareStatement("update S_BILL set VOID = 'Y', updatedby = 111 where BILLID = ?");
                preparedStatement.setInt(1,billid);
                updatedRows = preparedStatement.executeUpdate();

                if(updatedRows > 0){
                    Toast.makeText(this, "Update successfull", Toast.LENGTH_SHORT).show();

                }
            } catch (SQLException e){
                e.printStackTrace();
            }
    }

    @Override
    public void onClick(View v) {
        // In void mode the password is compared with LoginActivity.voidBill, otherwise with
        // LoginActivity.bill. On a mismatch the field is cleared, the keyboard hidden and nothing
        // is written or printed.
        if(v.getId() == R.id.void_button){
            String typedPassword = passwordEditText.getText().toString();
            if(voidBill)
            {
                if(!typedPassword.equals(LoginActivity.voidBill))
                {
                    Toast.makeText(this, "Invalid Password", Toast.LENGTH_SHORT).show();
                    hideSoftKeyboard(this,v);
                    passwordEditText.setText("");
                    return;
                }
            }else
            {
                if(!typedPassword.equals(LoginActivity.bill))
                {
                    Toast.makeText(this, "Invalid Password", Toast.LENGTH_SHORT).show();
                    passwordEditText.setText("");
                    hideSoftKeyboard(this,v);
                    return;
                }
            }
            // A void needs its reason (the remark); without one nothing is written or printed.
            if (voidBill && remarksEditText.getText().length() == 0)
                return;
            // updateVoid must run first, because it loads totalamt, taxamt, disamt, amt, roundoff
            // and RecId, which header2 and footer2 print below; when it fails nothing is voided
            // or printed.
            if (!updateVoid(billnumber))
                return;
            if(voidBill)
            {
                // Only void mode flags the bill; otherwise the steps below just reprint it.
                updateSBill(billnumber);
                updateSBillDetails(billnumber);
            }
            receipt = getBillHeader("");
            receipt = header2(receipt,billnumber,RecId,invoice,bill.getTime());
            receipt = getBillDetails(receipt,billnumber);
            // amt is printed as the Total and totalamt as the Subtotal. remark is the label passed
            // in, while the remarks text is read again from the field.
            receipt = footer2(receipt,totalamt,taxamt,amt,disamt,roundoff,bill.getPaymentmode(),remark,remarksEditText.getText().toString());
            receipt = getFooter(receipt);
            printBill(receipt);
            // The activity closes once the receipt text has been handed to printBill.
            finish();
        }
    }

    /**
     * Hides the soft keyboard for the window the given view belongs to.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getApplicationWindowToken(), 0);
    }
}
