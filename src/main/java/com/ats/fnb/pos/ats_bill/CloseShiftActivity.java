/*
 * Closes a cashier's shift. It shows the shift totals passed in the intent extras, lets the user
 * type the counted cash and shows the difference as they type, prints a summary, then writes the
 * closing records and returns to login. A button click runs printSummary and then LoadAdapter,
 * whose background work calls getLocation first, then either the SQLite helpers (the *WI methods)
 * or the JDBC statements, chosen by LoginActivity.WithoutInternet. The cash figures and location
 * fields are shared between the UI thread and that background work.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CloseShiftActivity extends AppCompatActivity {

    /**
     * Read-only displays of the shift figures; differenceAmountTextView is rewritten by the text
     * watcher on every edit.
     */
    TextView shiftBegTextView, cashInBegTextView,saleInCashTextView,
    voidSaleInCashTextView,paidInTextView,paidOutTextView,
    expectedAmountTextView,differenceAmountTextView;

    EditText  actualAmountEditText;

    Button closeShiftButton;

    /**
     * Expected cash exactly as received in the extras, kept as text so it can be shown, prefilled
     * and prefixed with "-" without reformatting.
     */
    String expectedcash;

    /**
     * Opening date, time and balance as strings from the extras; opnBal is written into OPNBAL
     * unparsed.
     */
    private String shiftOpenDate, shiftOpenTime, opnBal;
    private double  paidin,  saleinCash, voidSaleinCash;
    /**
     * Parsed from expectedcash once in onCreate; every DIFFAMOUNT is mactualCash minus this value
     * and every CLBAL written here is this value.
     */
    private double mexpectedCash;
    /**
     * mactualCash follows the text in actualAmountEditText (0 when empty or not a number) and
     * becomes SUBMITAMOUNT; mpaidOut only feeds the display and the printed summary.
     */
    private double  mpaidOut, mactualCash;
    private int shiftId;
    /**
     * Filled by getLocation at the start of the background task; they stay null and 0 if LOCATION
     * has no row.
     */
    private String location, shortname;
    private int locationid;



    /**
     * Fills the views from the intent extras, parses the expected cash and wires the close button
     * and the live difference calculation.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_shift);

        shiftBegTextView = findViewById(R.id.shiftbeginning);
        cashInBegTextView = findViewById(R.id.cashatbeg);
        saleInCashTextView = findViewById(R.id.saleincash);
        voidSaleInCashTextView = findViewById(R.id.void_sale_incash);
        paidInTextView = findViewById(R.id.paid_in);
        paidOutTextView = findViewById(R.id.paid_out);
        expectedAmountTextView = findViewById(R.id.expected_cash);
        actualAmountEditText = findViewById(R.id.actual_amount);
        differenceAmountTextView = findViewById(R.id.difference_amount);


        closeShiftButton = findViewById(R.id.closeshiftButton);
        // The summary is printed from the current view text before the background task starts,
        // because onPostExecute finishes this activity.
        closeShiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printSummary();
                new LoadAdapter().execute();
            }
        });

        // getExtras returns null when the intent carries no extras, so this screen needs to be
        // started with all the keys below.
        Bundle bundle = getIntent().getExtras();
        shiftOpenDate = bundle.getString("shiftOpenDate");
        shiftOpenTime = bundle.getString("shiftOpenTime");
        opnBal = bundle.getString("opnBal");
        saleinCash = bundle.getDouble("saleincash");
        voidSaleinCash = bundle.getDouble("voidsaleincash");
        paidin = bundle.getDouble("paidin");
        mpaidOut = bundle.getDouble("paidout");
        expectedcash = bundle.getString("expectedcash");

        // Date and time are joined with one space for display and reused verbatim as the first
        // line of the printed summary.
        shiftBegTextView.setText(shiftOpenDate + " " + shiftOpenTime);
        cashInBegTextView.setText(opnBal);
        saleInCashTextView.setText(String.valueOf(saleinCash));
        voidSaleInCashTextView.setText(String.valueOf(voidSaleinCash));
        paidInTextView.setText(String.valueOf(paidin));
        paidOutTextView.setText(String.valueOf(mpaidOut));
        expectedAmountTextView.setText(expectedcash);
        // The watcher is attached only after this prefill, so setting the text here does not run
        // it.
        actualAmountEditText.setText(expectedcash);
        // Double.valueOf throws if the extra is missing (null) or is not numeric text, which would
        // stop onCreate here.
        mexpectedCash = Double.valueOf(expectedcash);
        // the actual amount field starts out holding the expected amount
        mactualCash = mexpectedCash;

        // Recomputes the difference on each keystroke so the user sees the shortage or surplus
        // before closing.
        actualAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String  str = s.toString();

                if(str == null){
                    differenceAmountTextView.setText("-" +expectedcash);
                }else{

                    // An empty field shows the whole expected amount as negative, e.g.
                    // expectedcash "500" shows "-500", and counts as 0 cash.
                    if(str.length()==0){
                        mactualCash = 0;
                        differenceAmountTextView.setText("-" +expectedcash);
                    }else{
                        // Text that does not parse as a number, such as a lone "." or "-", counts
                        // as 0 too. Example: expected 500 and typed 480 gives mactualCash 480 and
                        // shows "-20.0".
                        try {
                            mactualCash = Double.valueOf(s.toString());
                        } catch (NumberFormatException e) {
                            mactualCash = 0;
                        }
                        differenceAmountTextView.setText(String.valueOf(mactualCash-mexpectedCash));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds a plain-text, newline-separated summary and hands it with the bill printer address to
     * WifiPrinterConnection.
     */
    private void printSummary() {

        String shiftBeg = shiftBegTextView.getText().toString();
        // This local hides the field of the same name and reads whatever the expected-amount view
        // currently shows.
        String expectedcash = expectedAmountTextView.getText().toString();
        String actualcash = actualAmountEditText.getText().toString();
        String diffcash = differenceAmountTextView.getText().toString();

        // Each label is followed by its value and a blank line; the doubles are appended with
        // Java's default double-to-text form, e.g. 250.0.
        String shiftSummary = "Shift Beggining\n"+shiftBeg+"\n\n"+
                "Opening Cash Amount\n"+opnBal+"\n\n"+
                "Sale In Cash\n"+saleinCash+"\n\n"+
                "void sale in cash\n"+voidSaleinCash+"\n\n"+
                "pain in\n"+paidin+"\n\n"+
                "paid out\n"+mpaidOut+"\n\n"+
                "Expected Amount in cash\n"+expectedcash+"\n\n"+
                "Actual Amout in cash\n"+actualcash+"\n\n"+
                "Difference \n"+diffcash;


        // getIp runs its database query on the calling thread, which here is the UI thread.
        final String ip = getIp();

        WifiPrinterConnection printer = new WifiPrinterConnection(CloseShiftActivity.this);
        // The printer address goes first and the text second in the execute arguments.
        printer.execute(ip, shiftSummary);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home finishes the screen; refresh puts the expected amount back into the input field and
     * blanks the difference.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                finish();
                break;
            case R.id.refresh:
                // This setText runs the watcher, which resets mactualCash to the expected value
                // and shows "0.0"; the next line then blanks that difference.
                actualAmountEditText.setText(expectedcash);
                actualAmountEditText.selectAll();
                differenceAmountTextView.setText("");
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs the closing writes off the UI thread behind a non-cancelable progress dialog, then
     * sends the user back to LoginActivity in a new task, or shows the error of a failed remote step.
     */
    public class LoadAdapter extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog = null;
        SQLException error;



        @Override
        protected Void doInBackground(Void... voids) {

            // Must run first so location, locationid and shortname are set before any insert below
            // reads them.
            getLocation();

            Date dNow = new Date();

            // Used for CREATEDON and UPDATEDON; it is 12-hour with no AM/PM marker, unlike the
            // separate "hh:mm a" close-time format.
            SimpleDateFormat ft = new SimpleDateFormat("MM/dd/yyyy hh:mm");
            ft.setLenient(false);

            // True selects the local SQLite database in DatabaseAccess; otherwise every step uses
            // the JDBC connection from LoginActivity.getCon().
            if(LoginActivity.WithoutInternet) {

                // The five steps run in this order: update, add the closing transaction row, copy
                // the shift and its transactions to the close tables, then delete. The copies read
                // rows that the final delete removes.
                DatabaseAccess.database.beginTransaction();

                updateOutLetEmployeeWI();

                insertIntoOutLetEmployeeTranWI();

                insertIntoCloseShiftWI();

                insertIntoCloseShiftTranWI();

                // deletedTranRows is the row count of the second delete only, the one on OUTLETEMPLOYEETRAN;
                // the first count is overwritten.
                long deletedTranRows = deleteFromOutLetEmployeeWI();

                // The transaction is committed only inside this branch.
                if(deletedTranRows >= 0) {

                    DatabaseAccess.database.setTransactionSuccessful();
                    DatabaseAccess.database.endTransaction();
                }

            } else {
                // Each remote step has its own try block. A failed update, insert or copy stops
                // the close before the deletes, and onPostExecute shows the error.
                try {

                    // Marks the open shift row closed (SHIFT = 0) and stamps the close figures on
                    // it. The row is matched by the logged-in employee and FirstFragment.shiftId.
                    PreparedStatement stmt = LoginActivity.getCon().prepareStatement("UPDATE OUTLETEMPLOYEE SET SHIFTCLOSEDATE= ? ," +
                            "SHIFTCLOSETIME= ? ," +
                            "SHIFT = 0," +
                            "REFUNDVOID = ? , " +
                            "SALE = ? ," +
                            "DIFFAMOUNT = ? ," +
                            "SUBMITAMOUNT= ? ,"+
                            "CLBAL= ? , " +
                            "UPDATEDON= ? ," +
                            "UPDATEDBY= ? " +
                            "WHERE EMPLOYEEID = ? AND SHIFTID= ?");


                    stmt.setString(1,new SimpleDateFormat("MM/dd/yyyy").format(dNow));
                    stmt.setString(2,new SimpleDateFormat("hh:mm a").format(dNow));
                    stmt.setDouble(3,voidSaleinCash);
                    stmt.setDouble(4,saleinCash);
                    // DIFFAMOUNT is actual minus expected, e.g. 480 - 500 = -20.0; SUBMITAMOUNT
                    // gets the actual cash and CLBAL gets the expected cash.
                    stmt.setDouble(5,mactualCash-mexpectedCash);
                    stmt.setDouble(6,mactualCash);
                    stmt.setDouble(7,mexpectedCash);
                    stmt.setString(8,ft.format(dNow));
                    stmt.setInt(9,LoginActivity.loginid);
                    stmt.setInt(10,LoginActivity.loginid);

                    stmt.setInt(11,FirstFragment.shiftId);

                    stmt.executeUpdate();

                } catch (SQLException se){
                    error = se;
                    return null;

                }

                // The device's ANDROID_ID is written as TERMINALNO here, while the offline path
                // uses LoginActivity.android_id.
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                try {

                    // Adds one closing transaction row for this employee and shift. TRANID is not
                    // set in this insert, unlike the offline path, which sets it to the current
                    // maximum plus one.
                    PreparedStatement stmt = LoginActivity.getCon().prepareStatement("INSERT INTO OUTLETEMPLOYEETRAN" +
                            "(SALE," +
                            "REFUNDVOID," +
                            "SHIFTCLOSEDATE," +
                            "SHIFTCLOSETIME," +
                            "DIFFAMOUNT," +
                            "SUBMITAMOUNT," +
                            "SHIFTID," +
                            "EMPLOYEEID," +
                            "EMPNAME," +
                            "OPNBAL," +
                            "CLBAL," +
                            "SHIFT," +
                            "LOCATION," +
                            "LOCATIONID," +
                            "TERMINALNO, " +
                            "CREATEDON, " +
                            "CREATEDBY," +
                            "SHORTNAME" +
                            ")" +
                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                    stmt.setDouble(1,saleinCash);
                    stmt.setDouble(2,voidSaleinCash);
                    stmt.setString(3,new SimpleDateFormat("MM/dd/yyyy").format(dNow));
                    stmt.setString(4,new SimpleDateFormat("hh:mm a").format(dNow));
                    stmt.setDouble(5,mactualCash-mexpectedCash);
                    stmt.setDouble(6,mactualCash);
                    stmt.setInt(7,FirstFragment.shiftId);
                    stmt.setInt(8,LoginActivity.loginid);
                    // EMPNAME comes from index 1 of MainActivity2.credential.
                    stmt.setString(9,MainActivity2.credential[1]);
                    stmt.setString(10,opnBal);
                    stmt.setDouble(11,mexpectedCash);
                    stmt.setInt(12,0);
                    stmt.setString(13,location);
                    stmt.setInt(14,locationid);
                    stmt.setString(15,deviceId);
                    stmt.setString(16,ft.format(dNow));
                    stmt.setInt(17,LoginActivity.loginid);
                    stmt.setString(18,shortname);

                    stmt.executeUpdate();

                } catch (SQLException se){
                    error = se;
                    return null;

                }

                // The employee id is concatenated into the query text, so it reads the
                // OUTLETEMPLOYEE row as left by the update above.
                String sql = "SELECT SHIFTID,PAIDIN,PAIDOUT,PAIDINREMARK,PAIDOUTREMARK,SALE,REFUNDVOID,SHIFTCLOSEDATE," +
                        "SHIFTCLOSETIME,DIFFAMOUNT,SUBMITAMOUNT,EMPLOYEEID,EMPNAME,OPNBAL,CLBAL,SHIFT," +
                        "SHIFTOPENDATE,SHIFTOPENTIME,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY," +
                        "SHORTNAME," +
                        "UPDATEDBY," +
                        "UPDATEDON " +
                        "FROM OUTLETEMPLOYEE " +
                        "WHERE EMPLOYEEID = "+ LoginActivity.loginid;

                try {
                    PreparedStatement stmt = LoginActivity.getCon().prepareStatement(sql);
                    ResultSet rs = stmt.executeQuery();

                    PreparedStatement statement = LoginActivity.getCon().prepareStatement("INSERT INTO CLOSESHIFT" +
                            "" +
                            "(SHIFTID," +
                            "PAIDIN," +
                            "PAIDOUT," +
                            "PAIDINREMARK," +
                            "PAIDOUTREMARK," +
                            "SALE," +
                            "REFUNDVOID," +
                            "SHIFTCLOSEDATE," +
                            "SHIFTCLOSETIME," +
                            "DIFFAMOUNT," +
                            "SUBMITAMOUNT," +
                            "EMPLOYEEID," +
                            "EMPNAME," +
                            "OPNBAL," +
                            "CLBAL," +
                            "SHIFT," +
                            "SHIFTOPENDATE," +
                            "SHIFTOPENTIME," +
                            "LOCATION," +
                            "LOCATIONID," +
                            "TERMINALNO, " +
                            "CREATEDON, " +
                            "CREATEDBY," +
                            "SHORTNAME," +
                            "UPDATEDBY," +
                            "UPDATEDON" +
                            ")" +
                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                    // Only the first matching row is copied. The close date and time, DIFFAMOUNT,
                    // SUBMITAMOUNT, SHIFT, open date and time, location fields and SHORTNAME come
                    // from this activity; the rest comes from the row at the same select position.
                    if (rs.next()){

                        statement.setInt(1,rs.getInt(1));
                        statement.setDouble(2,rs.getDouble(2));
                        statement.setDouble(3,rs.getDouble(3));
                        statement.setString(4,rs.getString(4));
                        statement.setString(5,rs.getString(5));
                        statement.setDouble(6,rs.getDouble(6));
                        statement.setDouble(7,rs.getDouble(7));
                        statement.setString(8,new SimpleDateFormat("MM/dd/yyyy").format(dNow));
                        statement.setString(9,new SimpleDateFormat("hh:mm a").format(dNow));
                        statement.setDouble(10,mactualCash-mexpectedCash);
                        statement.setDouble(11,mactualCash);
                        statement.setInt(12,rs.getInt(12));
                        statement.setString(13,rs.getString(13));
                        statement.setDouble(14,rs.getDouble(14));
                        statement.setDouble(15,rs.getDouble(15));
                        statement.setInt(16,0);
                        statement.setString(17,shiftOpenDate);
                        statement.setString(18,shiftOpenTime);
                        statement.setString(19,location);
                        statement.setInt(20,locationid);
                        statement.setString(21,rs.getString(21));
                        statement.setString(22,rs.getString(22));
                        statement.setString(23,rs.getString(23));
                        statement.setString(24,shortname);
                        statement.setString(25,rs.getString(25));
                        statement.setString(26,rs.getString(26));

                    }

                    // Executed once, outside the if, so at most one CLOSESHIFT row is written per
                    // close.
                    statement.executeUpdate();

                } catch (SQLException se){
                    error = se;
                    return null;

                }

                // Selects every transaction row of the employee, including the one inserted a few
                // steps above, so that row is also archived.
                String sql1 = "SELECT TRANID,PAIDIN,PAIDOUT,PAIDINREMARK,PAIDOUTREMARK,SALE,REFUNDVOID,SHIFTCLOSEDATE," +
                        "SHIFTCLOSETIME,DIFFAMOUNT,SUBMITAMOUNT,SHIFTID,EMPLOYEEID," +
                        "EMPNAME,OPNBAL,CLBAL,SHIFT,SHIFTOPENDATE,SHIFTOPENTIME,LOCATION,LOCATIONID,TERMINALNO, CREATEDON," +
                        " CREATEDBY,SHORTNAME,UPDATEDBY,UPDATEDON " +
                        "FROM OUTLETEMPLOYEETRAN " +
                        "WHERE EMPLOYEEID = "+ LoginActivity.loginid;

                try {
                    PreparedStatement stmt = LoginActivity.getCon().prepareStatement(sql1);
                    ResultSet rs = stmt.executeQuery();

                    PreparedStatement statement = LoginActivity.getCon().prepareStatement("INSERT INTO CLOSESHIFTTRAN(" +
                            "TRANID," +
                            "PAIDIN," +
                            "PAIDOUT," +
                            "PAIDINREMARK," +
                            "PAIDOUTREMARK," +
                            "SALE," +
                            "REFUNDVOID," +
                            "SHIFTCLOSEDATE," +
                            "SHIFTCLOSETIME," +
                            "DIFFAMOUNT," +
                            "SUBMITAMOUNT," +
                            "SHIFTID," +
                            "EMPLOYEEID," +
                            "EMPNAME," +
                            "OPNBAL," +
                            "CLBAL," +
                            "SHIFT," +
                            "SHIFTOPENDATE," +
                            "SHIFTOPENTIME," +
                            "LOCATION," +
                            "LOCATIONID," +
                            "TERMINALNO, " +
                            "CREATEDON, " +
                            "CREATEDBY," +
                            "SHORTNAME," +
                            "UPDATEDBY," +
                            "UPDATEDON" +
                            ")" +
                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                    // Select position i maps to parameter i for all 27 columns, so each
                    // transaction row is copied to CLOSESHIFTTRAN unchanged.
                    while (rs.next()){

                        statement.setInt(1,rs.getInt(1));
                        statement.setDouble(2,rs.getDouble(2));
                        statement.setDouble(3,rs.getDouble(3));
                        statement.setString(4,rs.getString(4));
                        statement.setString(5,rs.getString(5));
                        statement.setDouble(6,rs.getDouble(6));
                        statement.setDouble(7,rs.getDouble(7));
                        statement.setString(8,rs.getString(8));
                        statement.setString(9,rs.getString(9));
                        statement.setDouble(10,rs.getDouble(10));
                        statement.setDouble(11,rs.getDouble(11));
                        statement.setInt(12,rs.getInt(12));
                        statement.setInt(13,rs.getInt(13));
                        statement.setString(14,rs.getString(14));
                        statement.setDouble(15,rs.getDouble(15));
                        statement.setDouble(16,rs.getDouble(16));
                        statement.setInt(17,rs.getInt(17));
                        statement.setString(18,rs.getString(18));
                        statement.setString(19,rs.getString(19));
                        statement.setString(20,rs.getString(20));
                        statement.setInt(21,rs.getInt(21));
                        statement.setString(22,rs.getString(22));
                        statement.setString(23,rs.getString(23));
                        statement.setString(24,rs.getString(24));
                        statement.setString(25,rs.getString(25));
                        statement.setString(26,rs.getString(26));
                        statement.setString(27,rs.getString(27));

                        // One insert runs per source row; a SQLException stops the loop and the
                        // close.
                        statement.executeUpdate();

                    }

                } catch (SQLException se){
                    error = se;
                    return null;

                }

                // The deletes must follow the copies, because the copy queries read these rows.
                // Afterwards the employee has no open-shift rows left.
                try {
                    // Removed From Outlet Shift
                    PreparedStatement stmt = LoginActivity.getCon().prepareStatement("DELETE FROM OUTLETEMPLOYEE WHERE EMPLOYEEID = ?");
                    stmt.setInt(1, LoginActivity.loginid);

                    stmt.executeUpdate();

                } catch (SQLException se){

                }

                try {
                    // Removed From Outlet Shift Tran

                    PreparedStatement stmt = LoginActivity.getCon().prepareStatement("DELETE FROM OUTLETEMPLOYEETRAN WHERE EMPLOYEEID =  ?");
                    stmt.setInt(1, LoginActivity.loginid);

                    stmt.executeUpdate();
                } catch (SQLException se){

                }

            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot leave while the writes are still running.
            dialog = new ProgressDialog(CloseShiftActivity.this);
            dialog.setTitle("Please Wait");
            dialog.setMessage("Closing Shift");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            if (error != null) {
                Toast.makeText(CloseShiftActivity.this, "Error : " + error.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            // Clears MainActivity2's static state before returning to login.
            MainActivity2.cleardata();

            Intent intent = new Intent(CloseShiftActivity.this, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK clears the existing back stack, so LoginActivity
            // becomes the only activity in the new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("test", "yes");
            startActivity(intent);
            finish();

        }
    }


    /**
     * Returns the first IPADDRESS of a PNAME row with BILL = 1. It reads SQLite offline and JDBC
     * online, and returns "1" when no row is found or the remote query fails.
     */
    public static String getIp(){
        String ip;
        List<String> ipList = new LinkedList<>();

        if(LoginActivity.WithoutInternet){

            String sql = "select IPADDRESS from PNAME where BILL = 1";
            Cursor rs = DatabaseAccess.database.rawQuery(sql, null);

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // does not run and the list stays empty.
            rs.moveToFirst();
            while(!rs.isAfterLast()) {

                ipList.add(rs.getString(0));

                rs.moveToNext();
            }
            rs.close();


        } else {
            ResultSet rs1 = null;
            try {

                Statement stmt1 = LoginActivity.getCon().createStatement();

                rs1 = stmt1.executeQuery("select IPADDRESS from PNAME where BILL = 1");


                while (rs1.next())
                {
                    ipList.add(rs1.getString("IPADDRESS"));

                }

            } catch (SQLException e) {
            }
        }

        // Only the first address is used, even when several rows have BILL = 1.
        if(ipList.size()>0){
            ip = ipList.get(0);
        }else{
            ip = "1";
        }

        return ip;
    }


    /**
     * Copies LOCATION, LOCATIONID and SHORTNAME from the first row of the LOCATION table into the
     * fields. With no row, or a failed remote query, the fields keep their earlier values.
     */
    public void getLocation(){

        if(LoginActivity.WithoutInternet){


            String sql = "select LOCATION, LOCATIONID,SHORTNAME from LOCATION";
            Cursor rs = DatabaseAccess.database.rawQuery(sql, null);

            rs.moveToFirst();
            // Reads only the first row; the moveToNext after it has no further effect because the
            // cursor is closed next.
            if(!rs.isAfterLast()) {

                location = rs.getString(0);
                locationid = rs.getInt(1);
                shortname = rs.getString(2);
                rs.moveToNext();
            }

            rs.close();


        } else {

            ResultSet rs1 = null;
            try {


                Statement stmt1 = LoginActivity.getCon().createStatement();

                rs1 = stmt1.executeQuery("select LOCATION, LOCATIONID,SHORTNAME from LOCATION");


                if (rs1.next())
                {

                    location = rs1.getString("LOCATION");
                    locationid = rs1.getInt("LOCATIONID");
                    shortname = rs1.getString("SHORTNAME");

                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }



    }

    /**
     * Deletes the logged-in employee's rows from both open-shift tables in the local database and
     * returns the second table's count. Example: 1 row and 3 rows deleted returns 3.
     */
    private long deleteFromOutLetEmployeeWI(){

        long row = -1;


        row = DatabaseAccess.database.delete("OUTLETEMPLOYEE", "EMPLOYEEID = ?", new String[] { String.valueOf(LoginActivity.loginid) });

        row = DatabaseAccess.database.delete("OUTLETEMPLOYEETRAN", "EMPLOYEEID = ?", new String[] {String.valueOf(LoginActivity.loginid) });

        return row;
    }


    /**
     * Copies every local OUTLETEMPLOYEETRAN row of the employee into CLOSESHIFTTRAN column for
     * column. It runs after insertIntoOutLetEmployeeTranWI, so the new closing row is included.
     */
    private void insertIntoCloseShiftTranWI(){

        String sql = "SELECT TRANID,PAIDIN,PAIDOUT,PAIDINREMARK,PAIDOUTREMARK,SALE,REFUNDVOID,SHIFTCLOSEDATE," +
                "SHIFTCLOSETIME,DIFFAMOUNT,SUBMITAMOUNT,SHIFTID,EMPLOYEEID,EMPNAME," +
                "OPNBAL,CLBAL,SHIFT,SHIFTOPENDATE,SHIFTOPENTIME,LOCATION,LOCATIONID,TERMINALNO, " +
                "CREATEDON, CREATEDBY,SHORTNAME,UPDATEDBY,UPDATEDON FROM OUTLETEMPLOYEETRAN WHERE EMPLOYEEID = "+LoginActivity.loginid;

        Cursor cursor = DatabaseAccess.database.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // A new ContentValues is built per row, so no value carries over from one row to the
            // next.
            ContentValues cv = new ContentValues();
            cv.put("TRANID", cursor.getInt(0));
            cv.put("PAIDIN", cursor.getDouble(1));
            cv.put("PAIDOUT", cursor.getDouble(2));
            cv.put("PAIDINREMARK", cursor.getString(3));
            cv.put("PAIDOUTREMARK", cursor.getString(4));
            cv.put("SALE", cursor.getDouble(5));
            cv.put("REFUNDVOID", cursor.getDouble(6));
            cv.put("SHIFTCLOSEDATE", cursor.getString(7));
            cv.put("SHIFTCLOSETIME", cursor.getString(8));
            cv.put("DIFFAMOUNT", cursor.getDouble(9));
            cv.put("SUBMITAMOUNT", cursor.getDouble(10));
            cv.put("SHIFTID", cursor.getInt(11));
            cv.put("EMPLOYEEID", cursor.getInt(12));
            cv.put("EMPNAME", cursor.getString(13));
            cv.put("OPNBAL", cursor.getDouble(14));
            cv.put("CLBAL", cursor.getDouble(15));
            cv.put("SHIFT", cursor.getInt(16));
            cv.put("SHIFTOPENDATE", cursor.getString(17));
            cv.put("SHIFTOPENTIME", cursor.getString(18));
            cv.put("LOCATION", cursor.getString(19));
            cv.put("LOCATIONID", cursor.getInt(20));
            cv.put("TERMINALNO", cursor.getString(21));
            cv.put("CREATEDON", cursor.getString(22));
            cv.put("CREATEDBY", cursor.getString(23));
            cv.put("SHORTNAME", cursor.getString(24));
            cv.put("UPDATEDBY", cursor.getString(25));
            cv.put("UPDATEDON", cursor.getString(26));

            DatabaseAccess.database.insert("CLOSESHIFTTRAN",null, cv);

            cursor.moveToNext();
        }
        cursor.close();



    }


    /**
     * Local counterpart of the remote CLOSESHIFT copy. It takes the first OUTLETEMPLOYEE row of
     * the employee and replaces its close figures, shift flag, open date and time, and location
     * fields with this activity's values.
     */
    private void insertIntoCloseShiftWI(){

        Date dNow = new Date();

        String sql = "SELECT SHIFTID,PAIDIN,PAIDOUT,PAIDINREMARK,PAIDOUTREMARK,SALE,REFUNDVOID,SHIFTCLOSEDATE," +
                "SHIFTCLOSETIME,DIFFAMOUNT,SUBMITAMOUNT,EMPLOYEEID,EMPNAME,OPNBAL,CLBAL,SHIFT," +
                "SHIFTOPENDATE,SHIFTOPENTIME,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY," +
                "SHORTNAME," +
                "UPDATEDBY," +
                "UPDATEDON " +
                "FROM OUTLETEMPLOYEE WHERE EMPLOYEEID = "+ LoginActivity.loginid;

        Cursor cursor = DatabaseAccess.database.rawQuery(sql, null);
        cursor.moveToFirst();

        // With no open-shift row for the employee, nothing is inserted into CLOSESHIFT.
        if(!cursor.isAfterLast()) {


            ContentValues cv = new ContentValues();
            cv.put("SHIFTID", cursor.getInt(0));
            cv.put("PAIDIN", cursor.getDouble(1));
            cv.put("PAIDOUT", cursor.getDouble(2));
            cv.put("PAIDINREMARK", cursor.getString(3));
            cv.put("PAIDOUTREMARK", cursor.getString(4));
            cv.put("SALE", cursor.getDouble(5));
            cv.put("REFUNDVOID", cursor.getDouble(6));
            cv.put("SHIFTCLOSEDATE", new SimpleDateFormat("MM/dd/yyyy").format(dNow));
            cv.put("SHIFTCLOSETIME", new SimpleDateFormat("hh:mm a").format(dNow));
            // Cursor positions 7 to 10 are not read; those four columns are recomputed here. The
            // later indices still follow the select order, e.g. 11 is EMPLOYEEID.
            cv.put("DIFFAMOUNT", mactualCash-mexpectedCash);
            cv.put("SUBMITAMOUNT", mactualCash);
            cv.put("EMPLOYEEID", cursor.getInt(11));
            cv.put("EMPNAME", cursor.getString(12));
            cv.put("OPNBAL", cursor.getDouble(13));
            cv.put("CLBAL", cursor.getDouble(14));
            cv.put("SHIFT", 0);
            cv.put("SHIFTOPENDATE", shiftOpenDate);
            cv.put("SHIFTOPENTIME", shiftOpenTime);
            cv.put("LOCATION", location);
            cv.put("LOCATIONID", locationid);
            cv.put("TERMINALNO", cursor.getString(20));
            cv.put("CREATEDON", cursor.getString(21));
            cv.put("CREATEDBY", cursor.getString(22));
            // Position 23 (SHORTNAME) is skipped in favour of the value from getLocation, matching
            // the remote path.
            cv.put("SHORTNAME", shortname);
            cv.put("UPDATEDBY", cursor.getString(24));
            cv.put("UPDATEDON", cursor.getString(25));

            DatabaseAccess.database.insert("CLOSESHIFT",null, cv);

            cursor.moveToNext();
        }
        cursor.close();


    }


    /**
     * Adds the local closing transaction row. It must run before the CLOSESHIFTTRAN copy and the
     * delete so that it is archived and then removed with the others.
     */
    private void insertIntoOutLetEmployeeTranWI(){

        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("MM/dd/yyyy hh:mm");
        ft.setLenient(false);

        ContentValues cv = new ContentValues();

        cv.put("SALE", saleinCash);
        cv.put("REFUNDVOID", voidSaleinCash);
        cv.put("SHIFTCLOSEDATE", new SimpleDateFormat("MM/dd/yyyy").format(dNow));
        cv.put("SHIFTCLOSETIME", new SimpleDateFormat("hh:mm a").format(dNow));
        cv.put("DIFFAMOUNT", mactualCash-mexpectedCash);
        cv.put("SUBMITAMOUNT", mactualCash);
        cv.put("SHIFTID", FirstFragment.shiftId);
        cv.put("EMPLOYEEID", LoginActivity.loginid);
        cv.put("EMPNAME", MainActivity2.credential[1]);
        cv.put("OPNBAL", opnBal);
        cv.put("CLBAL", mexpectedCash);
        cv.put("SHIFT", 0);
        cv.put("LOCATION", location);
        cv.put("LOCATIONID", locationid);
        cv.put("TERMINALNO", LoginActivity.android_id);
        cv.put("CREATEDON", ft.format(dNow));
        cv.put("CREATEDBY", LoginActivity.loginid);
        cv.put("SHORTNAME", shortname);
        // TRANID is one above the largest existing TRANID in the local table, e.g. a maximum of 41
        // gives 42.
        cv.put("TRANID", getMaxTranId()+1);

        DatabaseAccess.database.insert("OUTLETEMPLOYEETRAN",null, cv);

    }


    /**
     * Returns the largest TRANID in the local OUTLETEMPLOYEETRAN table. Without a local query
     * (online mode) it returns 0.
     */
    public int getMaxTranId(){
        int maxTransID = 0;

        if(LoginActivity.WithoutInternet){

            String sql = "select MAX(TRANID) from OUTLETEMPLOYEETRAN";
            Cursor cursor = DatabaseAccess.database.rawQuery(sql, null);

            cursor.moveToFirst();

            if(!cursor.isAfterLast()) {

                maxTransID = cursor.getInt(0);
                cursor.moveToNext();

            }
            cursor.close();
        }

        return maxTransID;
    }


    /**
     * Writes the close figures into the local OUTLETEMPLOYEE row of the logged-in employee and
     * the open shift (FirstFragment.shiftId), as the remote UPDATE does; the CLOSESHIFT copy then
     * reads them from that row.
     */
    private void updateOutLetEmployeeWI(){

        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("MM/dd/yyyy hh:mm");
        ft.setLenient(false);

        ContentValues cv = new ContentValues();
        cv.put("SHIFTCLOSEDATE", new SimpleDateFormat("MM/dd/yyyy").format(dNow));
        cv.put("SHIFTCLOSETIME", new SimpleDateFormat("hh:mm a").format(dNow));
        cv.put("SHIFT", 0);
        cv.put("REFUNDVOID", voidSaleinCash);
        cv.put("SALE",saleinCash);
        cv.put("DIFFAMOUNT", mactualCash-mexpectedCash);
        cv.put("SUBMITAMOUNT", mactualCash);
        cv.put("CLBAL", mexpectedCash);
        // UPDATEDON uses the 12-hour format without an AM/PM marker, while SHIFTCLOSETIME above
        // uses "hh:mm a".
        cv.put("UPDATEDON", ft.format(dNow));
        cv.put("UPDATEDBY", LoginActivity.loginid);

        DatabaseAccess.database.update("OUTLETEMPLOYEE",cv, "EMPLOYEEID = ? AND SHIFTID = ?",
                new String[] {String.valueOf(LoginActivity.loginid),String.valueOf(FirstFragment.shiftId) });

    }

}
