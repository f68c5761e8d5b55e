/*
 * Splits one bill total among several payers and then saves it as a single settled bill. Each
 * payer is a SplitItemCustomView row inside billSplit. leftAmt holds the amount not yet settled,
 * and reCompute spreads it evenly over the unsettled rows. On save, collectAllPayment totals the
 * amounts by pay type, payment inserts the S_BILL and covers rows, and restPayment writes item
 * details, counters, KOT cleanup and loyalty points and opens EmailReceipt. After that, print
 * builds and sends one receipt per payer. Reads and writes go either to the local SQLite database
 * or to the JDBC connection, depending on LoginActivity.WithoutInternet, but several writes are
 * always local.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter;
import com.ats.fnb.pos.ats_bill.CustomView.SplitItemCustomView;
import com.ats.fnb.pos.ats_bill.Model.SplitBillModel;
import com.ats.fnb.pos.ats_bill.Model.TaxModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds all split, bill and receipt state in fields shared by its methods, so the order in which
 * onCreate and splitSave call them matters.
 */
public class BillSplit extends AppCompatActivity {

    LinearLayout billSplit;
    TextView totalPayment,remainingAmount,count;
    ImageView add,sub;
    /**
     * Start as values from the intent extras; splitSave adds item amounts onto taxable and
     * ntaxable, and payment recomputes amt and roundoff.
     */
    Double taxable, ntaxable, amt, roundoff, temptotamt, temptaxamt;
    ArrayList<SplitBillModel> personList;
    public String printDate;
    /**
     * personCount starts at 2 to match the two addPerson calls in onCreate and refresh; Billid and
     * RecId are replaced with fresh counter values in payment.
     */
    int personCount=2,billid,waiterno,sbc,persons,aid,locationid,cardid,chqno, Billno,packchrg, RecId,balamt;
    int Billid;
    String ipAddress,location,floor,shortname,tableno,chk,settle,BillDT,createdon, time;
    /**
     * totalAmt is the full amount to split and leftAmt is what is not yet settled; a leftAmt of
     * exactly 0 is what enables the save menu item.
     */
    float totalAmt = 0,leftAmt,saleamt,addamt,sumAmount,subAmount,totalamt;
    AlertDialog dialog ;
    /**
     * settlePerson and unsettlePerson count locked and open rows; unsettlePerson is the divisor in
     * reCompute, so it starts at 2 for the two initial rows.
     */
    int settlePerson = 0;
    int unsettlePerson = 2;
    float tempLeftAmount = 0;
    public static final String ITEM_PAYTYPE = "itemToPaytype";
    public static final String TYPE_AMOUNT = "paytypeToAmount";
    public static final String CRCUSTOMER = "crcustomer";
    String crcustomer = "",cardno,cardtype;
    /**
     * Maps a payment name shown in a row's spinner to its pay type (CASH, CARD, CREDIT, CHEQUE or
     * another type from PAYTYPE).
     */
    HashMap<String, String> itemToPaytype;
    /**
     * lastDeletedBy and totalKot are updated as detail rows are inserted; totalKot counts how many
     * times getDeletedBy changes from one item to the next, starting from -1.
     */
    public int lastDeletedBy = -1;
    public int totalKot=-1;
    /**
     * red_point is the number of points redeemed on this bill; red_point_bal is the customer's
     * point balance, first from setUpRedeemSystem and then replaced by the "redeem_point_bal"
     * extra.
     */
    int red_point = 0;
    int red_point_bal = 0;
    int red_point_total = 0;
    /**
     * mpBal and meBal are the opening and earned points shown on the receipt; redeem_System fills
     * them, so it must run before print.
     */
    int mpBal=0;
    int meBal =0;
    int cid=0;
    int kotid;
    int deletedby,updatedby,BillDetId,deleted;
    double disperf,disamtf, disperb, disamtb, disamt;
    /**
     * Percentage discount per item in insertBillDetails and the tax lines, the bill's DISPERF
     * extra; at 0 items are taxed on their full amount.
     */
    float per;
    String header,_void,reason, deletedon, android_id;
    String htmlPrintBill;
    String printBill = "";
    /**
     * Sum per pay type for the current save; collectAllPayment seeds the four keys payment reads,
     * so that unboxing there never meets a missing key.
     */
    HashMap<String, Float> payTypeToAmount;
    HashMap<Integer, ArrayList<TaxModel>> taxMap;
    /**
     * Tax total per tax type name for the receipt being printed; calculateSubTax rebuilds it and
     * subCategoryPrintProcedure prints it.
     */
    HashMap<String, Float> taxAmount;
    boolean anyItemComplimentary;
    /**
     * Starts at -1 and is replaced by the stored KOT counter in updatekotno before it is written
     * back.
     */
    private int kotno = -1;
    ArrayList<StringBuilder> kot = new ArrayList<StringBuilder>();
    Date today = new Date();
    /**
     * Collects the HTML of every payer's receipt; splitSave passes it to EmailReceipt after a
     * delay.
     */
    String htmlAllPrintBill = "<html></html>";
    int lcardid=0;
    /**
     * Set by collectAllPayment when any row's pay type is CARD; payment stores it as the bill's
     * CARD flag.
     */
    boolean hasCard=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_split);
        // The amount to split comes from the static Tamount of ItemListAdapter, not from the
        // intent.
        totalAmt = ItemListAdapter.Tamount;
        leftAmt = totalAmt;
        sumAmount = 0.0f;
        initWidget();
        setUpAddButton();
        setUpSubButton();
        addPerson();
        addPerson();
        reCompute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Builds the confirmation dialog once; the home button only shows it.
        back_dialog();
        itemToPaytype = new HashMap<>();
        payTypeToAmount = new HashMap<>();
        collectAllPaymentMode();
        setUpRedeemSystem();
        getAllData();
    }

    /**
     * Replaces htmlPrintBill with the page head, the CSS and an opening body tag. Because it
     * assigns instead of appending, print calls it first and then adds the header and lines. The
     * item10, item15, item30, item40, item60 and item70 classes are the column widths used by the
     * receipt rows.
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
              "  }"+
              "</style>\n" +
              "</head>\n" +
              "<body  border = \"2\" id=\"bordered\" class=\"bordered\" >";

    }

    /**
     * Without a selected customer it leaves both point fields at their current values. A null or
     * empty balance gives 0; otherwise both fields get the parsed balance, since the ternary
     * yields that same number in both cases. A non-numeric balance throws NumberFormatException.
     */
    private void setUpRedeemSystem() {
        if (FirstFragment.finalCustomer==null)
            return;
        if (FirstFragment.finalCustomer.getBalamt()!=null && !FirstFragment.finalCustomer.getBalamt().equals(""))
        {
            red_point_bal = red_point_total = (Integer.parseInt(FirstFragment.finalCustomer.getBalamt()) != 0) ? Integer.parseInt(FirstFragment.finalCustomer.getBalamt()) : 0;
        }
        else {
            red_point_bal = red_point_total = 0;
        }
    }
    /**
     * Appends header lines H1 to H6 to both receipt buffers, each centred to 38 characters for the
     * text receipt. The Cursor path counts columns from 0 and the JDBC path from 1, so the two
     * loops have different bounds. Only the first row is used, and header keeps H1 for the e-mail
     * subject. Null columns are skipped, but empty strings are still appended.
     */
    private void getBillHeader() {
        if (LoginActivity.WithoutInternet)
        {
            String cmd = "select H1,H2,H3,H4,H5,H6 from BILLHEADER";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                header = cursor.getString(0);
                for (int i = 0; i < 6; i++) {
                    if (cursor.getString(i) != null)
                    {
                        printBill += "\n"+StringUtilsClass.center(cursor.getString(i),38);
                        htmlPrintBill = htmlPrintBill + "<h3><center>"+cursor.getString(i)+"</center></h3>";
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        else {
            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery("select H1,H2,H3,H4,H5,H6 from BILLHEADER");
                if (rs.next()) {
                    header = rs.getString("H1");
                    for (int i = 1; i <= 6; i++) {
                        if (rs.getString(i) != null)
                        {
                            printBill += "\n"+StringUtilsClass.center(rs.getString(i),38);
                            htmlPrintBill = htmlPrintBill + "<h3><center>"+rs.getString(i)+"</center></h3>";
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires intent extras; a null bundle would fail at the first get call. BillDT uses
     * MM/dd/yyyy and is what is stored and compared in S_RECNO, while printDate uses dd/MM/yyyy
     * for the receipt. Many of the values read here are later overwritten in payment or
     * getLocation.
     */
    private void getAllData() {
        ipAddress = getIp();
        getBillHeader();
        Bundle bundle = getIntent().getExtras();
        Date d = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        BillDT = formatter.format(d);
        SimpleDateFormat printDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        printDate = printDateFormat.format(d);
         Billid= bundle.getInt("BILLID");
         Billno= bundle.getInt("BILLNO");
         floor= bundle.getString("FLOOR","");
         tableno= bundle.getString("TABLENO","");
         waiterno= bundle.getInt("WAITERNO");
         per = (float) (disperf= bundle.getDouble("DISPERF"));
         disamtf= bundle.getDouble("DISAMTF");
         disperb= bundle.getDouble("DISPERB");
         disamtb= bundle.getDouble("DISAMTB");
         disamt= bundle.getDouble("DISAMT");
         RecId= bundle.getInt("RECNO");
         packchrg= bundle.getInt("PACKCHRG");
         cardid= bundle.getInt("CARDID");
         aid= bundle.getInt("AID");
         sbc= bundle.getInt("SBC");
         settle= bundle.getString("SETTLE","");
         chk= bundle.getString("CHK","");
         location= bundle.getString("LOCATION");
         android_id= bundle.getString("TERMINALNO");
         locationid= bundle.getInt("LOCATIONID");
         shortname= bundle.getString("SHORTNAME");
         createdon= bundle.getString("CREATEDON");
         time= bundle.getString("UPDATEDON");
         chqno= bundle.getInt("CHQNO",0);
         balamt= bundle.getInt("BALAMT",0);
         taxable= bundle.getDouble("TAXABLEAMT");
         ntaxable =bundle.getDouble("NTAXABLEAMT");
         temptotamt= bundle.getDouble("TOTALAMT");
         temptaxamt = bundle.getDouble("TAXAMT");
         amt= bundle.getDouble("AMT");
         roundoff= bundle.getDouble("ROUNDOFF");
         cid= bundle.getInt("CID");
         persons= bundle.getInt("person");
         red_point_bal = bundle.getInt("redeem_point_bal");
        red_point = bundle.getInt("redeem_point");

    }

    /**
     * Returns the address of the first PNAME printer marked BILL = 1. It returns "1" when there is
     * no such row or the JDBC query fails, since the SQL error is swallowed.
     */
    public static String getIp() {
        List<String> IPs = new LinkedList<>();
        if (LoginActivity.WithoutInternet) {
            String cmd = "select IPADDRESS from PNAME where BILL = 1";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                IPs.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery("select IPADDRESS from PNAME where BILL = 1");
                while (rs.next()) {
                    IPs.add(rs.getString("IPADDRESS"));
                }
            } catch (SQLException e) {

            }
        }
        if(IPs.size()>0)
            return IPs.get(0);
        return "1";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bill_split_menu,menu);
        // Item index 1 is enabled only when nothing is left to settle; settle clicks and refresh
        // call invalidateOptionsMenu so this check runs again.
        MenuItem menuItem = menu.getItem(1);
        if(leftAmt == 0)
            menuItem.setEnabled(true);
        else
            menuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.refresh:
                refresh();
                break;
            // The toast appears after splitSave returns, whether or not the inserts succeeded.
            case R.id.save:
                splitSave();
                Toast.makeText(this,"Bill Added",Toast.LENGTH_LONG).show();
                break;
            case android.R.id.home:
                dialog.show();
                break;
        }
        return true;
    }

    /**
     * The steps must run in this order. collectAllPayment fills payTypeToAmount, which payment
     * reads. collectAllPaymentPersonWise builds personList for the receipts. payment returns the
     * S_BILL row id, and restPayment needs it to be positive. Only after that does print make one
     * receipt per payer.
     */
    private void splitSave() {
        collectAllPayment();
        collectAllPaymentPersonWise();
        long billRowId;
        for(int i = 0; i < MainActivity2.orderedItem.size(); i++) {
           Float amt= Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
            // Items whose tax id is 3 go into the non-taxable sum and all others into the taxable
            // sum, on top of the values from the extras. For example, items of 100 (tax id 3) and
            // 200 add 100 to ntaxable and 200 to taxable.
            if(MainActivity2.orderedItem.get(i).getTaxid() == 3)
                ntaxable= ntaxable + amt;
            else
                taxable = taxable + amt;
        }
        // The bill's flat discount is taken off the taxable part only.
        taxable = taxable-disamtf;

        billRowId =payment("CASH",null);
        restPayment(billRowId,-1);
        for(int i = 0; i < personList.size();i++)
            print(personList.get(i));
        // Posts to the main thread's looper after 2000 ms, after the print loop has finished
        // appending every receipt to htmlAllPrintBill.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EmailReceipt.setBody(htmlAllPrintBill);
            }
        }, 2000);
    }

    /**
     * Makes one SplitBillModel per row, in screen order, with the selected payment name and the
     * row's amount; both settled and unsettled rows are included.
     */
    private void collectAllPaymentPersonWise() {
        personList = new ArrayList<>();
        int totalChild = billSplit.getChildCount();
        for(int i = 0;i < totalChild;i++){
            SplitItemCustomView view = (SplitItemCustomView)billSplit.getChildAt(i);
            String payName = view.getPayType().getSelectedItem().toString();
            float amount = view.getAmount();
            SplitBillModel  splitBillModel = new SplitBillModel(amount,payName);
            personList.add(splitBillModel);
        }
    }

    /**
     * Returns the stored bill counter plus one, or -1 when the table has no row or the query
     * fails. It does not store the new value; restPayment does that through updateBillId.
     */
    public int selectBillID()
    {
        int billid =-1;
        if(LoginActivity.WithoutInternet)
        {
            String cmd = "select BILLID from BILLNO";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                billid =cursor.getInt(0)+1;
                cursor.moveToNext();
            }
            cursor.close();
        }
        else {
            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery("select BILLID from BILLNO");
                if (rs.next()) {
                    billid = rs.getInt("BILLID")+1;
                }
            } catch (SQLException e) {
                Toast.makeText(BillSplit.this, "Error occured" + e, Toast.LENGTH_SHORT).show();
            }
        }
        return billid;
    }
    /**
     * Same scheme as selectBillID for the detail counter; restPayment alternates this call with
     * updateBillDETId, so every item gets the next number.
     */
    public int selectBillDETID()
    {
        int billdetid =-1;
        if(LoginActivity.WithoutInternet)
        {
            String cmd = "select BILLDETID from BILLDETNO";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                billdetid =cursor.getInt(0)+1;
                cursor.moveToNext();
            }
            cursor.close();
        }
        else {
            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery("select BILLDETID from BILLDETNO");
                if (rs.next()) {
                    billdetid = rs.getInt("BILLDETID")+1;
                }
            } catch (SQLException e) {
                Toast.makeText(BillSplit.this, "Error occured" + e, Toast.LENGTH_SHORT).show();
            }
        }
        return billdetid;
    }
    /**
     * MAX over an empty table gives NULL, which both getInt calls turn into 0; JDBC errors are
     * swallowed and also give 0.
     */
    public int getMaxKOTDetId(){
        int kotDetId =0;
        if(LoginActivity.WithoutInternet)
        {
            String cmd = "select MAX(KOTDETID) from S_KOTDETAIL";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                kotDetId =cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        else {
            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery("select MAX(KOTDETID) from S_KOTDETAIL");
                if (rs.next()) {
                    kotDetId = rs.getInt(1);
                }
            } catch (SQLException e) {

            }
        }
        return kotDetId;
    }
    /**
     * Highest KOTID in S_KOT, or 0 for an empty table or a swallowed SQL error; restPayment starts
     * from it and counts up once per item.
     */
    public int getMaxKOTId(){

        int kotid =0;
        if(LoginActivity.WithoutInternet)
        {
            String cmd = "select MAX(KOTID) from S_KOT";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                kotid =cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        else {
            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery("select MAX(KOTID) from S_KOT");
                if (rs.next()) {
                    kotid = rs.getInt(1);
                }
            } catch (SQLException e) {
            }
        }
        return kotid;
    }
    /**
     * Reads only the local database; when online it returns 0 without a query.
     */
    public int getMaxFocId(){
        int id =0;
        if(LoginActivity.WithoutInternet)
        {
            String cmd = "select MAX(FOCID) from FOC";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                id =cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return id;
    }
    /**
     * Local-only maximum cover id; payment adds one for the new covers row, which is also inserted
     * locally.
     */
    public int getMaxCid(){
        int id =0;
        if(LoginActivity.WithoutInternet)
        {
            String cmd = "select MAX(cid) from Covers";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                id =cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Local-only highest loyalty card id; insertInLcardTrans adds one to make a new card.
     */
    public int getMaxLCardId(){
        int id =0;
        if(LoginActivity.WithoutInternet)
        {
            String cmd = "select max(lcardid) from lcardtrans";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                id =cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Local-only highest loyalty detail id; the insert methods add one and use the same value for
     * the lcardtransdet and lcardtempdet rows.
     */
    public int getMaxDLCardId(){
        int id =0;
        if(LoginActivity.WithoutInternet)
        {
            String cmd = "select max(dlcardid) from lcardtransdet";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                id =cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Returns the next daily token number. If the stored RECDT string equals today's date, the
     * result is RECID + 1. Otherwise it resets the counter to 0 with today's date and returns -1,
     * so that payment calls it again and gets 1. Example: RECID 41 stored with yesterday's date
     * gives -1, and the second call gives 1. The value is only stored later, in restPayment.
     */
    public int selectRecId()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        formatter.setLenient(false);
        Date today = new Date();
        String todayString = formatter.format(today);
        int recid = -1;
        if(LoginActivity.WithoutInternet)
        {
            String cmd = "select RECID, RECDT from S_RECNO";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                recid =cursor.getInt(0)+1;
                String dateString = cursor.getString(1);

                try {
                    // The parsed result is discarded; the date check below compares formatted
                    // strings, so a parse failure is only logged.
                    formatter.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if(!todayString.equals(dateString))
                {
                    updateRECId(0);
                    return -1;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        else {
            try {
                PreparedStatement statement = LoginActivity.getCon().prepareStatement("select RECID, RECDT from S_RECNO");
                ResultSet rs = statement.executeQuery();
                if (rs.next()) {
                    recid = rs.getInt("RECID")+1;
                    // The JDBC path formats the stored date with the same pattern, so that the
                    // string comparison matches the local path.
                    String dateString =formatter.format(rs.getDate("RECDT"));

                    if(!todayString.equals(dateString))
                    {
                        updateRECId(0);
                        return -1;
                    }
                }
            } catch (SQLException e) {
                Toast.makeText(BillSplit.this, "" + e, Toast.LENGTH_LONG).show();
            }
        }
        return recid;
    }

    /**
     * Writes the counter and BillDT with no WHERE clause, so every row of S_RECNO is set. It
     * returns the number of rows changed, or -1 on an SQL error; restPayment only goes on to KOT
     * cleanup and loyalty points when the result is above 0.
     */
    public long updateRECId(int recId)
    {
        long result;
        if(LoginActivity.WithoutInternet){
            ContentValues rec = new ContentValues();
            rec.put("RECID",recId);
            rec.put("RECDT",BillDT);
            result=  DatabaseAccess.database.update("S_RECNO",rec,null,null);
        }
        else
        {
            try {
                PreparedStatement statement = LoginActivity.getCon().prepareStatement("update S_RECNO set RECID = ?, RECDT = ?");
                statement.setInt(1,recId);
                statement.setString(2,BillDT);
                result = statement.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
                result =-1;
            }
        }
        return result;
    }
    /**
     * Takes the first LOCATION row and replaces the location fields received in the intent extras.
     */
    public void getLocation()
    {
        if(LoginActivity.WithoutInternet)
        {
            String cmd = "select LOCATION, LOCATIONID,SHORTNAME from LOCATION";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                location = cursor.getString(0);
                locationid = cursor.getInt(1);
                shortname = cursor.getString(2);
                cursor.moveToNext();
            }
            cursor.close();
        }
        else {
            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery("select LOCATION, LOCATIONID,SHORTNAME from LOCATION");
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
     * Builds and inserts the settled S_BILL row locally and returns its row id, which is -1 if the
     * insert fails. It fetches a fresh Billid and RecId, then recomputes amt as tax plus taxable
     * and non-taxable, rounded to cents. Floor, table and several other columns are written as
     * fixed values. The four pay-type sums must already be in payTypeToAmount, or unboxing a
     * missing value would throw.
     */
    private long payment(String payName,String modno)
    {
        MainActivity2.itemStateHidden = false;
        float cash =payTypeToAmount.get("CASH");
        float card =payTypeToAmount.get("CARD");
        float credit =payTypeToAmount.get("CREDIT");
        float cheque =payTypeToAmount.get("CHEQUE");
        float cardamt = (float) round(card,2);
        float cashamt = (float) round(cash,2);
        float creditamt = (float) round(credit,2);
        float chequeamt = (float)round(cheque,2);
        long rowId;
        Billid = selectBillID();
        RecId = selectRecId();
        // The second call covers the first bill of a new day, where the first call resets the
        // counter and returns -1.
        if (RecId == -1) {
            RecId = selectRecId();
        }
        getLocation();
        round(temptaxamt,2);
        amt = round((temptaxamt)+taxable+ntaxable,2);
        // Difference to the nearest whole amount. Example: tax 18.46 and taxable 181.30 give amt
        // 199.76, which rounds to 200, so roundoff is 0.24 and NETAMT below stores 200.
        roundoff =((double) Math.round(amt))-amt;

        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        dateFormat.setLenient(false);
        String timeStamp = dateFormat.format(date);

        // the bill is always stored in the local database
        ContentValues sbil = new ContentValues();
        sbil.put("BILLID", Billid);
        // BILLNO receives the same new id as BILLID, not the bill number passed in the extras.
        sbil.put("BILLNO", Billid);
        sbil.put("FLOOR", "GF");
        sbil.put("TABLENO", "0");
        sbil.put("WAITERNO", LoginActivity.loginid);
        sbil.put("DISPERF", disperf);
        sbil.put("DISAMTF", disamtf);
        sbil.put("DISPERB", 0);
        sbil.put("DISAMTB", 0);
        sbil.put("DISAMT", disamtf);
        sbil.put("RECNO", RecId);
        sbil.put("BILLDT", BillDT);
        sbil.put("PACKCHRG", 0);
        sbil.put("CARDID", 0);
        int customerId=0;
        if (FirstFragment.finalCustomer!=null)
            customerId = FirstFragment.finalCustomer.getId();
        sbil.put("AID", customerId);
        sbil.put("SBC", 0);
        sbil.put("SETTLE", "Y");
        sbil.put("CHK", "Y");
        sbil.put("CARD", "N");
        if (hasCard)
        {
            sbil.put("CARD", "Y");
        }
        // The device's ANDROID_ID is stored as the terminal number of the bill and its detail
        // rows.
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        sbil.put("LOCATION", location);
        sbil.put("LOCATIONID", locationid);
        sbil.put("SHORTNAME", shortname);
        sbil.put("TERMINALNO", deviceId);
        sbil.put("CREATEDBY", LoginActivity.loginid);
        sbil.put("CREATEDON", createdon);
        sbil.put("UPDATEDON", timeStamp);
        sbil.put("UPDATEDBY", 0);
        sbil.put("DELETEDON", "");
        sbil.put("DELETEDBY", 0);
        sbil.put("DELETED", 0);
        sbil.put("VOID", "N");
        sbil.put("CARDTYPE", "");
        sbil.put("CARDNO", "");
        // A bill with redeemed points is labelled with a reward discount reason, which matches the
        // label print chooses for the discount line.
        if (red_point > 0)
            sbil.put("REASON","Reward Discount");
        else sbil.put("REASON","");
        sbil.put("CHQNO", 0);
        sbil.put("BALAMT", 0);
        sbil.put("TAXABLEAMT", taxable);
        sbil.put("NTAXABLEAMT", ntaxable);
        sbil.put("TOTALAMT", temptotamt);
        sbil.put("TAXAMT", round(temptaxamt,2));
        sbil.put("AMT", amt);
        sbil.put("NETAMT", Math.round(amt));
        sbil.put("ROUNDOFF", round(roundoff,2));
        sbil.put("CASHAMT", round(cashamt,2));
        sbil.put("CARDAMT", round(cardamt,2));
        sbil.put("CREDITAMT", round(creditamt,2));
        sbil.put("CRCUSTOMER", crcustomer);
        sbil.put("CHQAMT", round(chequeamt,2));
        rowId = DatabaseAccess.database.insert("S_BILL", null, sbil);
        // The cover row links the bill to the person count from the "person" extra, under the next
        // local cover id.
        int coverId = getMaxCid() + 1;
        ContentValues cov = new ContentValues();
        cov.put("billid", Billid);
        cov.put("cid", coverId);
        cov.put("billno", Billid);
        cov.put("pack", persons);
        cov.put("locationId", locationid);
        cov.put("sno", 0);
        DatabaseAccess.database.insert("covers", null, cov);

        return rowId;
    }
    /**
     * Puts the screen back to its starting state: two even rows, nothing settled, and leftAmt
     * equal to the full total. invalidateOptionsMenu then disables save again unless the total
     * itself is 0. The first assignments are overwritten by the ones that follow.
     */
    private void refresh() {
        personCount=2;
        sumAmount=0.0f;
        totalAmt = 0f;
        leftAmt = 0f;
        subAmount = 0f;
        settlePerson = 0;
        unsettlePerson = 2;
        totalAmt = ItemListAdapter.Tamount;
        leftAmt = totalAmt;
        sumAmount = 0.0f;
        totalPayment.setText(totalAmt+"");
        remainingAmount.setText(leftAmt+"");
        count.setText(personCount+"");
        billSplit.removeAllViews();
        addPerson();
        addPerson();
        reCompute();
        invalidateOptionsMenu();
    }

    /**
     * Finds the views and shows the starting total and remaining amount; it runs after totalAmt
     * and leftAmt are set in onCreate.
     */
    private void initWidget() {
        totalPayment = findViewById(R.id.totalPayment);
        add = findViewById(R.id.add);
        sub = findViewById(R.id.sub);
        count = findViewById(R.id.count);
        remainingAmount = findViewById(R.id.remainingAmount);
        billSplit = findViewById(R.id.billSplit);
        totalPayment.setText(totalAmt+"");
        remainingAmount.setText(leftAmt+"");
    }

    /**
     * Adding a payer is ignored once nothing is left to settle; the new row receives its even
     * share through addPerson and reCompute.
     */
    private void setUpAddButton() {
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(leftAmt == 0)
                    return;
                personCount++;
                unsettlePerson++;
                count.setText(personCount+"");
                sub.setEnabled(true);
                addPerson();
            }
        });
    }
    /**
     * Updates the counters before removePerson takes away the last unsettled row. Disabling the
     * button at one unsettled row keeps the divisor in reCompute above zero.
     */
    private void setUpSubButton() {
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                personCount--;
                unsettlePerson--;
                count.setText(personCount+"");
                if(unsettlePerson == 1)
                    sub.setEnabled(false);
                removePerson();
            }
        });
    }
    /**
     * Adds a row and a focus listener for its amount field. When focus leaves, other unsettled
     * rows lose their edit flag, and an amount above the full total is capped to the total and
     * written back. Example: with a total of 500, typing 650 shows 500.0. An empty field is
     * ignored, and text that is not a number would throw NumberFormatException.
     */
    private void addPerson() {
        final SplitItemCustomView c = new SplitItemCustomView(this);
        billSplit.addView(c,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        c.getmAmount().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    removeEditFlag(c);
                    String amount = c.getmAmount().getText().toString();
                    if (amount == null || amount.length() == 0)
                        return;
                    float temp = Float.parseFloat(amount);
                    if (temp > totalAmt) {
                        temp = totalAmt;
                    }
                    tempLeftAmount = leftAmt - temp;
                    c.getmAmount().setText("" + temp);
                }
            }
        });
        setUpListener(c);
        // Gives every unsettled row, the new one included, an equal share of leftAmt; this
        // overwrites amounts typed into other unsettled rows.
        reCompute();
    }
    /**
     * Clears the edit flag of every unsettled row other than c; settled rows keep their flag.
     */
    private void removeEditFlag(SplitItemCustomView c) {
        int totalChild = billSplit.getChildCount();
        for(int y = 0;y<totalChild;y++)
        {
            SplitItemCustomView view = (SplitItemCustomView)billSplit.getChildAt(y);
            if(view != c)
            {
                if(!view.isSettle())
                    view.setEditFlag(false);
            }
        }
    }

    /**
     * Settle locks a row. Its amount is capped to leftAmt and subtracted, leftAmt is rounded to
     * cents, and the row's controls are disabled. reCompute then spreads the remainder over the
     * open rows. Example: a total of 300 split in two; settling 100 leaves 200, and the other row
     * becomes 200/1 = 200. Delete is refused for settled rows and for the last unsettled row.
     */
    private void setUpListener(final SplitItemCustomView c) {
        c.getmSettle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is not a number (an emptied field) settles nothing.
                Float amt;
                try {
                    amt = Float.parseFloat(c.getmAmount().getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                c.setSettle(true);
                unsettlePerson--;
                settlePerson++;
                if(amt > leftAmt)
                {
                    amt = (float) round(Float.valueOf(leftAmt),2);
                    c.getmAmount().setText(""+amt);
                }
                c.setAmount(amt);
                leftAmt = leftAmt - amt;
                // Rounding to cents after each subtraction helps leftAmt reach exactly 0, which
                // the menu check needs.
                leftAmt = (float) round(leftAmt,2);
                remainingAmount.setText(""+leftAmt);
                c.getmAmount().setEnabled(false);
                view.setEnabled(false);
                c.getDeleteBtn().setEnabled(false);
                c.getPayType().setEnabled(false);
                reCompute();
                invalidateOptionsMenu();
            }
        });

        c.getDeleteBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(c.isSettle() || unsettlePerson==1)
                    return;
                billSplit.removeView(c);
                unsettlePerson--;
                personCount--;
                reCompute();
            }
        });
    }

    /**
     * Walks from the end and removes the first unsettled row it finds, that is, the last unsettled
     * row on screen; settled rows are never removed.
     */
    private void removePerson() {
        int totalChild = billSplit.getChildCount();
        for(int i = totalChild-1;i>=0;i--)
        {
            SplitItemCustomView views = (SplitItemCustomView) billSplit.getChildAt(i);
            if(!views.isSettle()) {
                billSplit.removeViewAt(i);
                break;
            }
        }
        reCompute();
    }
    /**
     * Loads every PAYTYPE row from the local database into itemToPaytype, keyed by the upper-cased
     * name the row spinners show, and adds CASH mapped to itself. Names of CREDIT-type modes are
     * joined with "/" separators, for example "Staff/". A null pay type would throw at
     * equalsIgnoreCase.
     */
    private void collectAllPaymentMode() {
        crcustomer="";
        Cursor cursor = DatabaseAccess.database.rawQuery("select PAYID, PAYNAME, PAYTYPE from PAYTYPE", null);
        while (cursor.moveToNext())
        {
            String payName = cursor.getString(1);
            String payType = cursor.getString(2);
            if(payType.equalsIgnoreCase("CREDIT"))
            {
                crcustomer = crcustomer+payName+"/";
            }
            itemToPaytype.put(payName.toUpperCase(),payType);
        }
        itemToPaytype.put("CASH","CASH");
    }

    /**
     * Resets and rebuilds the per-type sums and credit names from the rows. Example: rows CASH
     * 150, CASH 50 and a card mode with 100 give CASH 200 and CARD 100, and set hasCard to true.
     * Sums for other types are kept, but payment reads only the four seeded ones.
     */
    private void collectAllPayment() {
        crcustomer="";
        hasCard = false;
        payTypeToAmount.clear();
        payTypeToAmount.put("CASH",0f);
        payTypeToAmount.put("CREDIT",0f);
        payTypeToAmount.put("CARD",0f);
        payTypeToAmount.put("CHEQUE",0f);
        int totalChild = billSplit.getChildCount();
        for(int i = 0;i < totalChild;i++){
            SplitItemCustomView view = (SplitItemCustomView)billSplit.getChildAt(i);
            String payName = view.getPayType().getSelectedItem().toString();
            String payType = itemToPaytype.get(payName);
            float amount = view.getAmount();
            if(payType.equals("CREDIT"))
            {
                crcustomer = crcustomer+payName+"/";
            }
            amount += payTypeToAmount.containsKey(payType) ? payTypeToAmount.get(payType) : 0.0f ;
            payTypeToAmount.put(payType, amount);
            if (payType.equalsIgnoreCase("CARD"))
            {
                hasCard = true;
            }
        }
    }
    /**
     * Stores the detail counter with no WHERE clause, so every BILLDETNO row gets the value.
     */
    public void updateBillDETId(int billdetid)
    {
        if(LoginActivity.WithoutInternet)
        {
            ContentValues values = new ContentValues();
            values.put("BILLDETID", billdetid);
            DatabaseAccess.database.update("BILLDETNO", values, null, null);
        }
        else {
            try {
                PreparedStatement statement = LoginActivity.getCon().prepareStatement("update BILLDETNO set BILLDETID = ?");
                statement.setInt(1, billdetid);
                int rowsAffected = statement.executeUpdate();

                if (rowsAffected > 0) {
                    Toast.makeText(BillSplit.this, "BILLDET Updated " , Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Splits leftAmt evenly over unsettled rows, rounded to cents. Example: 100 over 3 gives 33.33
     * each; after two settle, leftAmt is 33.34 and the last row gets exactly that, so the cent
     * left over from rounding ends up on the last payer. Once every row is settled, the float
     * division by 0 gives NaN or infinity, but no unsettled row is left to receive it.
     */
    private void reCompute() {
        if(unsettlePerson == 1)
        {
            sub.setEnabled(false);
        }
        else
            sub.setEnabled(true);
        subAmount = leftAmt / unsettlePerson;
        subAmount = (float) round(subAmount,2);
        int totalChild = billSplit.getChildCount();
        for(int i = 0;i<totalChild;i++){
            SplitItemCustomView view = (SplitItemCustomView) billSplit.getChildAt(i);
            if(!view.isSettle())
            {
                view.setmAmount(subAmount);
            }
        }
    }
    /**
     * Scales by 10^places, rounds half up with Math.round and scales back. Example: round(199.756,
     * 2) → 19975.6 → 19976 → 199.76. Negative places throw; values whose scaled size goes past the
     * long range saturate in Math.round.
     */
    public static double round(double value, int places)
    {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
    /**
     * Built once, not cancelable, and shown by the home button. OK closes the activity and drops
     * the split without saving; CANCEL only closes the dialog.
     */
    public void back_dialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Do you want to Cancel All Settlement");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog = alertDialogBuilder.create();
    }
    /**
     * Stores the new bill id as the counter; restPayment calls this before any detail rows are
     * written.
     */
    public void updateBillId(int billId)
    {
        if(LoginActivity.WithoutInternet)
        {
            ContentValues values = new ContentValues();
            values.put("BILLID", billId);
            DatabaseAccess.database.update("BILLNO", values, null, null);
        }
        else {
            try {
                PreparedStatement statement = LoginActivity.getCon().prepareStatement("update BILLNO set BILLID = ?");
                statement.setInt(1, billId);
                statement.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Left-justifies s in a field n wide; longer strings are not cut. Example: padRight("Total",
     * 9) gives "Total" followed by four spaces.
     */
    public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }
    /**
     * Right-justifies s in a field n wide, which keeps the amount columns on the receipt aligned.
     */
    public static String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }

    /**
     * Inserts one S_BILLDETAIL row locally for item pos, using the BillDetId and Billid set
     * beforehand by restPayment and payment. Complimentary items also get a FOC row, and the
     * result is then that row id; otherwise it is 1. restPayment stops on any result at or below
     * 0. The rest updates lastDeletedBy, totalKot and anyItemComplimentary.
     */
    public long insertBillDetails(int pos){

        long result;
        float amount = Float.parseFloat(MainActivity2.orderedItem.get(pos).getAmount());
        int qty = Integer.parseInt(MainActivity2.orderedItem.get(pos).getQuantity());
        float taxrate = MainActivity2.orderedItem.get(pos).getTaxrate();
        float rate = Float.parseFloat(MainActivity2.orderedItem.get(pos).getRate());
        String itemName = MainActivity2.orderedItem.get(pos).getName();
        double taxAmt;

        //Calculation of Discount

         if(per>0){
            // Example: per 10 on an amount of 200 takes off 20, leaving 180; at a tax rate of 5
            // that gives a tax of 9.0.
            float discount = per * amount / 100;
             amount = amount - discount;
            taxAmt = round( (amount*taxrate /100),2);
              }
          else {
                taxAmt = round( (amount*taxrate /100),2);
              }
        String deviceId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        String INSERT_BILLDET = "Insert into S_BILLDETAIL(BILLDETID,BILLID,ITEMID,ITEMCODE,ITEMDESC,TAXRATE,TAXID,TAXAMT,RATE,QTY,TAMOUNT,AMOUNT,TAXABLE,VOID,HAPPYHOUR,FOC,CHK," +
                "DISPER,FLOOR,LOCATION,LOCATIONID,SHORTNAME,CREATEDBY,CREATEDON,AMTDIS,TERMINALNO) " +
                "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement stmt = DatabaseAccess.database.compileStatement(INSERT_BILLDET);
        stmt.bindLong(1,BillDetId);
        stmt.bindLong(2,Billid);
        stmt.bindLong(3,MainActivity2.orderedItem.get(pos).getItemid());
        stmt.bindString(4,MainActivity2.orderedItem.get(pos).getItemcode());
        stmt.bindString(5,itemName);
        stmt.bindDouble(6,MainActivity2.orderedItem.get(pos).getTaxrate());
        stmt.bindLong(7,MainActivity2.orderedItem.get(pos).getTaxid());
        stmt.bindDouble(8,taxAmt);
        stmt.bindDouble(9,rate);
        stmt.bindLong(10,qty);
        // TAMOUNT is tax on the line amount (rate times quantity) plus that amount. Example: rate
        // 120, quantity 2 and tax 5% give 12 + 240 = 252, and AMOUNT below stores 240.
        double taxedAmount= ((taxrate * Float.parseFloat(MainActivity2.orderedItem.get(pos).getAmount())) / 100)+ Float.parseFloat(MainActivity2.orderedItem.get(pos).getAmount());
        stmt.bindDouble(11,round(taxedAmount,2));
        stmt.bindDouble(12,Float.parseFloat(MainActivity2.orderedItem.get(pos).getAmount()));
        // Items with tax id 3 are marked not taxable, matching the tax id 3 skip in
        // calculateSubTax.
        if (MainActivity2.orderedItem.get(pos).getTaxid() == 3)
            stmt.bindString(13,"N");
        else stmt.bindString(13,"Y");
        stmt.bindString(14,"N");
        stmt.bindString(15,"N");
        stmt.bindString(16,"N");
        stmt.bindString(17,"Y");
        stmt.bindLong(18,0);
        stmt.bindString(19,"GF");
        stmt.bindString(20,location);
        stmt.bindLong(21,locationid);
        stmt.bindString(22,shortname);
        stmt.bindLong(23,LoginActivity.loginid);
        stmt.bindString(24,createdon);
        // AMTDIS holds the item amount after the percentage discount.
        stmt.bindDouble(25,amount);
        stmt.bindString(26,deviceId);
        stmt.executeInsert();

        if (MainActivity2.orderedItem.get(pos).isComplimentary()) {
            String INSERT_FOC = "INSERT INTO FOC(BilldetID,AMTDIS,BILLID, ITEMID, ITEMCODE,ITEMDESC,QTY,RATE, TAXRATE,TAXID,TAXAMT, " +
                    "AMOUNT, TAMOUNT,TAXABLE,VOID,FLOOR, LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME," +
                    "happyhour,FOC,FOCID) values (?,?,?,?,?,?,?,?,?,?,  ?,?,?,?,?,?,?,?,?,?,  ?,?,?,?,?)";
            SQLiteStatement focStmt = DatabaseAccess.database.compileStatement(INSERT_FOC);
            focStmt.bindLong(1, BillDetId);
            focStmt.bindDouble(2, amount);
            focStmt.bindLong(3, Billid);
            focStmt.bindLong(4, MainActivity2.orderedItem.get(pos).getItemid());
            focStmt.bindString(5, MainActivity2.orderedItem.get(pos).getItemcode());
            focStmt.bindString(6, itemName);
            focStmt.bindLong(7, qty);
            focStmt.bindDouble(8, rate);
            focStmt.bindDouble(9, MainActivity2.orderedItem.get(pos).getTaxrate());
            focStmt.bindLong(10, MainActivity2.orderedItem.get(pos).getTaxid());
            focStmt.bindDouble(11, taxAmt);
            focStmt.bindDouble(12, (Float.parseFloat(MainActivity2.orderedItem.get(pos).getAmount()) * qty));
            focStmt.bindDouble(13, round(((Float.parseFloat(MainActivity2.orderedItem.get(pos).getAmount()) * taxrate / 100) + (qty * Float.parseFloat(MainActivity2.orderedItem.get(pos).getAmount()))), 2));
            if (MainActivity2.orderedItem.get(pos).getTaxid() == 3)
                focStmt.bindString(14, "N");
            else focStmt.bindString(14, "Y");
            focStmt.bindString(15, "N");
            focStmt.bindString(16, "GF");
            focStmt.bindString(17, location);
            focStmt.bindLong(18, locationid);
            focStmt.bindString(19, deviceId);
            focStmt.bindString(20, createdon);
            focStmt.bindLong(21, LoginActivity.loginid);
            focStmt.bindString(22, shortname);
            focStmt.bindString(23, "N");
            focStmt.bindString(24, "Y");
            // The next FOC id is read just before each insert, so every complimentary item gets a
            // number one higher than the current local maximum.
            int focid =0;
            focid = getMaxFocId();
            focid++;
            focStmt.bindLong(25, focid);
            result = focStmt.executeInsert();
        }
        else
            result = 1;

        if(result>0)
        {
            // Names are cut to 29 characters and padded to 30; complimentary names then get a "#"
            // prefix.
            if(itemName.length()>30)
                itemName = itemName.substring(0, 29);
            String paddedKotName = padRight(itemName,30);
            // Counts each change in getDeletedBy between consecutive items. Example: the values 4,
            // 4, 7 take totalKot from -1 to 1.
            if(lastDeletedBy != MainActivity2.orderedItem.get(pos).getDeletedBy()) {
                lastDeletedBy = MainActivity2.orderedItem.get(pos).getDeletedBy();
                totalKot++;
            }
            for(int j=0; j<MainActivity2.totmodifiers.size();j++)
            {
                MainActivity2.totmodifiers.get(j).getItemid();
                MainActivity2.orderedItem.get(pos).getItemid();
            }
            if(MainActivity2.orderedItem.get(pos).isComplimentary()) {
                itemName = "#" + itemName;
                anyItemComplimentary = true;
            }
            if(itemName.length()>20)
                itemName = itemName.substring(0,19);
            String paddedBillName = padRight(itemName,20);

        }
        return result;
   }


   /**
    * Builds one payer's receipt as 40-column text and as HTML. The pieces are: header, bill and
    * token line, items, subtotal, discount, per-tax-type lines, round-off, whole-number total,
    * split label, payment mode, tendered and balance, customer points and footer. The text goes to
    * the printer and the HTML is added to htmlAllPrintBill. Both buffers are reset first, so each
    * payer's receipt stands alone.
    */
   private void print(SplitBillModel splitBillModel) {
        printBill = ""; htmlPrintBill = "";
       setHtmlPrintBillMetaData();
        // Forty dashes set the text width; centred lines use 38 characters.
        String table_line = "----------------------------------------\n";
        getBillHeader();
        // The time shown is the "UPDATEDON" extra, not the save time stored in the bill.
        printBill +="\nBillNo. : "+Billid+"\tTax Invoice  " +printDate +"\nUser : "+ padRight(MainActivity2.credential[1],22)+ time;
       htmlPrintBill = htmlPrintBill + "<span class=\"item15\">Bill No : "+Billid+" </span> " +
               "<span width = \"70%\" class=\"item70\"> <b><center>Tax Invoice  </center></b></span>"+printDate+"\n" +
               "\n" +
               "<br>";
       htmlPrintBill = htmlPrintBill + "<span class=\"item70\"> User :  "+padRight(MainActivity2.credential[1],22)
               +"</span><span class = \"item15\"></span><span >Time : "+ time +"</span>\n" +
               "\t<br>";

        if(SecondFragment.tableno != null){
            printBill +="\nTABLE NO. : "+SecondFragment.tableno;
            htmlPrintBill = htmlPrintBill + "<span width = \"100%\" align = \"left\"> TABLE NO : "+SecondFragment.tableno
                    +"</span>\n" +
                    "\t<br>";
        }  printBill += "\n\nToken No : " + padRight(RecId+"",18) + "DINE IN" ;
        printBill += "\n" + table_line + padRight("Description", 21) + "Qty    Rate  Amount" + "\n" + table_line;
        htmlPrintBill = htmlPrintBill + "<hr width=\"100%\"><span  class=\"item60\" =\"item60\">Description</span> " +
                "<span class=\"item10\"> Qty</span>\n" +
                "<span class=\"item15\">Rate</span> <span class=\"item15\">Amount </span><hr>\n"
               ;
        for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {
            float amount = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
            int qty = Integer.parseInt(MainActivity2.orderedItem.get(i).getQuantity());
            float taxrate = MainActivity2.orderedItem.get(i).getTaxrate();
            float rate = Float.parseFloat(MainActivity2.orderedItem.get(i).getRate());
            String itemName = MainActivity2.orderedItem.get(i).getName();
             for (int j = 0; j < MainActivity2.totmodifiers.size(); j++) {
                MainActivity2.totmodifiers.get(j).getItemid();
                MainActivity2.orderedItem.get(i).getItemid();
            }
            if (MainActivity2.orderedItem.get(i).isComplimentary() ) {
                itemName = "#" + itemName;
                anyItemComplimentary = true;
                htmlPrintBill = htmlPrintBill + "<br><center># Items are Complimentary</center><br>";
            }
            if (itemName.length() > 20) {
                itemName = itemName.substring(0, 19);
            }
            String paddedName = padRight(itemName, 20);
            // The columns are a 20-character name, a space, the quantity centred in 3, a space,
            // the rate in 7 and the amount in 8, for 39 characters in all.
            printBill += paddedName +" "+ StringUtilsClass.center(qty+"",3) + " " + padLeft(rate+"",7) + padLeft(MainActivity2.orderedItem.get(i).getAmount()+"",8)+ "\n";
            htmlPrintBill = htmlPrintBill + "<span  class=\"item60\">"+ paddedName+ "</span> <span class=\"item10\">"+qty+"</span>\n" +
                    "<span class=\"item15\">"+rate+"</span> <span class=\"item15\">"+MainActivity2.orderedItem.get(i).getAmount() +" </span>";
        }
        printBill += "\n"+table_line+"\t\t    "+padRight("Subtotal", 9) + " : " + padLeft(round(temptotamt, 2)+"", 8);
        htmlPrintBill = htmlPrintBill + "<hr><span  class=\"item40\"></span>\n" +
                "<span class=\"item30\">SubTotal : </span> <span class=\"item15\">&nbsp;&nbsp;"+round(temptotamt, 2)+ "</span>";

                // The discount line only appears for a positive flat discount; redeemed points
                // choose the reward label instead of the plain one.
                if (disamtf > 0) {
                     if(red_point>0) {
                        printBill +="\n\t    "+ padRight("Reward Discount  ", 9)+" : " + padLeft(round(disamtf, 2) + "", 8);
                        htmlPrintBill = htmlPrintBill + "<span  class=\"item40\"></span> \n" +
                                "\t<span class=\"item30\">Reward Discount : </span> <span class=\"item15\">&nbsp;&nbsp;"+round(disamtf,2) +" </span><br>";
                    }
                     else {
                         printBill += "\n\t\t    " + padRight("Discount", 9) + " : " + padLeft(round(disamtf, 2) + "", 8);
                         htmlPrintBill = htmlPrintBill + "<span  class=\"item40\"></span>\n" +
                                 "\t<span class=\"item30\">Discount : </span> <span class=\"item15\">&nbsp;&nbsp;"+round(disamtf,2) +" </span><br>";
                     }
                }
                // The tax groups are fetched again for each receipt, and calculateSubTax rebuilds
                // taxAmount before the tax lines are formatted.
                taxMap = FetchAllTaxType();
                calculateSubTax();
                
                // The call appends its tax rows straight to htmlPrintBill, so it must come after
                // the discount HTML and before the round-off HTML.
                String sub_tax_lines = subCategoryPrintProcedure();
                printBill += sub_tax_lines + "\n\t\t    " +padRight("Round Off",9) + " : " + padLeft(round(roundoff, 2)+"", 8);
                // round(amt, 0) prints the total as a whole amount, matching the NETAMT stored in
                // the bill.
                printBill += "\n" + table_line + "\t\t    " + padRight("Total",9) + " : " + padLeft(round(amt, 0)+"", 8);
                printBill+= "\n" + table_line;
                htmlPrintBill = htmlPrintBill + "<span  class=\"item40\"></span>\n" +
                        "<span class=\"item30\">Round Off : </span> <span class=\"item15\">&nbsp;&nbsp;"+round( roundoff, 2)+"</span>" +
                        "<hr width=\"100%\"><span  class=\"item40\" =\"item40\"></span>\n" +
                        "\t<b><span class=\"item30\">&nbsp;&nbsp;Total : </span> <span class=\"item15\">&nbsp;&nbsp;"+round(amt,0) +" </span></b><hr>";


                if(anyItemComplimentary)
                {
                    printBill+= StringUtilsClass.center("# Items are Complimentary",38)+"\n";
                }
                printBill+= StringUtilsClass.center("SPLIT BILL",38)+"\n";

        printBill+= StringUtilsClass.center("Payment Mode : "+splitBillModel.getPayname(),38)+"\n";

        htmlPrintBill = htmlPrintBill + "<h3><center>"+"SPLIT BILL"+"</center></h3>";
        htmlPrintBill = htmlPrintBill + "<h3><center>"+"Payment Mode : "+splitBillModel.getPayname()+"</center></h3>";
        // Because payname is set to "CASH" just above, the tendered and balance block is printed
        // on every receipt.
        String payname = "CASH";
        if (payname.equals("CASH"))
        {
            printBill+= StringUtilsClass.center("TENDERED AMOUNT : "+splitBillModel.getAmount(),38)+"\n";
            // Balance is the whole bill minus this payer's share; example: amt 200 and a share of
            // 120 print 80.0.
            printBill+= StringUtilsClass.center("BALANCE : "+ round((amt- splitBillModel.getAmount()),2),38)+"\n";
            printBill +=table_line;
            htmlPrintBill = htmlPrintBill + "<center>"+"TENDERED AMOUNT : "+splitBillModel.getAmount()+"</center>";
            htmlPrintBill = htmlPrintBill + "<center>"+"BALANCE : "+round((amt- splitBillModel.getAmount()),2)+"</center>";
        }
        if(FirstFragment.finalCustomer!=null)
        {
            printBill+= "\n"+ centreAlign("CUSTOMER",38)+"\n"+
                    centreAlign(FirstFragment.finalCustomer.getAccount(),38)+"\n"+
                    centreAlign(FirstFragment.finalCustomer.getRef(),38)+"\n"+
                    centreAlign(FirstFragment.finalCustomer.getEmailid(),38)+"\n"+
                    centreAlign(FirstFragment.finalCustomer.getAddress1(),38)+"\n"+
                    centreAlign(FirstFragment.finalCustomer.getAddress2(),38);
            htmlPrintBill = htmlPrintBill + "<h3><center>"+"Customer"+"</center></h3>";
            htmlPrintBill = htmlPrintBill + "<b><center>"+FirstFragment.finalCustomer.getAccount()+"</center></b>";
            htmlPrintBill = htmlPrintBill + "<center>"+FirstFragment.finalCustomer.getRef()+"</center>";
            htmlPrintBill = htmlPrintBill + "<center>"+FirstFragment.finalCustomer.getEmailid()+"</center>";
            htmlPrintBill = htmlPrintBill + "<center>"+FirstFragment.finalCustomer.getAddress1()+"</center>";
            htmlPrintBill = htmlPrintBill + "<center>"+FirstFragment.finalCustomer.getAddress2()+"</center>";
            // The point figures come from redeem_System, which restPayment has already run before
            // the print loop.
            appendRedeemDiscountInPrint();
        }

        getFooter();
        // Text printing happens only when Wi-Fi is connected; the HTML is kept either way.
        printBill(printBill);
        htmlAllPrintBill = htmlAllPrintBill + "</body></html>" + htmlPrintBill + "<br><br>";

    }
    /**
     * Runs after the bill row exists. It stores the bill counter and inserts a detail row for each
     * ordered item, storing the detail counter each time. It returns early, before the token
     * counter is stored, if any insert gives 0 or less. Once the token counter is stored, it
     * updates KOT numbers, deletes the table's KOT rows, records loyalty points and opens
     * EmailReceipt.
     */
    private void restPayment(long result,int paymentPosition) {
        updateBillId(Billid);
        kotid = getMaxKOTId();
        BillDetId = selectBillDETID();
        if (result >0)
        {
            int i=0;
            for (int k = 0; k < MainActivity2.orderedItem.size(); k++) {

                result = insertBillDetails(k);
                kotid++;
                if (result <=0) {
                    return;
                }
                // Storing the id just used and reading it again gives the next one. Example:
                // counter 50 gives 51 to the first item, stores 51 and reads 52 for the next item.
                updateBillDETId(BillDetId);
                BillDetId = selectBillDETID();
            }

            if (result >0) {
                // Stores today's token number; the KOT cleanup, points and e-mail steps only run
                // when at least one row was updated.
                long recUpdated=updateRECId(RecId);

                if(recUpdated>0)
                {
                    for (; i < kot.size(); i++) {
                        updatekotno();
                    }
                    deleteFromKOT(SecondFragment.tableno);
                    redeem_System();
                    sendIntent(paymentPosition);
                }
            }
        }
    }

    /**
     * Adds " Sale Receipt " to header and starts EmailReceipt with the current htmlPrintBill as
     * the body. The -1 that splitSave passes in also adds cash pay type, tendered and change
     * extras set to "0".
     */
    private void sendIntent(int paymentPosition) {
        header = header +" Sale Receipt ";
        Intent in = new Intent(BillSplit.this,EmailReceipt.class);
        Bundle b = new Bundle();
        b.putString("header",header);
        if (paymentPosition == -1)
        {
            b.putString("paytype","CASH");
            b.putString("tendAmount","0");
            b.putString("change","0");
            b.putString("body",htmlPrintBill);
        }
        b.putString("body",htmlPrintBill);
        in.putExtras(b);
        startActivity(in);


    }


    /**
     * Reads the stored KOT number, adds one and writes it back. On the local path, if KOTNO has no
     * row, the field's current value is incremented and written instead. On the JDBC path, a
     * failed read still leads to writing the current field value.
     */
    public void updatekotno() {
        if(LoginActivity.WithoutInternet)
        {
            String cmd = "select KOTNO from KOTNO";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                kotno =cursor.getInt(0);
                cursor.moveToNext();
            }
            kotno++;
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("KOTNO", kotno);
            DatabaseAccess.database.update("KOTNO", values, null, null);
        }
        else
        {
            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery("select KOTNO from KOTNO");
                if (rs.next()) {
                    kotno = rs.getInt("KOTNO");
                    kotno++;
                }
            } catch (SQLException e) {
                Toast.makeText(BillSplit.this, "Error occured." + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            try {
                PreparedStatement statement = LoginActivity.getCon().prepareStatement("update kotno set kotno = ?");
                statement.setInt(1,kotno);
                statement.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the text to WifiPrinterConnection with the printer address from getIp, but only when
     * Wi-Fi is connected; otherwise nothing is printed and no message is shown.
     */
    public void printBill(String text) {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean ac = info.isConnected();
        if (ac) {
            new WifiPrinterConnection(this).execute(ipAddress,text);
        }
    }

    /**
     * Appends footer lines F1 to F6 like getBillHeader; the local path skips null and empty lines,
     * the JDBC path only null ones.
     */
    private void getFooter() {
        if (LoginActivity.WithoutInternet)
        {
            String cmd = "select F1,F2,F3,F4,F5,F6 from BILLHEADER";
            Cursor cursor = DatabaseAccess.database.rawQuery(cmd,null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                for (int i = 0; i < 6; i++) {
                    if (cursor.getString(i) != null)
                    {
                        String f = cursor.getString(i);
                        if(f != null)
                        {
                            if(!f.equals("")) {
                                printBill += "\n" + StringUtilsClass.center(cursor.getString(i), 38);
                                htmlPrintBill = htmlPrintBill + "<h3><center>" + cursor.getString(i) + "</center></h3>";
                            }
                        }
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        else {
            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery("select F1,F2,F3,F4,F5,F6 from BILLHEADER");
                if (rs.next()) {
                    for (int i = 1; i <= 6; i++) {
                        if (rs.getString(i) != null)
                        {
                            printBill += "\n"+StringUtilsClass.center(rs.getString(i),38);
                            htmlPrintBill = htmlPrintBill + "<h3><center>"+rs.getString(i)+"</center></h3>";
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the points block to both buffers; the closing balance is red_point_bal plus the earned
     * points. Example: a balance of 40 with 12 earned prints 52.
     */
    private void appendRedeemDiscountInPrint() {
        printBill+= "\n"+ "----------------------------------------\n"+
                "      Point Opening Balance :  "+mpBal+"\n"+
        "      Point Redeemed        :  "+red_point+"\n"+
        "      Point Earned          :  "+meBal+"\n"+
                "      Point Balance         :  "+(red_point_bal + meBal)+ "\n"+
                "----------------------------------------\n";
        htmlPrintBill = htmlPrintBill + "<hr><span  class=\"item15\"></span> <span class=\"item15\"></span>\n" +
                "\t<span class=\"item40\">Point Opening Balance</span> <span class=\"item10\">"+mpBal+" </span><br>";
        htmlPrintBill = htmlPrintBill + "<span  class=\"item15\"></span> <span class=\"item15\"></span>\n" +
                "\t<span class=\"item40\">Point Redeemed</span> <span class=\"item10\">"+red_point+" </span><br>";
        htmlPrintBill = htmlPrintBill + "<span  class=\"item15\"></span> <span class=\"item15\"></span>\n" +
                "\t<span class=\"item40\">Point Earned</span> <span class=\"item10\">"+meBal+" </span><br>";
        htmlPrintBill = htmlPrintBill + "<b><span  class=\"item15\"></span> <span class=\"item15\"></span>\n" +
                "\t<span class=\"item40\">Point Balance</span> <span class=\"item10\">"+(red_point_bal + meBal)+" </span></b><br><hr>";

    }

    /**
     * Records points only for a selected customer, finding the card row by lgroupid equal to the
     * customer id. An existing card has its stored totals cached in fields and updated; otherwise
     * a new card and its detail rows are inserted.
     */
    private void redeem_System(){
        if (FirstFragment.finalCustomer==null)
            return;
        Cursor cursor_lcardtrans = DatabaseAccess.database.rawQuery("select lcardid,addamt, totalamt,saleamt from lcardtrans where lgroupid = "+ FirstFragment.finalCustomer.getId(), null);
        if(cursor_lcardtrans.getCount()>0) {
            cursor_lcardtrans.moveToNext();
            lcardid = cursor_lcardtrans.getInt(0);
            addamt = cursor_lcardtrans.getFloat(1);
            totalamt = cursor_lcardtrans.getFloat(2);
            saleamt = cursor_lcardtrans.getFloat(3);
            updateLCardTrans();
        }
        else{
            insertInLcardTrans();
            insertIntoDet();
        }
    }

    /**
     * Creates card row max+1 for the customer, with the points earned on this bill as the added,
     * balance and total amounts.
     */
    private void insertInLcardTrans() {
        lcardid = getMaxLCardId()+1;
        int actamt = 0;
        int addamt = calc_current_points();
        int balamt = addamt;
        ContentValues cv =new ContentValues();
        cv.put("lcardid",lcardid);
        cv.put("lgroupid",FirstFragment.finalCustomer.getId());
        cv.put("actamt",actamt);
        cv.put("addamt",addamt);
        cv.put("balamt",balamt);
        cv.put("saleamt",0);
        cv.put("totalamt",addamt);
        cv.put("lcarddesc",0);
        cv.put("activate",0);
        cv.put("security",0);
        cv.put("terminalno",LoginActivity.android_id);
        cv.put("createdby",LoginActivity.loginid);
        cv.put("shortname",shortname);
        cv.put("location",location);
        cv.put("locationid",locationid);
        cv.put("createdon",createdon);
        cv.put("updatedon",time);
        cv.put("updatedby",0);
        cv.put("deletedby",0);
        cv.put("deleted",0);
        DatabaseAccess.database.insert("lcardtrans",null,cv);
    }

    /**
     * Writes matching rows to lcardtransdet and lcardtempdet under one new detail id; the temp row
     * also carries the bill total. It sets mpBal and meBal for the receipt. The deletedon and
     * deletedby columns receive the bill date and Billid.
     */
    private void insertIntoDet() {
        ContentValues cv =new ContentValues();
        int dlcardid = getMaxDLCardId()+1;
        int addamt = calc_current_points();
        int actamt=0;
        if (FirstFragment.finalCustomer.getBalamt()!=null && !FirstFragment.finalCustomer.getBalamt().equals(""))
            actamt=(Integer.parseInt(FirstFragment.finalCustomer.getBalamt()));
        int balamt = addamt;
        meBal =addamt;

        mpBal =actamt;

        cv =new ContentValues();
        cv.put("dlcardid",dlcardid);
        cv.put("lcardid",lcardid);
        cv.put("lcarddesc",0);
        cv.put("activate",0);
        cv.put("lgroupid",FirstFragment.finalCustomer.getId());
        cv.put("actamt",actamt);
        cv.put("addamt",addamt);
        cv.put("balamt",balamt);
        cv.put("saleamt",0);
        cv.put("totalamt",0);
        cv.put("security",0);
        cv.put("shortname",shortname);
        cv.put("location",location);
        cv.put("locationid",locationid);
        cv.put("terminalno",LoginActivity.android_id);
        cv.put("createdon",createdon);
        cv.put("createdby",LoginActivity.loginid);
        cv.put("updatedon",time);
        cv.put("updatedby",LoginActivity.loginid);
        cv.put("deletedon",BillDT);
        cv.put("deletedby",Billid);
        cv.put("deleted",0);
        DatabaseAccess.database.insert("lcardtransdet",null,cv);

        cv.clear();

        cv =new ContentValues();
        cv.put("dlcardid",dlcardid);
        cv.put("lcardid",lcardid);
        cv.put("lcarddesc",0);
        cv.put("activate",0);
        cv.put("lgroupid",FirstFragment.finalCustomer.getId());
        cv.put("actamt",actamt);
        cv.put("addamt",addamt);
        cv.put("balamt",balamt);
        cv.put("saleamt",0);
        cv.put("totalamt", ItemListAdapter.Tamount);
        cv.put("security",0);
        cv.put("shortname",shortname);
        cv.put("location",location);
        cv.put("locationid",locationid);
        cv.put("terminalno",LoginActivity.android_id);
        cv.put("createdon",createdon);
        cv.put("createdby",LoginActivity.loginid);
        cv.put("updatedon",time);
        cv.put("updatedby",LoginActivity.loginid);
        cv.put("deletedon",BillDT);
        cv.put("deletedby",Billid);
        cv.put("deleted",0);
        DatabaseAccess.database.insert("lcardtempdet",null,cv);
    }

    /**
     * Points earned are the bill total divided, as integers, by the actamt of lcardtemp row 1.
     * Example: a total of 530 at 100 per point earns 5.
     */
    private int calc_current_points() {
        int i=0;
        Cursor cursor_lcardtemp = DatabaseAccess.database.rawQuery("select actamt from lcardtemp where lcardid = 1",null);
        if (cursor_lcardtemp.moveToNext()){
            i =cursor_lcardtemp.getInt(0);
        }
        // no points rate configured: nothing earned
        if (i == 0)
            return 0;
        return ItemListAdapter.Tamount/i;
    }

    /**
     * Adds the earned points to the cached addamt and totalamt. Example: a stored addamt of 30
     * with 5 earned writes 35. The balance becomes earned points plus red_point_bal, and the
     * redeemed points are added to saleamt. Then the matching detail rows are written.
     */
    private void updateLCardTrans() {
        ContentValues cv =new ContentValues();
        getMaxDLCardId();
        int addamt = calc_current_points();
        int actamt=0;
        if (FirstFragment.finalCustomer.getBalamt()!=null && !FirstFragment.finalCustomer.getBalamt().equals(""))
            actamt=(Integer.parseInt(FirstFragment.finalCustomer.getBalamt()));
        meBal = addamt;
        mpBal = actamt;
        cv.put("actamt",actamt);
        cv.put("addamt",this.addamt+addamt);
        cv.put("totalamt",addamt+totalamt);
        cv.put("balamt",addamt+red_point_bal);
        cv.put("saleamt",red_point+saleamt);
        DatabaseAccess.database.update("lcardtrans",cv,"lcardid = ?",new String[]{lcardid+""});

        insertInDetIfUserExists();

    }

    /**
     * Like insertIntoDet, but for an existing card: the detail row records the redeemed points,
     * and the temp row records their money value and the new balance.
     */
    private void insertInDetIfUserExists() {
        ContentValues cv =new ContentValues();
        int dlcardid = getMaxDLCardId()+1;
        int addamt = calc_current_points();
        int actamt=0;
        if (FirstFragment.finalCustomer.getBalamt()!=null && !FirstFragment.finalCustomer.getBalamt().equals(""))
            actamt=(Integer.parseInt(FirstFragment.finalCustomer.getBalamt()));
        meBal =addamt;

        mpBal =actamt;
        int balamt = addamt;
        cv =new ContentValues();
        cv.put("dlcardid",dlcardid);
        cv.put("lcardid",lcardid);
        cv.put("lcarddesc",0);
        cv.put("activate",0);
        cv.put("lgroupid",FirstFragment.finalCustomer.getId());
        cv.put("actamt",actamt);
        cv.put("addamt",addamt);
        cv.put("balamt",balamt);
        cv.put("saleamt",red_point);
        cv.put("totalamt",0);
        cv.put("security",0);
        cv.put("shortname",shortname);
        cv.put("location",location);
        cv.put("locationid",locationid);
        cv.put("terminalno",LoginActivity.android_id);
        cv.put("createdon",createdon);
        cv.put("createdby",LoginActivity.loginid);
        cv.put("updatedon",time);
        cv.put("updatedby",LoginActivity.loginid);
        cv.put("deletedon",BillDT);
        cv.put("deletedby",Billid);
        cv.put("deleted",0);
        DatabaseAccess.database.insert("lcardtransdet",null,cv);

        // Money value of the redeemed points, cut to an int. Example: 10 points at a sale_amount
        // of 0.5 gives 5.
        float redemptionValue = red_point * CustomerSearchFragment.sale_amount;
        int redemption =(int)( redemptionValue);
        cv.clear();

        cv =new ContentValues();
        cv.put("dlcardid",dlcardid);
        cv.put("lcardid",lcardid);
        cv.put("lcarddesc",0);
        cv.put("activate",0);
        cv.put("lgroupid",FirstFragment.finalCustomer.getId());
        cv.put("actamt",actamt);
        cv.put("addamt",addamt);
        cv.put("balamt", addamt+red_point_bal);
        cv.put("saleamt",redemption);
        cv.put("totalamt", ItemListAdapter.Tamount);
        cv.put("security",0);
        cv.put("shortname",shortname);
        cv.put("location",location);
        cv.put("locationid",locationid);
        cv.put("terminalno",LoginActivity.android_id);
        cv.put("createdon",createdon);
        cv.put("createdby",LoginActivity.loginid);
        cv.put("updatedon",time);
        cv.put("updatedby",LoginActivity.loginid);
        cv.put("deletedon",BillDT);
        cv.put("deletedby",Billid);
        cv.put("deleted",0);
        DatabaseAccess.database.insert("lcardtempdet",null,cv);
    }

    public static String centreAlign(String text, int charLimit) {
        return StringUtilsClass.center(text, charLimit);
    }

    /**
     * Groups the tax components of each tax id from the joined taxtype and tax tables. Example:
     * tax id 2 with components X and Y gives one list of two TaxModel entries.
     */
    private HashMap<Integer, ArrayList<TaxModel>> FetchAllTaxType() {
        String sql = "Select taxtype.taxid,taxtype.taxrate,tax.taxtype,tax.taxrate from taxtype,tax where taxtype.taxid = tax.taxid";
        Cursor cursor = DatabaseAccess.database.rawQuery(sql,null);
        HashMap<Integer, ArrayList<TaxModel>> taxGroups = new HashMap<>();
        while (cursor.moveToNext()){
            int taxid = cursor.getInt(0);
            float taxrate = cursor.getFloat(1);
            String taxtype = cursor.getString(2);
            float taxrateb = cursor.getFloat(3);
            TaxModel model =  new TaxModel(taxid,taxrate,taxtype,taxrateb);
            ArrayList<TaxModel> list = new ArrayList<>();
            if(taxGroups.containsKey(taxid))
                list = taxGroups.get(taxid);
            list.add(model);
            taxGroups.put(taxid, list);
        }
        return taxGroups;
    }

    /**
     * Adds amount × component rate / 100 for each component into one total per tax type name.
     * Example: an item of 200 with two components at 2.5 adds 5.0 to each type. Items with tax id
     * 3 or with no group are skipped. The loop condition ends the scan at the first item whose
     * quantity is 0.
     */
    private void calculateSubTax() {
        taxAmount = new HashMap<>();
        for(int j = 0; j < MainActivity2.orderedItem.size() && Integer.valueOf(MainActivity2.orderedItem.get(j).getQuantity()) != 0; j++) {
            double itemAmount = (double) Float.parseFloat(MainActivity2.orderedItem.get(j).getAmount());
            float discount = per;
            float itemTax = MainActivity2.orderedItem.get(j).getTaxrate();
            int taxid = MainActivity2.orderedItem.get(j).getTaxid();
            if (taxid == 3)
                continue;
            ArrayList<TaxModel> taxes = taxMap.get(taxid);
            if (taxes == null)
                continue;
            for(int y = 0;y<taxes.size();y++)
            {
                TaxModel model = taxes.get(y);
                float perTaxCalculated =(float) (itemAmount - discount * itemAmount / 100) * model.getTaxrate()/100;
                String type = model.getTaxtype();
                if(taxAmount.containsKey(type))
                {
                    float preAmount = taxAmount.get(type);
                    preAmount += perTaxCalculated;
                    taxAmount.put(type,preAmount);
                }
                else{
                    taxAmount.put(type,perTaxCalculated);
                }
            }
        }
    }
    /**
     * Deletes every pending KOT row for the table. A null table number does nothing, and JDBC
     * errors are swallowed.
     */
    public static void deleteFromKOT(String tableno) {
        if(tableno != null) {
            if (LoginActivity.WithoutInternet) {
                DatabaseAccess.database.delete("KOT", "TABLENO = ?", new String[]{tableno});
            } else {
                try {
                    PreparedStatement statement = LoginActivity.getCon().prepareStatement("DELETE FROM KOT WHERE tableno = ?");
                    statement.setString(1, tableno);
                    statement.executeUpdate();
                } catch (SQLException e) {
                }
            }
        }
    }
    /**
     * Needs calculateSubTax to have run first. Tax type names are sorted so the lines come out in
     * the same order every time. Each line is returned as text and its HTML row is appended to
     * htmlPrintBill directly.
     */
    private String subCategoryPrintProcedure()
    {
        String taxLines = "";
        ArrayList<String> taxTypes = new ArrayList(taxAmount.keySet());
        Collections.sort(taxTypes);
        for(int x = 0;x<taxTypes.size();x++)
        {
            String taxType = taxTypes.get(x);
            float amount = taxAmount.get(taxType);
            String paddedName = padRight(taxType,9);
            taxLines += "\n\t\t    "+paddedName+" : " + padLeft("" + round(amount,2), 8);
            htmlPrintBill = htmlPrintBill + "<span  class=\"item40\"></span>\n" +
                    "<span class=\"item30\">"+taxType+" </span> <span class=\"item15\">&nbsp;&nbsp;"+round(amount,2) +"</span><br>";
        }
        return taxLines;
    }
}
