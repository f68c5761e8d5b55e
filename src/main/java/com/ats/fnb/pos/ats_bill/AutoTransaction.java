/*
 * Copies locally recorded bills, bill details, closure bills, free items, voids, KOT
 * cancellations, shift records, card payments and covers from the device's SQLite database into
 * same-named server tables over JDBC, then overwrites server item stock from the local itemstock
 * table. doInBackground handles one table at a time: upTo records its current highest rowid, the
 * select reads rows up to that bound that do not carry the 888 marker, and each row is inserted
 * with a reused prepared statement. Every server write sits in one JDBC transaction with
 * autocommit off. updateAfterSync must run after all the upTo calls, because it stamps exactly
 * those bounded rows with 888, pushes rows marked 111 as void updates, stores the sync time, and
 * commits the server before it marks its SQLite transaction successful. A failure rolls the server
 * back and leaves the local rows unstamped, so the next run sends them again.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Runs the whole sync on the AsyncTask background thread. The String params are never read, and
 * every path that completes returns null, so onPostExecute cannot tell a full sync from a skipped
 * or rolled-back one.
 */
public class AutoTransaction extends AsyncTask<String, String, Void> {

    /**
     * Read only by the connectivity check at the start of doInBackground.
     */
    private Context mContext;
    private final String TAG = "Auto transaction";

    /**
     * Only stores the context. The database reads and the server connection start when the task
     * executes, not when it is built.
     */
    public AutoTransaction(Context con){
        mContext = con;
    }

    /** The highest rowid of each local table when doInBackground read it. */
    private final HashMap<String, String[]> readUpTo = new HashMap<>();

    /**
     * Notes the table's highest rowid now and returns it as the bound of the table's select, so a
     * row written while the sync runs is neither sent nor stamped by this run.
     */
    private String[] upTo(String table) {
        // stringForQuery returns the first column of the first row. ifnull turns the max of an
        // empty table into 0, so the bound becomes "0", and rowid <= 0 matches no row, which means
        // nothing is sent or stamped. The table name is concatenated into the SQL, so callers pass
        // fixed names. A second call for the same table replaces the earlier bound.
        readUpTo.put(table, new String[]{DatabaseUtils.stringForQuery(DatabaseAccess.database,
                "select ifnull(max(rowid),0) from " + table, null)});
        // The array stored in the map is the one returned, so the select and the later stamp bind
        // the same value. For example, a max rowid of 42 gives {"42"}, and both the select and the
        // update use rowid <= 42.
        return readUpTo.get(table);
    }

    /**
     * Returns at once when offline. Otherwise it pushes twelve tables in a fixed order, then the
     * stock quantities, then calls updateAfterSync, all in one server transaction.
     */
    @Override
    protected Void doInBackground(String... params) {
        // Leaving here records no bounds and stamps nothing, so every pending row stays pending
        // for a later run.
        if(!HelperFunctions.isNetworkConnected(mContext))
            return null;

        //Syncing
        String s_bill = "select BILLID,BILLNO,FLOOR,TABLENO,WAITERNO,DISPERF,DISAMTF,DISPERB,DISAMTB,DISAMT,RECNO,BILLDT,PACKCHRG,CARDID,AID,SBC," +
                "SETTLE,CHK,CARD,LOCATION,LOCATIONID,SHORTNAME,TERMINALNO,CREATEDBY,CREATEDON,UPDATEDON,UPDATEDBY,DELETEDON,DELETEDBY,DELETED," +
                "VOID,CARDTYPE,CARDNO,REASON,CHQNO,BALAMT,TAXABLEAMT,NTAXABLEAMT,TOTALAMT,TAXAMT,AMT,NETAMT,ROUNDOFF,CASHAMT,cardamt," +
                "CREDITAMT,CRCUSTOMER,CHQAMT from s_bill where createdby <> 888 and rowid <= ?";

        // Each select binds its single ? to the bound that upTo returns. Its column order must
        // match the getX indexes in its read loop; here TERMINALNO is index 25. In SQL, NULL <>
        // 888 is not true, so a row whose marker column is NULL is left out; the employee and
        // shift selects wrap the column in ifnull for that reason.
        String s_billDetail = "select BILLDETID,BILLID,ITEMID,ITEMCODE,ITEMDESC,TAXRATE,TAXID,TAXAMT,RATE,QTY,TAMOUNT,AMOUNT,TAXABLE,VOID,HAPPYHOUR," +
                "FOC,CHK,DISPER,FLOOR,LOCATION,LOCATIONID,SHORTNAME,CREATEDBY,CREATEDON,AMTDIS,TERMINALNO from s_billDetail where createdby <> 888 and rowid <= ?";

        // This list has the s_bill columns without SBC, cardamt, CREDITAMT, CRCUSTOMER and CHQAMT,
        // so every index after AID is one lower than in s_bill; SETTLE is 15 here and 16 there.
        String s_billC = "select BILLID,BILLNO,FLOOR,TABLENO,WAITERNO,DISPERF,DISAMTF,DISPERB,DISAMTB,DISAMT,RECNO,BILLDT,PACKCHRG,CARDID,AID,SETTLE," +
                "CHK,CARD,LOCATION,LOCATIONID,SHORTNAME,TERMINALNO,CREATEDBY,CREATEDON,UPDATEDON,UPDATEDBY,DELETEDON,DELETEDBY,DELETED,VOID,CARDTYPE," +
                "CARDNO,REASON,CHQNO,BALAMT,TAXABLEAMT,NTAXABLEAMT,TOTALAMT,TAXAMT,AMT,NETAMT,ROUNDOFF,CASHAMT from s_billc where createdby <> 888 and rowid <= ?";

        // Compared with s_billDetail this list has no DISPER and no TERMINALNO, so FLOOR is index
        // 17 here instead of 18, and the read loop shifts to match.
        String s_billDetailC = "select BILLDETID,BILLID,ITEMID,ITEMCODE,ITEMDESC,TAXRATE,TAXID,TAXAMT,RATE,QTY,TAMOUNT,AMOUNT,TAXABLE,VOID,HAPPYHOUR," +
                "FOC,CHK,FLOOR,LOCATION,LOCATIONID,SHORTNAME,CREATEDBY,CREATEDON,AMTDIS from s_billdetailc where createdby <> 888 and rowid <= ?";

        // Twenty-one card payment columns. The read loop copies them in this order to parameters 1
        // to 21 of the server s_cc insert.
        String s_cc = "select ccid,billid,billno,billdt,floor,billamount,cardtype,cardid,cardnumber,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, " +
                "CREATEDBY,SHORTNAME,UPDATEDBY,UPDATEDON,deleted,deletedby,deletedon,tipamt from s_cc where createdby <> 888 and rowid <= ?";

        // Twelve columns. REASON comes first here and is also parameter 1 of the server S_VOID
        // insert, so cursor index n maps to parameter n+1.
        String s_void = "select REASON,voidid,BILLID, BILLNO,BILLDT,FLOOR,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME from s_void where createdby <> 888 and rowid <= ?";

        // Twenty-four columns read in order and bound one to one to the FOC insert; happyhour and
        // FOC are the last two.
        String foc = "select BilldetID,AMTDIS,BILLID, ITEMID, ITEMCODE,ITEMDESC,QTY,RATE, TAXRATE,TAXID,TAXAMT, AMOUNT, " +
                "TAMOUNT,TAXABLE,VOID,FLOOR, LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME,happyhour,FOC from foc where createdby <> 888 and rowid <= ?";

        // KOTID is index 0 here, but it is the last column of the server insert, so the read loop
        // takes it last and binds it to parameter 52.
        String kot = "select KOTID,REASON,modifier,AMTDIS,kotNO,BILLID,billno,BILLDT,FLOOR,TABLENO,WAITERNO,DISPER,DISAMT, TAXABLEAMT, NTAXABLEAMT," +
                "AMT,PACKCHRG,ROUNDOFF, TOTALAMT,TAXAMT,NETAMT,VOID,CREATEDON,CREATEDBY,LOCATION,LOCATIONID,TERMINALNO,SHORTNAME, ITEMID,ITEMCODE," +
                "ITEMDESC,QTY,RATE,TAXRATE,TAXID,ITAXAMT,AMOUNT,TAMOUNT,TAXABLE,Deleted,happyhour,deletedby,FOC,cardid,cardtype,cardno,cust1,cust2,aid," +
                "UPDATEDON, UPDATEDBY,qtyprev,kotcancelid from KOTCANCEL where createdby <> 888 and rowid <= ?";

        //Employee Tran
        // Closing a shift copies these rows, CREATEDBY included, into CLOSESHIFTTRAN, so they
        // carry the 888 stamp in UPDATEDBY (never set otherwise) and CLOSESHIFTTRAN still sends them.
        String s_EmployeeTran = "select SALE,REFUNDVOID,SHIFTCLOSEDATE,SHIFTCLOSETIME,DIFFAMOUNT,SUBMITAMOUNT," +
                "SHIFTID,EMPLOYEEID,EMPNAME,OPNBAL,CLBAL,SHIFT,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME from OUTLETEMPLOYEETRAN" +
                " where ifnull(updatedby,0) <> 888 and rowid <= ?";

        //Closure Shift Tran
        String s_ClosureShiftTran = "select TRANID,PAIDIN,PAIDOUT,PAIDINREMARK,PAIDOUTREMARK,SALE,REFUNDVOID,SHIFTCLOSEDATE,SHIFTCLOSETIME," +
                "DIFFAMOUNT,SUBMITAMOUNT,SHIFTID,EMPLOYEEID,EMPNAME,OPNBAL,CLBAL,SHIFT,SHIFTOPENDATE,SHIFTOPENTIME,LOCATION,LOCATIONID,TERMINALNO, " +
                "CREATEDON, CREATEDBY,SHORTNAME,UPDATEDBY,UPDATEDON from CLOSESHIFTTRAN where createdby <> 888 and rowid <= ?";

        //Closure Shift
        // CREATEDBY comes from the shift row, which the master download may bring without one.
        String s_ClosureShift = "select SHIFTID,PAIDIN,PAIDOUT,PAIDINREMARK,PAIDOUTREMARK,SALE,REFUNDVOID,SHIFTCLOSEDATE,SHIFTCLOSETIME,DIFFAMOUNT," +
                "SUBMITAMOUNT,EMPLOYEEID,EMPNAME,OPNBAL,CLBAL,SHIFT,SHIFTOPENDATE,SHIFTOPENTIME,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY," +
                "SHORTNAME,UPDATEDBY,UPDATEDON from CLOSESHIFT where ifnull(createdby,0) <> 888 and rowid <= ?";

        // covers carries the 888 marker in locationid instead of createdby, both in this filter
        // and in the stamp in updateAfterSync, so a cover row is pending exactly while its
        // locationid is not 888.
        String covers = "select billid,billno,pack,locationid,sno from covers where locationid <> 888 and rowid <= ?";
        // Declared outside the try so the catch can reach it for the rollback.
        Connection con = null;
        try {
            // The s_bill bound is taken here, before the server connection is fetched. Each later
            // table gets its bound just before its own select, so the bounds are taken at slightly
            // different moments of the run.
            Cursor col = DatabaseAccess.database.rawQuery(s_bill,upTo("s_bill"));

            // With autocommit off, every insert and update below belongs to one server transaction
            // that only the commit in updateAfterSync ends; an SQLException before that lets the
            // catch undo all tables together.
            con = LoginActivity.getCon();
            con.setAutoCommit(false);
            // Forty-eight placeholders, one for each selected s_bill column in the same order, so
            // parameter n always takes cursor index n-1.
            String bill = "Insert into S_BILL (BILLID,BILLNO,FLOOR,TABLENO,WAITERNO,DISPERF,DISAMTF,DISPERB,DISAMTB,DISAMT,RECNO,BILLDT,PACKCHRG," +
                    "CARDID,AID,SBC,SETTLE,CHK,CARD,LOCATION,LOCATIONID,SHORTNAME,TERMINALNO,CREATEDBY,CREATEDON,UPDATEDON,UPDATEDBY,DELETEDON," +
                    "DELETEDBY,DELETED,VOID,CARDTYPE,CARDNO,REASON,CHQNO,BALAMT," +
                    "TAXABLEAMT,NTAXABLEAMT,TOTALAMT,TAXAMT,AMT,NETAMT,ROUNDOFF,CASHAMT,cardamt,CREDITAMT,CRCUSTOMER,CHQAMT)values(?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?)";
            // One statement is prepared once and reused for every row. Each row sets all 48
            // parameters again, so no value carries over from the row before.
            PreparedStatement pre = con.prepareStatement(bill);

            // Rows go to the server one execute at a time, with no batching. An empty cursor sends
            // nothing, but the statement is still prepared and closed.
            while(col.moveToNext()){
                // With SQLite's cursor a NULL numeric column reads as 0 and a NULL text column as
                // null, so a missing number reaches the server as 0, not as NULL.
                int billid = col.getInt(0);
                int billno = col.getInt(1);
                String flor = col.getString(2);
                String tableno = col.getString(3);
                int wno = col.getInt(4);
                double perf = col.getDouble(5);
                double disamtf = col.getDouble(6);
                // DISPERB and DISAMTB are read and bound as float, not double, so they keep only
                // about seven significant digits.
                float perb = col.getFloat(7);
                float disamtb = col.getFloat(8);
                double disamt = col.getDouble(9);
                int recno = col.getInt(10);
                String dt = col.getString(11);
                float pchrg = col.getFloat(12);
                int cardid = col.getInt(13);
                int aid = col.getInt(14);
                float sbc = col.getFloat(15);
                String settle = col.getString(16);
                String chk = col.getString(17);
                String card = col.getString(18);
                String loc = col.getString(19);
                int locid = col.getInt(20);
                String sname = col.getString(21);
                String tmno = col.getString(22);
                // Because of the select filter, CREATEDBY is never 888 here. It is sent as read,
                // and only the local copy is stamped afterwards.
                String createdby = col.getString(23);
                String createdon = col.getString(24);
                String updatedon = col.getString(25);
                String updatedby = col.getString(26);

                String deletedon = col.getString(27);

                int deletedby = col.getInt(28);

                int deleted = col.getInt(29);
                String vvoid = col.getString(30);
                String cardType = col.getString(31);
                String cardno = col.getString(32);
                String reason = col.getString(33);
                String chqno = col.getString(34);
                // getInt truncates a fractional value, so a BALAMT of 12.75 is sent as 12.
                int balamt = col.getInt(35);
                double taxableamt = col.getDouble(36);
                double ntaxableamt = col.getDouble(37);
                double totalamt = col.getDouble(38);
                double taxamt = col.getDouble(39);
                double amt = col.getDouble(40);
                double netamt = col.getDouble(41);
                double roundoff = col.getDouble(42);
                double cashamt = col.getDouble(43);
                float cardamt = col.getFloat(44);
                float credit = col.getFloat(45);
                String crcustomer = col.getString(46);
                float chqamt = col.getFloat(47);

                // JDBC parameters are one-based, so each value goes to the position one past its
                // cursor index.
                pre.setInt(1,billid);
                pre.setInt(2,billno);
                pre.setString(3, flor);
                pre.setString(4, tableno);
                pre.setInt(5, wno);
                pre.setDouble(6, perf);
                pre.setDouble(7, disamtf);
                pre.setFloat(8, perb);
                pre.setFloat(9, disamtb);
                pre.setDouble(10, disamt);
                pre.setInt(11, recno);
                pre.setString(12, dt);
                pre.setFloat(13, pchrg);
                pre.setInt(14, cardid);
                pre.setInt(15, aid);
                pre.setFloat(16, sbc);
                pre.setString(17, settle);
                pre.setString(18, chk);
                pre.setString(19, card);
                pre.setString(20, loc);
                pre.setInt(21, locid);
                pre.setString(22, sname);
                pre.setString(23, tmno);
                pre.setString(24, createdby);
                pre.setString(25, createdon);
                pre.setString(26, updatedon);
                pre.setString(27, updatedby);
                pre.setString(28, deletedon);
                pre.setInt(29, deletedby);
                pre.setInt(30, deleted);
                pre.setString(31, vvoid);
                pre.setString(32, cardType);
                pre.setString(33, cardno);
                pre.setString(34, reason);
                pre.setString(35, chqno);
                pre.setInt(36, balamt);
                pre.setDouble(37, taxableamt);
                pre.setDouble(38, ntaxableamt);
                pre.setDouble(39, totalamt);
                pre.setDouble(40, taxamt);
                pre.setDouble(41, amt);
                pre.setDouble(42, netamt);
                pre.setDouble(43, roundoff);
                pre.setDouble(44, cashamt);
                pre.setFloat(45, cardamt);
                pre.setFloat(46, credit);
                pre.setString(47, crcustomer);
                pre.setFloat(48, chqamt);
                // For an insert, execute returns false. A rejected row throws SQLException
                // instead, which skips every remaining table and goes to the rollback.
                pre.execute();
            }
            // Each cursor and statement is closed before the next table opens its own.
            col.close();
            pre.close();

            // The key is in lower case while the select names s_billDetail. SQLite table names
            // ignore case, and updateAfterSync looks up the same "s_billdetail" key.
            Cursor dcol = DatabaseAccess.database.rawQuery(s_billDetail,upTo("s_billdetail"));
            // Twenty-six placeholders, matching the detail select column for column.
            PreparedStatement predetail = con.prepareStatement("Insert into S_BILLDETAIL(BILLDETID,BILLID,ITEMID,ITEMCODE,ITEMDESC," +
                    "TAXRATE,TAXID,TAXAMT,RATE,QTY,TAMOUNT,AMOUNT,TAXABLE,VOID,HAPPYHOUR,FOC," +
                    "CHK,DISPER,FLOOR,LOCATION,LOCATIONID,SHORTNAME,CREATEDBY,CREATEDON,AMTDIS,TERMINALNO) values (?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?)");
            while (dcol.moveToNext()){
                // Ids and QTY are read with getLong, so a fractional quantity is truncated; 1.5 is
                // sent as 1.
                long detid= dcol.getLong(0);
                long billid =dcol.getLong(1);
                long itemid=dcol.getLong(2);
                String itemcode =dcol.getString(3);
                String itemdesc =dcol.getString(4);
                double taxrate =dcol.getDouble(5);
                long taxid = dcol.getLong(6);
                double taxamt = dcol.getDouble(7);
                double rate = dcol.getDouble(8);
                long qty = dcol.getLong(9);
                double tamount = dcol.getDouble(10);
                double amount = dcol.getDouble(11);
                String taxable = dcol.getString(12);
                String vvoid = dcol.getString(13);
                String happy = dcol.getString(14);
                String focValue = dcol.getString(15);
                String chk = dcol.getString(16);
                // DISPER is also read as a whole number, so 7.5 goes to the server as 7.
                long disper = dcol.getLong(17);
                String flor = dcol.getString(18);
                String loc = dcol.getString(19);
                long locid = dcol.getLong(20);
                String sname = dcol.getString(21);
                // In this table CREATEDBY is read as a number and bound with setLong, whereas the
                // s_bill loop sends it as text.
                long createdby= dcol.getLong(22);
                String createdon = dcol.getString(23);
                double amtdis = dcol.getDouble(24);
                String terminalno = dcol.getString(25);

                predetail.setLong(1, detid);
                predetail.setLong(2, billid);
                predetail.setLong(3,itemid);
                predetail.setString(4, itemcode);
                predetail.setString(5, itemdesc);
                predetail.setDouble(6, taxrate);
                predetail.setLong(7, taxid);
                predetail.setDouble(8, taxamt);
                predetail.setDouble(9, rate);
                predetail.setLong(10, qty);
                predetail.setDouble(11, tamount);
                predetail.setDouble(12, amount);
                predetail.setString(13, taxable);
                predetail.setString(14, vvoid);
                predetail.setString(15, happy);
                predetail.setString(16, focValue);
                predetail.setString(17,chk);
                predetail.setLong(18,disper);
                predetail.setString(19, flor);
                predetail.setString(20, loc);
                predetail.setLong(21, locid);
                predetail.setString(22, sname);
                predetail.setLong(23, createdby);
                predetail.setString(24, createdon);
                predetail.setDouble(25, amtdis);
                predetail.setString(26, terminalno);
                // Runs once for each detail row at or below the recorded s_billdetail bound.
                predetail.execute();
            }
            dcol.close();
            predetail.close();

            //Closure
            Cursor col2 = DatabaseAccess.database.rawQuery(s_billC,upTo("s_billc"));
            // Forty-three placeholders, matching the s_billc select; bill number, RECNO and CHQNO
            // use different types here than in the S_BILL insert.
            String billCQuery = "Insert into S_BILLC (BILLID,BILLNO,FLOOR,TABLENO,WAITERNO,DISPERF,DISAMTF," +
                    "DISPERB,DISAMTB,DISAMT,RECNO,BILLDT,PACKCHRG," +
                    "CARDID,AID,SETTLE,CHK,CARD,LOCATION,LOCATIONID,SHORTNAME,TERMINALNO,CREATEDBY,CREATEDON,UPDATEDON," +
                    "UPDATEDBY,DELETEDON,DELETEDBY,DELETED,VOID,CARDTYPE,CARDNO,REASON,CHQNO,BALAMT,TAXABLEAMT,NTAXABLEAMT,TOTALAMT," +
                    "TAXAMT,AMT,NETAMT,ROUNDOFF,CASHAMT" +
                    ")values(?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?)";
            PreparedStatement preBillC = con.prepareStatement(billCQuery);
            while (col2.moveToNext()){
                long billid = col2.getLong(0);
                // BILLNO is read and sent as text here, while the s_bill loop uses getInt.
                String bno = col2.getString(1);
                String flor = col2.getString(2);
                String tableno = col2.getString(3);
                long wno = col2.getLong(4);
                double perf = col2.getDouble(5);
                double disamtf = col2.getDouble(6);
                double perb = col2.getDouble(7);
                double disamtb = col2.getDouble(8);
                double disamt = col2.getDouble(9);
                // RECNO is carried as a double here, so a fractional value survives, unlike the
                // int read for s_bill.
                double recno = col2.getDouble(10);
                String dt = col2.getString(11);
                float pchrg = col2.getFloat(12);
                int cardid = col2.getInt(13);
                int aid = col2.getInt(14);
                String settle = col2.getString(15);
                String chk = col2.getString(16);
                String card = col2.getString(17);
                String loc = col2.getString(18);
                int locid = col2.getInt(19);
                String sname = col2.getString(20);
                String tmno = col2.getString(21);
                String createdby = col2.getString(22);
                String createdon = col2.getString(23);
                String updatedon = col2.getString(24);
                String updatedby = col2.getString(25);

                // DELETEDON is looked up by name. It resolves to index 26 in the s_billc select,
                // the same position its neighbours assume.
                String deletedon = col2.getString(col2.getColumnIndexOrThrow("DELETEDON"));
                int deletedby = col2.getInt(27);

                int deleted = col2.getInt(28);
                String vvoid = col2.getString(29);
                String cardType = col2.getString(30);
                String cardno = col2.getString(31);
                String reason = col2.getString(32);
                // CHQNO is read and bound as an integer here, but as text for s_bill. SQLite reads
                // text that does not start with a number as 0.
                int chqno = col2.getInt(33);
                int balamt = col2.getInt(34);
                double taxableamt = col2.getDouble(35);
                double ntaxableamt = col2.getDouble(36);
                double totalamt = col2.getDouble(37);
                double taxamt = col2.getDouble(38);
                double amt = col2.getDouble(39);
                double netamt = col2.getDouble(40);
                double roundoff = col2.getDouble(41);
                double cashamt = col2.getDouble(42);

                preBillC.setLong(1, billid);
                preBillC.setString(2, bno);
                preBillC.setString(3, flor);
                preBillC.setString(4, tableno);
                preBillC.setLong(5, wno);
                preBillC.setDouble(6, perf);
                preBillC.setDouble(7, disamtf);
                preBillC.setDouble(8, perb);
                preBillC.setDouble(9, disamtb);
                preBillC.setDouble(10, disamt);
                preBillC.setDouble(11, recno);
                preBillC.setString(12, dt);
                preBillC.setFloat(13, pchrg);
                preBillC.setInt(14, cardid);
                preBillC.setInt(15, aid);
                preBillC.setString(16, settle);
                preBillC.setString(17, chk);
                preBillC.setString(18, card);
                preBillC.setString(19, loc);
                preBillC.setInt(20, locid);
                preBillC.setString(21, sname);
                preBillC.setString(22, tmno);
                preBillC.setString(23, createdby);
                preBillC.setString(24, createdon);
                preBillC.setString(25, updatedon);
                preBillC.setString(26, updatedby);
                preBillC.setString(27, deletedon);
                preBillC.setInt(28, deletedby);
                preBillC.setInt(29, deleted);
                preBillC.setString(30, vvoid);
                preBillC.setString(31, cardType);
                preBillC.setString(32, cardno);
                preBillC.setString(33, reason);
                preBillC.setInt(34, chqno);
                preBillC.setInt(35, balamt);
                preBillC.setDouble(36, taxableamt);
                preBillC.setDouble(37, ntaxableamt);
                preBillC.setDouble(38, totalamt);
                preBillC.setDouble(39, taxamt);
                preBillC.setDouble(40, amt);
                preBillC.setDouble(41, netamt);
                preBillC.setDouble(42, roundoff);
                preBillC.setDouble(43, cashamt);
                preBillC.execute();
            }
            col2.close();
            preBillC.close();

            // The bound is recorded under "s_billdetailc", the key the closure-detail stamp uses.
            Cursor dcol2 = DatabaseAccess.database.rawQuery(s_billDetailC,upTo("s_billdetailc"));
            // Twenty-four placeholders, with no DISPER and no TERMINALNO, matching the
            // closure-detail select.
            PreparedStatement predetailc = con.prepareStatement("Insert into S_BILLDETAILC(BILLDETID,BILLID,ITEMID,ITEMCODE,ITEMDESC," +
                    "TAXRATE,TAXID,TAXAMT,RATE,QTY,TAMOUNT,AMOUNT,TAXABLE,VOID,HAPPYHOUR,FOC," +
                    "CHK,FLOOR,LOCATION,LOCATIONID,SHORTNAME,CREATEDBY,CREATEDON,AMTDIS) values (?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?)");
            // Same mapping as the s_billDetail loop, except that FLOOR and later columns sit one
            // index lower because DISPER is absent.
            while (dcol2.moveToNext()){
                long detid= dcol2.getLong(0);
                long billid =dcol2.getLong(1);
                long itemid=dcol2.getLong(2);
                String itemcode =dcol2.getString(3);
                String itemdesc =dcol2.getString(4);
                double taxrate =dcol2.getDouble(5);
                long taxid = dcol2.getLong(6);
                double taxamt = dcol2.getDouble(7);
                double rate = dcol2.getDouble(8);
                long qty = dcol2.getLong(9);
                double tamount = dcol2.getDouble(10);
                double amount = dcol2.getDouble(11);
                String taxable = dcol2.getString(12);
                String vvoid = dcol2.getString(13);
                String happy = dcol2.getString(14);
                String focValue = dcol2.getString(15);
                String chk = dcol2.getString(16);
                String flor = dcol2.getString(17);
                String loc = dcol2.getString(18);
                long locid = dcol2.getLong(19);
                String sname = dcol2.getString(20);
                long createdby= dcol2.getLong(21);
                String createdon = dcol2.getString(22);
                double amtdis = dcol2.getDouble(23);

                predetailc.setLong(1, detid);
                predetailc.setLong(2, billid);
                predetailc.setLong(3,itemid);
                predetailc.setString(4, itemcode);
                predetailc.setString(5, itemdesc);
                predetailc.setDouble(6, taxrate);
                predetailc.setLong(7, taxid);
                predetailc.setDouble(8, taxamt);
                predetailc.setDouble(9, rate);
                predetailc.setLong(10, qty);
                predetailc.setDouble(11, tamount);
                predetailc.setDouble(12, amount);
                predetailc.setString(13, taxable);
                predetailc.setString(14, vvoid);
                predetailc.setString(15, happy);
                predetailc.setString(16, focValue);
                predetailc.setString(17,chk);
                predetailc.setString(18,flor);
                predetailc.setString(19, loc);
                predetailc.setLong(20, locid);
                predetailc.setString(21, sname);
                predetailc.setLong(22, createdby);
                predetailc.setString(23, createdon);
                predetailc.setDouble(24, amtdis);

                predetailc.execute();
            }
            dcol2.close();
            predetailc.close();

            // FOC rows get their own bound under "foc", and they are stamped through createdby
            // like the bill tables.
            Cursor fcol = DatabaseAccess.database.rawQuery(foc,upTo("foc"));
            PreparedStatement focPre = con.prepareStatement("INSERT INTO FOC(BilldetID,AMTDIS,BILLID, ITEMID, ITEMCODE,ITEMDESC,QTY,RATE," +
                    " TAXRATE,TAXID,TAXAMT, AMOUNT, TAMOUNT,TAXABLE," +
                    "VOID,FLOOR, LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME,happyhour,FOC) values (?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?)");
            while (fcol.moveToNext()){
                // Indexes run straight from 0 to 23, in the same order as the FOC insert columns,
                // so parameter n takes index n-1.
                long billdetid= fcol.getLong(0);
                double amtdis = fcol.getDouble(1);
                long billid = fcol.getLong(2);
                long itemid	= fcol.getLong(3);
                String itemcode = fcol.getString(4);
                String itemdesc = fcol.getString(5);
                long qty = fcol.getLong(6);
                double rate	= fcol.getDouble(7);
                double taxrate = fcol.getDouble(8);
                long taxid = fcol.getLong(9);
                double taxamt= fcol.getDouble(10);
                double amount = fcol.getDouble(11);
                double tamount= fcol.getDouble(12);
                String taxable = fcol.getString(13);
                String vvoid = fcol.getString(14);

                String flor = fcol.getString(15);
                String loc = fcol.getString(16);
                long locid = fcol.getLong(17);
                String terminalno = fcol.getString(18);
                String createdon = fcol.getString(19);
                long createdby = fcol.getLong(20);
                String sname = fcol.getString(21);
                String happyhour = fcol.getString(22);
                String focValue = fcol.getString(23);

                focPre.setLong(1, billdetid);
                focPre.setDouble(2, amtdis);
                focPre.setLong(3, billid);
                focPre.setLong(4, itemid);
                focPre.setString(5, itemcode);
                focPre.setString(6,itemdesc);
                focPre.setLong(7,qty);
                focPre.setDouble(8, rate);
                focPre.setDouble(9,taxrate);
                focPre.setLong(10, taxid);
                focPre.setDouble(11, taxamt);
                focPre.setDouble(12, amount);
                focPre.setDouble(13, tamount);
                focPre.setString(14,taxable);
                focPre.setString(15, vvoid);
                focPre.setString(16, flor);
                focPre.setString(17,loc);
                focPre.setLong(18, locid);
                focPre.setString(19, terminalno);
                focPre.setString(20, createdon);
                focPre.setLong(21, createdby);
                focPre.setString(22, sname);
                focPre.setString(23, happyhour);
                focPre.setString(24, focValue);
                focPre.execute();
            }
            fcol.close();
            focPre.close();
            //// Void
            PreparedStatement voidins = con.prepareStatement("INSERT INTO S_VOID(REASON,voidid,BILLID, BILLNO,BILLDT,FLOOR,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME) values (?,?,?,?,?,?,?,?,?,?,?,?)");
            Cursor svoidCursor = DatabaseAccess.database.rawQuery(s_void,upTo("s_void"));
            // Reason, ids, dates and location fields are copied unchanged. BILLNO is read as a
            // long here, while the closure loop reads it as text.
            while (svoidCursor.moveToNext()){
                String reason = svoidCursor.getString(0);
                long voidid = svoidCursor.getLong(1);
                long billid = svoidCursor.getLong(2);
                long billno = svoidCursor.getLong(3);
                String billdt = svoidCursor.getString(4);
                String floor = svoidCursor.getString(5);
                String location = svoidCursor.getString(6);
                long locationid = svoidCursor.getLong(7);
                String terminalno = svoidCursor.getString(8);
                String createdon = svoidCursor.getString(9);
                String createdby = svoidCursor.getString(10);
                String shortname = svoidCursor.getString(11);

                voidins.setString(1,reason);
                voidins.setLong(2,voidid);
                voidins.setLong(3,billid);
                voidins.setLong(4,billno);
                voidins.setString(5,billdt);
                voidins.setString(6,floor);
                voidins.setString(7,location);
                voidins.setLong(8,locationid);
                voidins.setString(9,terminalno);
                voidins.setString(10,createdon);
                voidins.setString(11,createdby);
                voidins.setString(12,shortname);
                voidins.execute();
            }
            svoidCursor.close();
            voidins.close();

            /// KOT CANCEL Insertion
            Cursor kcol = DatabaseAccess.database.rawQuery(kot,upTo("kotcancel"));
            // Fifty-two placeholders. Cursor indexes 1 to 51 bind to the parameter of the same
            // number, and KOTID at index 0 binds to parameter 52.
            String kotQuery = "insert into KOTCANCEL(REASON,modifier,AMTDIS,kotNO,BILLID,billno,BILLDT,FLOOR,TABLENO,WAITERNO,DISPER,DISAMT, " +
                    "TAXABLEAMT, NTAXABLEAMT,AMT,PACKCHRG,ROUNDOFF, TOTALAMT,TAXAMT,NETAMT,VOID,CREATEDON,CREATEDBY,LOCATION,LOCATIONID," +
                    "TERMINALNO,SHORTNAME, ITEMID,ITEMCODE,ITEMDESC,QTY,RATE,TAXRATE,TAXID,ITAXAMT,AMOUNT,TAMOUNT,TAXABLE,Deleted,happyhour,deletedby,FOC,cardid,cardtype," +
                    "cardno,cust1,cust2,aid,UPDATEDON, UPDATEDBY,qtyprev,kotid)values(?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?)";
            // Reused for all cancellation rows; every one of the 52 parameters is set again on
            // each pass.
            PreparedStatement pre_kot = con.prepareStatement(kotQuery);
            while (kcol.moveToNext()){
                String k_reason = kcol.getString(1);
                String k_modifier = kcol.getString(2);
                double k_amtDIS = kcol.getDouble(3);
                // kotNO and ITEMID are carried as doubles, so whole values pass unchanged and
                // fractional ones are not cut off.
                double k_kotNo= kcol.getDouble(4);
                int k_billid = kcol.getInt(5);
                String k_billNo = kcol.getString(6);
                String k_billDT = kcol.getString(7);
                String k_flor = kcol.getString(8);
                String k_table = kcol.getString(9);
                String k_wno = kcol.getString(10);
                double k_disper = kcol.getDouble(11);
                double k_disamt= kcol.getDouble(12);
                double k_taxableamt = kcol.getDouble(13);
                double k_ntaxableamt= kcol.getDouble(14);
                double k_amt = kcol.getDouble(15);
                double k_packchrg= kcol.getDouble(16);
                double k_roundoff = kcol.getDouble(17);
                double k_totalamt= kcol.getDouble(18);
                double k_taxamt = kcol.getDouble(19);
                double k_netamt= kcol.getDouble(20);
                String k_void = kcol.getString(21);
                String k_createdon = kcol.getString(22);
                int k_createdby = kcol.getInt(23);
                String k_location = kcol.getString(24);
                int k_locationid = kcol.getInt(25);
                String k_terminalno = kcol.getString(26);
                String k_shortname= kcol.getString(27);
                double k_itemid = kcol.getDouble(28);
                String k_itemcode = kcol.getString(29);
                String k_itemdesc= kcol.getString(30);
                double k_qty = kcol.getDouble(31);
                double k_rate = kcol.getDouble(32);
                double k_taxRate= kcol.getDouble(33);
                int k_taxid = kcol.getInt(34);
                double k_itaxamt=kcol.getDouble(35);
                double k_amount= kcol.getDouble(36);
                double k_tamt = kcol.getDouble(37);
                String k_taxable= kcol.getString(38);
                int k_deleted = kcol.getInt(39);
                String k_happyhour = kcol.getString(40);
                int k_deletedby = kcol.getInt(41);
                String k_foc= kcol.getString(42);
                int k_cardid=kcol.getInt(43);
                String k_cardtype=kcol.getString(44);
                String k_cardno = kcol.getString(45);
                String k_cust1= kcol.getString(46);
                String k_cust2 = kcol.getString(47);
                int k_aid=kcol.getInt(48);
                String k_updatedon =kcol.getString(49);
                int k_updatedby = kcol.getInt(50);
                double k_qtyprev = kcol.getDouble(51);
                // Read after the other columns, even though it is index 0, because it fills the
                // last parameter.
                long k_kotid = kcol.getLong(0);

                // Bound in cursor order, several per line. int values such as k_billid and
                // k_createdby are widened when passed to setLong.
                pre_kot.setString(1, k_reason);pre_kot.setString(2, k_modifier);pre_kot.setDouble(3, k_amtDIS);pre_kot.setDouble(4, k_kotNo);pre_kot.setLong(5, k_billid);
                pre_kot.setString(6, k_billNo);pre_kot.setString(7, k_billDT);pre_kot.setString(8, k_flor);pre_kot.setString(9, k_table);
                pre_kot.setString(10, k_wno);pre_kot.setDouble(11, k_disper);pre_kot.setDouble(12, k_disamt);pre_kot.setDouble(13, k_taxableamt);
                pre_kot.setDouble(14, k_ntaxableamt);pre_kot.setDouble(15, k_amt);pre_kot.setDouble(16, k_packchrg);
                pre_kot.setDouble(17, k_roundoff);pre_kot.setDouble(18, k_totalamt);pre_kot.setDouble(19, k_taxamt);
                pre_kot.setDouble(20, k_netamt);pre_kot.setString(21, k_void);pre_kot.setString(22, k_createdon);pre_kot.setLong(23, k_createdby);
                pre_kot.setString(24, k_location);pre_kot.setLong(25, k_locationid);pre_kot.setString(26, k_terminalno);
                pre_kot.setString(27, k_shortname);pre_kot.setDouble(28, k_itemid);pre_kot.setString(29, k_itemcode);
                pre_kot.setString(30, k_itemdesc);pre_kot.setDouble(31, k_qty);pre_kot.setDouble(32, k_rate);
                pre_kot.setDouble(33, k_taxRate);pre_kot.setInt(34, k_taxid);pre_kot.setDouble(35, k_itaxamt);pre_kot.setDouble(36, k_amount);
                pre_kot.setDouble(37, k_tamt);pre_kot.setString(38, k_taxable);pre_kot.setInt(39, k_deleted);pre_kot.setString(40, k_happyhour);
                pre_kot.setInt(41, k_deletedby);pre_kot.setString(42,k_foc);pre_kot.setInt(43,k_cardid);pre_kot.setString(44,k_cardtype);pre_kot.setString(45,k_cardno);
                pre_kot.setString(46,k_cust1);pre_kot.setString(47,k_cust2);pre_kot.setInt(48,k_aid);pre_kot.setString(49,k_updatedon);pre_kot.setInt(50,k_updatedby);
                pre_kot.setDouble(51,k_qtyprev);pre_kot.setLong(52,k_kotid);
                // Each execute adds one server KOTCANCEL row; the local row keeps its data and is
                // only stamped later.
                pre_kot.execute();
            }
            kcol.close();
            pre_kot.close();

            // Outlet and Shifts
            //// Employee Tran
            PreparedStatement empTran = con.prepareStatement("INSERT INTO OUTLETEMPLOYEETRAN(SALE,REFUNDVOID,SHIFTCLOSEDATE,SHIFTCLOSETIME,DIFFAMOUNT,SUBMITAMOUNT," +
                    "SHIFTID,EMPLOYEEID,EMPNAME,OPNBAL,CLBAL,SHIFT,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME)" +
                    "values(?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?)");
            // Shift rows are bounded under "outletemployeetran", and updateAfterSync stamps them
            // through updatedby, not createdby.
            Cursor empTranCursor = DatabaseAccess.database.rawQuery(s_EmployeeTran,upTo("outletemployeetran"));
            while(empTranCursor.moveToNext()) {
                double sale = empTranCursor.getDouble(0);
                double refundVoid = empTranCursor.getDouble(1);
                String shiftCloseDate = empTranCursor.getString(2);
                String shiftCloseTime = empTranCursor.getString(3);
                double diffAmt = empTranCursor.getDouble(4);
                double submitAmt = empTranCursor.getDouble(5);
                int shiftId = empTranCursor.getInt(6);
                int empId = empTranCursor.getInt(7);
                String name = empTranCursor.getString(8);
                // OPNBAL is read and bound as text here, while both shift-closing loops use a
                // double.
                String opnBal = empTranCursor.getString(9);
                double clBal = empTranCursor.getDouble(10);
                int shift = empTranCursor.getInt(11);

                String location = empTranCursor.getString(12);
                int locationId = empTranCursor.getInt(13);
                String terminalNo = empTranCursor.getString(14);
                String createdon = empTranCursor.getString(15);
                // CREATEDBY is read and sent as an int, so text in that column that does not start
                // with a number would go out as 0.
                int createdby = empTranCursor.getInt(16);
                String shortname = empTranCursor.getString(17);

                empTran.setDouble(1, sale);
                empTran.setDouble(2, refundVoid);
                empTran.setString(3, shiftCloseDate);
                empTran.setString(4, shiftCloseTime);
                empTran.setDouble(5, diffAmt);
                empTran.setDouble(6, submitAmt);
                empTran.setInt(7, shiftId);
                empTran.setInt(8, empId);
                empTran.setString(9, name);
                empTran.setString(10, opnBal);
                empTran.setDouble(11, clBal);
                empTran.setInt(12, shift);

                empTran.setString(13, location);
                empTran.setInt(14, locationId);
                empTran.setString(15, terminalNo);
                empTran.setString(16, createdon);
                empTran.setInt(17, createdby);
                empTran.setString(18, shortname);
                // Eighteen parameters, one to one with the eighteen selected columns.
                empTran.execute();
            }
            empTranCursor.close();
            empTran.close();

            //Closure Shift Tran
            PreparedStatement closeShiftTran = con.prepareStatement("INSERT INTO CLOSESHIFTTRAN(TRANID,PAIDIN,PAIDOUT,PAIDINREMARK,PAIDOUTREMARK,SALE,REFUNDVOID,SHIFTCLOSEDATE,SHIFTCLOSETIME," +
                    "DIFFAMOUNT,SUBMITAMOUNT,SHIFTID,EMPLOYEEID,EMPNAME,OPNBAL,CLBAL,SHIFT,SHIFTOPENDATE,SHIFTOPENTIME,LOCATION,LOCATIONID,TERMINALNO, " +
                    "CREATEDON, CREATEDBY,SHORTNAME,UPDATEDBY,UPDATEDON)values(?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?)");
            // The bound is recorded under "closeshifttran", and these rows are filtered and
            // stamped through createdby.
            Cursor closeshiftTranCursor = DatabaseAccess.database.rawQuery(s_ClosureShiftTran,upTo("closeshifttran"));
            while(closeshiftTranCursor.moveToNext()) {
                // TRANID comes first here. CLOSESHIFT has no TRANID, so its indexes sit one lower
                // from PAIDIN on.
                int tranId = closeshiftTranCursor.getInt(0);
                double paidIn = closeshiftTranCursor.getDouble(1);
                double paidOut = closeshiftTranCursor.getDouble(2);
                String paidInRemark = closeshiftTranCursor.getString(3);
                String paidOutRemark = closeshiftTranCursor.getString(4);
                double sale = closeshiftTranCursor.getDouble(5);
                double refundVoid = closeshiftTranCursor.getDouble(6);
                String shiftCloseDate = closeshiftTranCursor.getString(7);
                String shiftCloseTime = closeshiftTranCursor.getString(8);
                double diffAmt = closeshiftTranCursor.getDouble(9);
                double submitAmt = closeshiftTranCursor.getDouble(10);
                // SHIFTID sits at index 11 here, after the amounts, while CLOSESHIFT puts it
                // first.
                int shiftId = closeshiftTranCursor.getInt(11);
                int empId = closeshiftTranCursor.getInt(12);
                String name = closeshiftTranCursor.getString(13);
                double opnBal = closeshiftTranCursor.getDouble(14);
                double clBal = closeshiftTranCursor.getDouble(15);
                int shift = closeshiftTranCursor.getInt(16);

                String shiftOpenDate = closeshiftTranCursor.getString(17);
                String shiftOpenTime = closeshiftTranCursor.getString(18);

                String location = closeshiftTranCursor.getString(19);
                int locationId = closeshiftTranCursor.getInt(20);
                String terminalNo = closeshiftTranCursor.getString(21);
                String createdon = closeshiftTranCursor.getString(22);
                String createdby = closeshiftTranCursor.getString(23);
                String shortname = closeshiftTranCursor.getString(24);
                String updatedby = closeshiftTranCursor.getString(25);
                String updatedon = closeshiftTranCursor.getString(26);

                closeShiftTran.setInt(1, tranId);
                closeShiftTran.setDouble(2, paidIn);
                closeShiftTran.setDouble(3, paidOut);
                closeShiftTran.setString(4, paidInRemark);
                closeShiftTran.setString(5, paidOutRemark);
                closeShiftTran.setDouble(6, sale);
                closeShiftTran.setDouble(7, refundVoid);
                closeShiftTran.setString(8, shiftCloseDate);
                closeShiftTran.setString(9, shiftCloseTime);
                closeShiftTran.setDouble(10, diffAmt);
                closeShiftTran.setDouble(11, submitAmt);
                closeShiftTran.setInt(12, shiftId);
                closeShiftTran.setInt(13, empId);
                closeShiftTran.setString(14, name);
                closeShiftTran.setDouble(15, opnBal);
                closeShiftTran.setDouble(16, clBal);
                closeShiftTran.setInt(17, shift);

                closeShiftTran.setString(18, shiftOpenDate);
                closeShiftTran.setString(19, shiftOpenTime);

                closeShiftTran.setString(20, location);
                closeShiftTran.setInt(21, locationId);
                closeShiftTran.setString(22, terminalNo);
                closeShiftTran.setString(23, createdon);
                closeShiftTran.setString(24, createdby);
                closeShiftTran.setString(25, shortname);
                closeShiftTran.setString(26, updatedby);
                closeShiftTran.setString(27, updatedon);
                // Twenty-seven parameters, with UPDATEDBY and UPDATEDON sent as text exactly as
                // stored.
                closeShiftTran.execute();
            }
            closeshiftTranCursor.close();
            closeShiftTran.close();
            // Closure Shift Tran End

            //Closure Shift
            PreparedStatement closeShift = con.prepareStatement("INSERT INTO CLOSESHIFT(SHIFTID,PAIDIN,PAIDOUT,PAIDINREMARK,PAIDOUTREMARK,SALE,REFUNDVOID,SHIFTCLOSEDATE,SHIFTCLOSETIME," +
                    "DIFFAMOUNT,SUBMITAMOUNT,EMPLOYEEID,EMPNAME,OPNBAL,CLBAL,SHIFT,SHIFTOPENDATE,SHIFTOPENTIME,LOCATION,LOCATIONID,TERMINALNO, " +
                    "CREATEDON, CREATEDBY,SHORTNAME,UPDATEDBY,UPDATEDON)values(?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?)");
            // The bound is recorded under "closeshift". The select uses ifnull, so a shift row
            // with no CREATEDBY is still sent.
            Cursor closeshiftCursor = DatabaseAccess.database.rawQuery(s_ClosureShift,upTo("closeshift"));
            while(closeshiftCursor.moveToNext()) {
                // The order matches the CLOSESHIFT insert: SHIFTID first, then amounts, employee,
                // balances, open times, location and audit columns.
                int shiftId = closeshiftCursor.getInt(0);
                double paidIn = closeshiftCursor.getDouble(1);
                double paidOut = closeshiftCursor.getDouble(2);
                String paidInRemark = closeshiftCursor.getString(3);
                String paidOutRemark = closeshiftCursor.getString(4);
                double sale = closeshiftCursor.getDouble(5);
                double refundVoid = closeshiftCursor.getDouble(6);
                String shiftCloseDate = closeshiftCursor.getString(7);
                String shiftCloseTime = closeshiftCursor.getString(8);
                double diffAmt = closeshiftCursor.getDouble(9);
                double submitAmt = closeshiftCursor.getDouble(10);
                int empId = closeshiftCursor.getInt(11);
                String name = closeshiftCursor.getString(12);
                double opnBal = closeshiftCursor.getDouble(13);
                double clBal = closeshiftCursor.getDouble(14);
                int shift = closeshiftCursor.getInt(15);

                String shiftOpenDate = closeshiftCursor.getString(16);
                String shiftOpenTime = closeshiftCursor.getString(17);

                String location = closeshiftCursor.getString(18);
                int locationId = closeshiftCursor.getInt(19);
                String terminalNo = closeshiftCursor.getString(20);
                String createdon = closeshiftCursor.getString(21);
                String createdby = closeshiftCursor.getString(22);
                String shortname = closeshiftCursor.getString(23);
                String updatedby = closeshiftCursor.getString(24);
                String updatedon = closeshiftCursor.getString(25);

                closeShift.setInt(1, shiftId);
                closeShift.setDouble(2, paidIn);
                closeShift.setDouble(3, paidOut);
                closeShift.setString(4, paidInRemark);
                closeShift.setString(5, paidOutRemark);
                closeShift.setDouble(6, sale);
                closeShift.setDouble(7, refundVoid);
                closeShift.setString(8, shiftCloseDate);
                closeShift.setString(9, shiftCloseTime);
                closeShift.setDouble(10, diffAmt);
                closeShift.setDouble(11, submitAmt);

                closeShift.setInt(12, empId);
                closeShift.setString(13, name);
                closeShift.setDouble(14, opnBal);
                closeShift.setDouble(15, clBal);
                closeShift.setInt(16, shift);

                closeShift.setString(17, shiftOpenDate);
                closeShift.setString(18, shiftOpenTime);

                closeShift.setString(19, location);
                closeShift.setInt(20, locationId);
                closeShift.setString(21, terminalNo);
                closeShift.setString(22, createdon);
                closeShift.setString(23, createdby);
                closeShift.setString(24, shortname);
                closeShift.setString(25, updatedby);
                closeShift.setString(26, updatedon);
                // Twenty-six parameters; the index and the parameter number differ by one
                // throughout.
                closeShift.execute();
            }
            closeshiftCursor.close();
            closeShift.close();

            //Card payments
            PreparedStatement preCC = con.prepareStatement("insert into s_cc (ccid,billid,billno,billdt,floor,billamount,cardtype,cardid,cardnumber,location,locationid,terminalno,createdon,createdby,shortname,updatedby,updatedon,deleted,deletedby,deletedon,tipamt) values(?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?)");
            // The card payment bound is recorded under "s_cc", the key its createdby stamp reads.
            Cursor col5 = DatabaseAccess.database.rawQuery(s_cc,upTo("s_cc"));
            while (col5.moveToNext()){
                int ccid = col5.getInt(0);
                int billid = col5.getInt(1);
                String billno = col5.getString(2);
                String datetime = col5.getString(3);
                String floor = col5.getString(4);
                // The bill amount and tip go through float, so they keep only about seven
                // significant digits on the way to the server.
                float amount = col5.getFloat(5);
                String cardtype = col5.getString(6);
                int cardid = col5.getInt(7);
                String cardnumber = col5.getString(8);
                String location = col5.getString(9);
                int locationid = col5.getInt(10);
                String terminalno = col5.getString(11);
                String createdon = col5.getString(12);
                // CREATEDBY is an int here, while UPDATEDBY stays text, matching the setters
                // below.
                int createdby = col5.getInt(13);
                String shortname = col5.getString(14);
                String updatedby = col5.getString(15);
                String updatedon = col5.getString(16);
                String deleted = col5.getString(17);
                int deletedby = col5.getInt(18);
                String deletedon = col5.getString(19);
                float tipamt = col5.getFloat(20);

                preCC.setInt(1,ccid);
                preCC.setInt(2,billid);
                preCC.setString(3,billno);
                preCC.setString(4,datetime);
                preCC.setString(5, floor);
                preCC.setFloat(6, amount);
                preCC.setString(7, cardtype);
                preCC.setInt(8,cardid);
                preCC.setString(9, cardnumber);
                preCC.setString(10, location);
                preCC.setInt(11,locationid);
                preCC.setString(12, terminalno);
                preCC.setString(13, createdon);
                preCC.setInt(14,createdby);
                preCC.setString(15,shortname);
                preCC.setString(16,updatedby);
                preCC.setString(17,updatedon);
                preCC.setString(18,deleted);
                preCC.setInt(19,deletedby);
                preCC.setString(20,deletedon);
                preCC.setFloat(21,tipamt);
                preCC.execute();
            }
            col5.close();
            preCC.close();

            // The covers bound is taken just before its select, like the other tables.
            Cursor coversCursor = DatabaseAccess.database.rawQuery(covers,upTo("covers"));
            // Five placeholders for the five selected cover columns, in the same order.
            String coversQuery = "insert into covers(billid,billno,pack,locationid,sno) values (?,?,?,?,?)";
            PreparedStatement pre_covers = con.prepareStatement(coversQuery);
            while (coversCursor.moveToNext()){
                // All five cover values are read as ints, so a fractional pack count would be
                // truncated.
                int billid = coversCursor.getInt(0);
                int bill_no = coversCursor.getInt(1);
                int pack = coversCursor.getInt(2);
                int locationid = coversCursor.getInt(3);
                int sno = coversCursor.getInt(4);
                pre_covers.setInt(1,billid);
                pre_covers.setInt(2,bill_no);
                pre_covers.setInt(3,pack);
                pre_covers.setInt(4,locationid);
                pre_covers.setInt(5,sno);
                pre_covers.execute();
            }
            coversCursor.close();
            pre_covers.close();

            ////////////////Item Sales And Balance Qty///////////////////
            String query  = "update itemstock set balqty = ? ,saleqty = ? where itemid = ?";
            // Item stock is neither bounded nor stamped. Every run sends every local itemstock row
            // and overwrites the server's balqty and saleqty for the same itemid. An itemid the
            // server lacks updates zero rows and raises no error.
            PreparedStatement stockUpdate = con.prepareStatement(query);
            // This select has no rowid bound and no marker filter, so it returns the whole local
            // stock table each time.
            Cursor stockCursor = DatabaseAccess.database.rawQuery("select itemid, balqty,saleqty from itemstock",null);
            while (stockCursor.moveToNext()){
                int itemid = stockCursor.getInt(0);
                // The getFloat results are boxed into Float and unboxed again by setFloat; a NULL
                // quantity arrives as 0.
                Float balqty = stockCursor.getFloat(1);
                Float saleqty = stockCursor.getFloat(2);
                // Clears the previous item's values before the three new ones are set; the
                // parameter indexes follow the order of the ? in the query, not the order of the
                // calls.
                stockUpdate.clearParameters();
                stockUpdate.setInt(3,itemid);
                stockUpdate.setFloat(1,balqty);
                stockUpdate.setFloat(2,saleqty);
                // Runs inside the same server transaction, so a later failure also undoes these
                // stock overwrites.
                stockUpdate.execute();
            }
            stockCursor.close();
            stockUpdate.close();

            // Local stamping runs inside the same try and commits the server before the local
            // stamps. An exception during stamping or the commit rolls the server back and leaves
            // the local rows unstamped.
            updateAfterSync();
            // The connection is shared (LoginActivity.getCon), so later writes elsewhere commit again.
            con.setAutoCommit(true);
        }catch (SQLException e){
            // Undoes every server insert and update since autocommit was turned off, including the
            // stock overwrite. The local tables need no undo: stamping only happens in
            // updateAfterSync, whose SQLite transaction is not marked successful when it throws.
            try {
                con.rollback();
                // Puts the shared connection back into autocommit for the code that uses it next.
                // Any failure of the rollback or of this call is swallowed, and the task returns
                // null as usual.
                con.setAutoCommit(true);
            }catch (Exception e1){

            }
        }
        //Syncing Ends

        return null;
    }

    /**
     * Stamps the rows that doInBackground read and pushed with 888 so its queries skip them next
     * time. It then sends pending void changes for bills and bill details and records
     * the sync time. All local writes sit in one SQLite transaction that is only marked successful
     * at the end, after the server commit; a failure is thrown on so that the server rolls back.
     */
    private void updateAfterSync() throws SQLException {
        // A new ContentValues is created for each table, so a column set for one table never
        // reaches the next update.
        ContentValues values;
        // db and DatabaseAccess.database are the same object, so updates made through either name
        // join the transaction begun below.
        SQLiteDatabase db = DatabaseAccess.database;
        try {
            // Starts an exclusive SQLite transaction. Nothing written below is kept unless
            // setTransactionSuccessful runs before endTransaction.
            db.beginTransaction();
            // Each for(;;) block runs its body once and then breaks, so it works as a plain block.
            for(;;) {
                values = new ContentValues();
                values.put("createdby",888);
                // Only the rows up to the rowid that doInBackground read are stamped; rows added
                // since then are sent by the next run.
                DatabaseAccess.database.update("s_bill",values,"rowid <= ?",readUpTo.get("s_bill"));
                break;
            }
            for(;;){
                values = new ContentValues();
                values.put("createdby",888);
                // Every key used by these stamps was set by doInBackground before this method is
                // called, so each bound array holds exactly one value.
                DatabaseAccess.database.update("s_billdetail",values,"rowid <= ?",readUpTo.get("s_billdetail"));
                break;
            }
            for(;;){
                values = new ContentValues();
                values.put("createdby",888);
                // Stamps closure bills up to the s_billc bound. Rows added after that bound was
                // read keep their old CREATEDBY and are sent next time.
                DatabaseAccess.database.update("s_billc",values,"rowid <= ?",readUpTo.get("s_billc"));
                break;
            }
            for(;;){
                values = new ContentValues();
                values.put("createdby",888);
                // Closure details are stamped with the same bound key that their select used.
                DatabaseAccess.database.update("s_billdetailc",values,"rowid <= ?",readUpTo.get("s_billdetailc"));
                break;
            }
            for(;;){
                values = new ContentValues();
                values.put("createdby",888);
                // FOC rows read up to their bound now carry 888 and will fail the <> 888 filter on
                // the next run.
                DatabaseAccess.database.update("foc",values,"rowid <= ?",readUpTo.get("foc"));
                break;
            }
            for(;;){
                values = new ContentValues();
                values.put("createdby",888);
                // The lower-case "kotcancel" key matches the one upTo recorded for the KOTCANCEL
                // select.
                DatabaseAccess.database.update("kotcancel",values,"rowid <= ?",readUpTo.get("kotcancel"));
                break;
            }
            for(;;){
                values = new ContentValues();
                values.put("createdby",888);
                // Void rows get the same CREATEDBY stamp as the bill tables.
                DatabaseAccess.database.update("s_void",values,"rowid <= ?",readUpTo.get("s_void"));
                break;
            }
            for(;;){
                values = new ContentValues();
                values.put("locationid",888);
                // covers takes its stamp in locationid, the column its select filters on; after
                // this those rows keep 888 as their location id locally.
                DatabaseAccess.database.update("covers",values,"rowid <= ?",readUpTo.get("covers"));
                break;
            }
            for(;;){
                values = new ContentValues();
                values.put("createdby",888);
                // Card payment rows read up to their bound are stamped through CREATEDBY.
                DatabaseAccess.database.update("s_cc",values,"rowid <= ?",readUpTo.get("s_cc"));
                break;
            }
            for(;;){
                values = new ContentValues();
                values.put("updatedby",888);
                // Shift rows are stamped in UPDATEDBY, the column their select tests with ifnull.
                DatabaseAccess.database.update("outletemployeetran",values,"rowid <= ?",readUpTo.get("outletemployeetran"));
                break;
            }
            for(;;){
                values = new ContentValues();
                values.put("createdby",888);
                // CLOSESHIFTTRAN rows read up to their bound are stamped through CREATEDBY.
                DatabaseAccess.database.update("closeshifttran",values,"rowid <= ?",readUpTo.get("closeshifttran"));
                break;
            }
            for(;;){
                values = new ContentValues();
                values.put("createdby",888);
                // CLOSESHIFT rows get 888 in CREATEDBY, so the ifnull filter skips them next time,
                // even for rows that arrived with no CREATEDBY.
                DatabaseAccess.database.update("closeshift",values,"rowid <= ?",readUpTo.get("closeshift"));
                break;
            }


            //for update on server
            Connection con = LoginActivity.getCon();
            // This uses the connection from LoginActivity.getCon(). The server updates below take
            // effect with the commit at the end, together with doInBackground's inserts if that
            // returns the same connection.
            con.setAutoCommit(false);

            // This pass is not limited by readUpTo. It reads every s_bill row currently marked 111
            // in UPDATEDBY, together with its VOID value, including rows marked while the sync was
            // running.
            String statusUpdated = "select billid,void from s_bill where updatedby = 111";
            // This select runs on the same database inside the open SQLite transaction.
            Cursor updatedCursor = db.rawQuery(statusUpdated,
                    null);
            // On the server the row is found by billid and also gets UPDATEDBY 888. A billid the
            // server lacks updates zero rows and raises no error.
            String status = "update s_bill set updatedby = 888,void  = ? where billid = ?";
            PreparedStatement billVoidUpdate = con.prepareStatement(status);
            while(updatedCursor.moveToNext()){
                int billId = updatedCursor.getInt(0);
                // VOID is sent as text exactly as stored; parameter 1 is the new value and
                // parameter 2 is the key.
                billVoidUpdate.setString(1, updatedCursor.getString(1));
                billVoidUpdate.setInt(2, billId);
                // These updates wait for the commit below, together with the inserts from
                // doInBackground, when getCon returns the same connection.
                billVoidUpdate.execute();
            }
            updatedCursor.close();
            billVoidUpdate.close();
            for(;;) {
                values = new ContentValues();
                values.put("updatedby", 888);
                // Clears the 111 marker locally by setting 888, so the same bills are not pushed
                // again. The rollback of the SQLite transaction undoes this if anything later
                // fails.
                DatabaseAccess.database.update("s_bill", values, "updatedby = 111", null);
                break;
            }

            // Same marker scheme as for bills, applied to detail rows through billdetid.
            String statusBillDet = "select billdetid,void from s_billdetail where updatedby = 111";
            Cursor updatedCursorBd = db.rawQuery(statusBillDet,
                    null);
            // Each changed detail row is applied to the server by its own detail id.
            String statusBd = "update s_billdetail set updatedby = 888,void  = ? where billdetid = ?";
            // A detail id the server does not have changes nothing there and raises no error.
            PreparedStatement preBd = con.prepareStatement(statusBd);
            while(updatedCursorBd.moveToNext()){
                int billDetId = updatedCursorBd.getInt(0);
                preBd.setString(1, updatedCursorBd.getString(1));
                preBd.setInt(2, billDetId);
                preBd.execute();
            }
            updatedCursorBd.close();
            preBd.close();
            for(;;) {
                values = new ContentValues();
                values.put("updatedby", 888);
                // Resets the local 111 markers on detail rows to 888 within the same SQLite
                // transaction.
                DatabaseAccess.database.update("s_billdetail", values, "updatedby = 111", null);
                break;
            }
            // The pattern gives a two-digit month, day and four-digit year, then a 12-hour hour,
            // minutes and the AM or PM marker in the device's default locale.
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
            // Leniency only matters when parsing; formatting produces the same text either way.
            df.setLenient(false);
            // Current time in the device's default time zone.
            Calendar calendar = Calendar.getInstance();
            String date = df.format(calendar.getTime());

            for(;;){
                values = new ContentValues();
                values.put("createdon",date);
                // With a null where clause every syncdt row gets the new time. If the table is
                // empty, no time is recorded and no error is raised.
                db.update("syncdt",values,null,null);
                break;
            }
            // Reached only if every step above completed. Any exception skips it, so
            // endTransaction rolls back all local stamping and the sync time, and the caller
            // rolls the server back.
            con.commit();
            // Runs only after the server commit succeeds. If the commit throws, endTransaction
            // rolls back every local stamp, the 111 resets and the sync time.
            db.setTransactionSuccessful();
        }catch (Exception e){
            // Wraps every failure, including Android's own unchecked SQLite exceptions, in a
            // java.sql.SQLException, so the catch in doInBackground sees it and rolls the server
            // back.
            throw new SQLException(e);
        }finally {
            // Commits the local writes if the transaction was marked successful and rolls them
            // back otherwise; it runs on both the normal and the exception path.
            db.endTransaction();
        }
    }
}
