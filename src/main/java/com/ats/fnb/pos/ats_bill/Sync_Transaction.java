/*
 * Keeps the device's local SQLite database and a remote SQL server in step, and hosts the screen
 * that shows the last sync time. onCreate fills the label from syncdt and wires the sync button to
 * syncTransaction, which hands the work to AutoTransaction. updateAfterSync pushes flagged local
 * bill changes to the server and stamps local rows. sycnMaster empties the local master tables and
 * refills them from the server, and deleteDatabase clears local transaction tables and counters
 * before returning to login. All of them use the static DatabaseAccess.database handle, and two of
 * them also use the JDBC connection from LoginActivity.getCon(). Each one wraps its local writes
 * in a single SQLite transaction, so a failure before the success mark rolls them back together.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen for the sync actions. Its static mContext is the only route by which the static
 * sycnMaster reaches a Context, and the two view fields are assigned in onCreate and read only
 * there.
 */
public class Sync_Transaction extends AppCompatActivity {
    static Context mContext;
    static final String TAG = "Sync_Transaction";
    Button syncBtn;
    TextView lastSync;

    /**
     * Fills the last-sync label, attaches the button listener and enables the Up arrow. The
     * database handle must already be open in DatabaseAccess.database before this runs, because it
     * is queried directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_master);

        // Stored statically so the static sycnMaster can show a toast. Before this activity has been
        // created once, sycnMaster shows none.
        mContext = this;

        // Both views are looked up in activity_sync_master, so that layout must define syncBtn and
        // lastSync.
        syncBtn = findViewById(R.id.syncBtn);
        lastSync = findViewById(R.id.lastSync);

        // select * returns the columns in table order, so getString(0) is the first column of the
        // first syncdt row; any further rows are ignored. updateAfterSync rewrites createdon on
        // every syncdt row at once with no where clause.
        Cursor syncCursor = DatabaseAccess.database.rawQuery("select * from syncdt", null);
        if (syncCursor.moveToNext()) {
            String dt = syncCursor.getString(0);
            lastSync.setText(dt);
        } else {
            lastSync.setText("-----------------------------");
        }

        // Each tap calls syncTransaction, which creates a new AutoTransaction every time.
        syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               syncTransaction(v);
            }
        });
        // Shows the Up arrow, whose android.R.id.home clicks are handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up starts MainActivity2 afresh, passing the static MainActivity2.credential array under
        // the key credentials, instead of finishing this activity. Every item, Up included, then
        // still reaches the superclass, and its result is returned.
        switch (item.getItemId()) {

            case android.R.id.home:
                Intent i = new Intent(this, MainActivity2.class);
                Bundle b = new Bundle();
                b.putStringArray("credentials", MainActivity2.credential);
                i.putExtras(b);
                this.startActivity(i);

                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Passes this activity to AutoTransaction and calls execute with a single empty string. The
     * View argument is not read, so any view may be passed.
     */
    public void syncTransaction(View view) {
        new AutoTransaction(this).execute("");
    }
    /**
     * Stamps local sales rows and mirrors flagged bill changes to the server, keeping the server's
     * JDBC transaction and the local SQLite transaction in step. The local flags act as queues:
     * s_bill and s_billdetail rows with updatedby 111 have their void value copied up, s_bill rows
     * with updatedby 666 are rebuilt on the server, and editbill lists server bill details to
     * delete. Each queue is sent and then cleared locally, so a later call does not resend it. A
     * failure at any point undoes the local changes and attempts a server rollback.
     */
    private void updateAfterSync() {
        // db and DatabaseAccess.database are the same object, so writes through either name join
        // the transaction begun below.
        SQLiteDatabase db = DatabaseAccess.database;
        try {

            // Everything up to setTransactionSuccessful belongs to one SQLite transaction;
            // endTransaction in finally commits it only if that mark was reached.
            db.beginTransaction();
            String Query = "";                                                        //CREATED BY->USER ID
            ContentValues contentValues = new ContentValues();
            // An update with a null where clause touches every row, so every s_bill row gets
            // createdby 888, not just rows added since the last call. The same holds for each
            // table stamped below.
            contentValues.put("createdby", 888);
            DatabaseAccess.database.update("s_bill", contentValues, null, null);

            contentValues = new ContentValues();
            contentValues.put("createdby", 888);                                                     //CREATED BY->USER ID
            DatabaseAccess.database.update("s_billdetail", contentValues, null, null);

            contentValues = new ContentValues();
            contentValues.put("createdby", 888);                                                     //CREATED BY->USER ID
            DatabaseAccess.database.update("s_billc", contentValues, null, null);

            contentValues = new ContentValues();
            contentValues.put("createdby", 888);                                                     //CREATED BY->USER ID
            DatabaseAccess.database.update("s_billdetailc", contentValues, null, null);

            contentValues = new ContentValues();
            contentValues.put("createdby", 888);                                                    //CREATED BY->USER ID
            DatabaseAccess.database.update("foc", contentValues, null, null);

            contentValues = new ContentValues();
            contentValues.put("createdby", 888);                                                     //CREATED BY->USER ID
            DatabaseAccess.database.update("kotcancel", contentValues, null, null);

            contentValues = new ContentValues();
            contentValues.put("createdby", 888);                                                     //CREATED BY->USER ID
            DatabaseAccess.database.update("s_void", contentValues, null, null);

            contentValues = new ContentValues();
            contentValues.put("locationid", 888);                                                     //Locationid->SYNCD VALUE
            // covers is the one table stamped through locationid instead of createdby.
            DatabaseAccess.database.update("covers", contentValues, null, null);

            // Server writes run with auto-commit off and are committed at the end. The local SQLite
            // changes only stick if setTransactionSuccessful is reached. On any exception, endTransaction rolls back
            // every local flag and date change made above.
            Connection con = LoginActivity.getCon();
            con.setAutoCommit(false);
            Cursor cs;
            // The server loop has to run before the local flag is moved from 111 to 888 further
            // down. Flipping it first would leave this query with no rows, and the server would
            // never receive the void values.
            cs = db.rawQuery("select billid,void from s_bill where updatedby = 111", null);                        //UPDATED BY -> VOIDED BILLS FLAG
            String updateBill = "update s_bill set updatedby = 888,void  = ? where billid = ?";
            PreparedStatement pstmtBill = con.prepareStatement(updateBill);
            // One statement runs per flagged row. With no flagged rows the loop is skipped and
            // nothing reaches the server for this step.
            while (cs.moveToNext()) {
                int billid = cs.getInt(0);
                // void is read from SQLite as text and sent as a string parameter whatever its
                // stored type; the server row also gets updatedby 888 from the SQL text itself.
                pstmtBill.setString(1, cs.getString(1));
                pstmtBill.setInt(2, billid);
                pstmtBill.execute();
            }

            contentValues = new ContentValues();
            contentValues.put("updatedby", 888);                                                        //UPDATED BY -> VOIDED BILLS FLAG
            // Clears the 111 queue for s_bill locally so the same void values are not pushed on
            // the next call. Like every local change here, this persists only if the method
            // reaches setTransactionSuccessful.
            DatabaseAccess.database.update("s_bill", contentValues, "updatedby = 111", null);


            // Same send-then-clear pattern as for s_bill, keyed by billdetid. The prepared
            // statement is created before the loop, so it exists even when no detail row is
            // flagged.
            cs = db.rawQuery("select billdetid,void from s_billdetail where updatedby = 111", null);                        //UPDATED BY -> VOIDED BILLS FLAG
            String updateBillDetail = "update s_billdetail set updatedby = 888,void  = ? where billdetid = ?";
            PreparedStatement pstmtBillDetail = con.prepareStatement(updateBillDetail);

            while (cs.moveToNext()) {
                int billdetid = cs.getInt(0);
                pstmtBillDetail.setString(1, cs.getString(1));
                pstmtBillDetail.setInt(2, billdetid);
                pstmtBillDetail.execute();
            }

            contentValues = new ContentValues();
            contentValues.put("updatedby", 888);                                                     //UPDATED BY -> VOIDED BILLS FLAG
            // The order matters again: the server rows are updated first and only then is the
            // local 111 flag moved, so the loop above has already seen every flagged detail.
            DatabaseAccess.database.update("s_billdetail", contentValues, "updatedby = 111", null);


            // Each 666 bill is deleted on the server before the insert below. A copy already on
            // the server is therefore replaced instead of gaining a second row with the same
            // billid.
            cs = db.rawQuery("select billid from s_bill where updatedby = 666", null);                             //DELETE ALL UNSYNCED DATA IN SERVER USING FLAG "666"
            String deleteSql = "delete from s_bill where billid = ?";
            PreparedStatement pstmtDelete = con.prepareStatement(deleteSql);
            while (cs.moveToNext()) {
                pstmtDelete.setInt(1, cs.getInt(0));
                pstmtDelete.execute();
            }

            // The SELECT lists the same 48 columns as the INSERT, in the same order, so cursor
            // column k-1 feeds placeholder k. Adding or moving a column means changing both lists
            // and the binding block together.
            cs = DatabaseAccess.database.rawQuery("select BILLID,BILLNO,FLOOR,TABLENO,WAITERNO,DISPERF,DISAMTF,DISPERB,DISAMTB,DISAMT,RECNO,BILLDT,PACKCHRG,CARDID,AID,SBC," +
                    "SETTLE,CHK,CARD,LOCATION,LOCATIONID,SHORTNAME,TERMINALNO,CREATEDBY,CREATEDON,UPDATEDON,UPDATEDBY,DELETEDON,DELETEDBY,DELETED,VOID,CARDTYPE," +
                    "CARDNO,REASON,CHQNO,BALAMT,TAXABLEAMT,NTAXABLEAMT,TOTALAMT,TAXAMT,AMT,NETAMT,ROUNDOFF,CASHAMT,cardamt,CREDITAMT,CRCUSTOMER,CHQAMT  from s_bill where updatedby = 666", null);        //INSERTS ALL UNSYNCED ROW INTO SERVER USING FLAG "666"
            Query = "Insert into S_BILL (BILLID,BILLNO,FLOOR,TABLENO,WAITERNO,DISPERF,DISAMTF,DISPERB,DISAMTB,DISAMT,RECNO,BILLDT,PACKCHRG,CARDID,AID,SBC,SETTLE,CHK,CARD,LOCATION,LOCATIONID,SHORTNAME,TERMINALNO,CREATEDBY,CREATEDON,UPDATEDON,UPDATEDBY,DELETEDON,DELETEDBY,DELETED,VOID,CARDTYPE,CARDNO,REASON,CHQNO,BALAMT,TAXABLEAMT,NTAXABLEAMT,TOTALAMT,TAXAMT,AMT,NETAMT,ROUNDOFF,CASHAMT,cardamt,CREDITAMT,CRCUSTOMER,CHQAMT)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The pstmtBillDetail variable is reassigned to the s_bill insert; its earlier detail
            // update is no longer used after this point.
            pstmtBillDetail = con.prepareStatement(Query);
            while (cs.moveToNext()) {
                // Binding follows the shared order. Placeholder 12 (BILLDT) takes cursor column 11
                // as text. Placeholder 27 (UPDATEDBY) takes column 26, which is always 666 here
                // because of the WHERE clause, so the server copy is stored with updatedby 666
                // while the local row moves to 888 below. Each value uses the setter matching its
                // getter, e.g. DISPERB at 8 as float and DISAMT at 10 as double.
                pstmtBillDetail.setInt(1, cs.getInt(0));
                pstmtBillDetail.setInt(2, cs.getInt(1));
                pstmtBillDetail.setString(3, cs.getString(2));
                pstmtBillDetail.setString(4, cs.getString(3));
                pstmtBillDetail.setInt(5, cs.getInt(4));
                pstmtBillDetail.setDouble(6, cs.getDouble(5));
                pstmtBillDetail.setDouble(7, cs.getDouble(6));
                pstmtBillDetail.setFloat(8, cs.getFloat(7));
                pstmtBillDetail.setFloat(9, cs.getFloat(8));
                pstmtBillDetail.setDouble(10, cs.getDouble(9));
                pstmtBillDetail.setInt(11, cs.getInt(10));
                pstmtBillDetail.setString(12, cs.getString(11));
                pstmtBillDetail.setFloat(13, cs.getFloat(12));
                pstmtBillDetail.setInt(14, cs.getInt(13));
                pstmtBillDetail.setInt(15, cs.getInt(14));
                pstmtBillDetail.setFloat(16, cs.getFloat(15));
                pstmtBillDetail.setString(17, cs.getString(16));
                pstmtBillDetail.setString(18, cs.getString(17));
                pstmtBillDetail.setString(19, cs.getString(18));
                pstmtBillDetail.setString(20, cs.getString(19));
                pstmtBillDetail.setInt(21, cs.getInt(20));
                pstmtBillDetail.setString(22, cs.getString(21));
                pstmtBillDetail.setString(23, cs.getString(22));
                pstmtBillDetail.setString(24, cs.getString(23));
                pstmtBillDetail.setString(25, cs.getString(24));
                pstmtBillDetail.setString(26, cs.getString(25));
                pstmtBillDetail.setString(27, cs.getString(26));
                pstmtBillDetail.setString(28, cs.getString(27));
                pstmtBillDetail.setInt(29, cs.getInt(28));
                pstmtBillDetail.setInt(30, cs.getInt(29));
                pstmtBillDetail.setString(31, cs.getString(30));
                pstmtBillDetail.setString(32, cs.getString(31));
                pstmtBillDetail.setString(33, cs.getString(32));
                pstmtBillDetail.setString(34, cs.getString(33));
                pstmtBillDetail.setInt(35, cs.getInt(34));
                pstmtBillDetail.setInt(36, cs.getInt(35));
                pstmtBillDetail.setDouble(37, cs.getDouble(36));
                pstmtBillDetail.setDouble(38, cs.getDouble(37));
                pstmtBillDetail.setDouble(39, cs.getDouble(38));
                pstmtBillDetail.setDouble(40, cs.getDouble(39));
                pstmtBillDetail.setDouble(41, cs.getDouble(40));
                pstmtBillDetail.setDouble(42, cs.getDouble(41));
                pstmtBillDetail.setDouble(43, cs.getDouble(42));
                pstmtBillDetail.setDouble(44, cs.getDouble(43));
                pstmtBillDetail.setFloat(45, cs.getFloat(44));
                pstmtBillDetail.setFloat(46, cs.getFloat(45));
                pstmtBillDetail.setString(47, cs.getString(46));
                pstmtBillDetail.setFloat(48, cs.getFloat(47));
                pstmtBillDetail.execute();
            }

            // The re-sent s_bill rows are moved off the 666 flag so they are not sent again.
            contentValues = new ContentValues();
            contentValues.put("updatedby", 888);
            // This runs after both the delete loop and the insert loop have read the 666 rows;
            // moving it earlier would leave both queries empty.
            DatabaseAccess.database.update("s_bill", contentValues, "updatedby = 666", null);

            // Each editbill row names a server bill detail to remove, with ebillid sent as the
            // billdetid to delete.
            cs = db.rawQuery("select ebillid,billid from editbill", null);
            deleteSql = "delete from s_billdetail where billdetid = ?";
            pstmtDelete = con.prepareStatement(deleteSql);
            while (cs.moveToNext()) {
                pstmtDelete.setInt(1, cs.getInt(0));
                pstmtDelete.execute();
            }
            // The editbill queue is emptied right after its deletes are issued. If a later step
            // fails, the local rollback restores the queue, so the same deletes are sent again on
            // the next call.
            DatabaseAccess.database.delete("editbill", null, null);

            // The pattern gives month/day/year with a 12-hour clock and an AM/PM marker; for
            // example, an hour of 14 prints as 02 followed by PM. It uses the device's default
            // locale and time zone.
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
            df.setLenient(false);
            String syncDate = df.format(Calendar.getInstance().getTime());

            contentValues = new ContentValues();
            contentValues.put("createdon", syncDate);
            // With no where clause, every syncdt row gets the new time. If syncdt is empty, the
            // update changes nothing and no sync time is stored.
            DatabaseAccess.database.update("syncdt", contentValues, null, null);

            // The server commit comes before the local success mark. If commit throws, control
            // jumps to the catch, the server is rolled back and the local transaction ends without
            // success, so neither side keeps the changes.
            con.commit();
            con.setAutoCommit(true);
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            // The server writes are rolled back and the exception message is shown to the user.
            // The finally block still ends the transaction without success, discarding the local
            // changes.
            try {
                // Errors from the rollback itself are caught and dropped, so the toast below is
                // still shown.
                LoginActivity.getCon().rollback();
                LoginActivity.getCon().setAutoCommit(true);
            } catch (Exception e) {
            }
            Toast.makeText(this, "Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            db.endTransaction();
        }

    }

    /**
     * Empties the local bill, KOT, kitchen display, void, purchase, order, employee and shift
     * tables listed below in one SQLite transaction. It resets the bill, bill-detail, KOT and
     * receipt counters to 0 and zeroes stock and balance columns in RAWMATERIAL and master without
     * deleting those rows. It then restarts at LoginActivity. No server call is made, and the View
     * argument is not read.
     */
    public void deleteDatabase(View view) {

        SQLiteDatabase db = DatabaseAccess.database;
        try {

            db.beginTransaction();
            // A delete with a null where clause removes every row in the table. The deletes only
            // stick if setTransactionSuccessful is reached further down.
            db.delete("s_bill", null, null);
            db.delete("s_billdetail", null, null);
            db.delete("s_billc", null, null);
            db.delete("s_billdetailc", null, null);
            db.delete("s_kot", null, null);
            db.delete("s_kotdetail", null, null);
            db.delete("s_void", null, null);
            db.delete("s_cc", null, null);
            db.delete("kotcancel", null, null);
            db.delete("s_kotvoid", null, null);
            db.delete("foc", null, null);
            db.delete("pendKot", null, null);
            db.delete("kot", null, null);
            db.delete("kotdisp", null, null);
            db.delete("KOTDISP_DETAIL", null, null);
            db.delete("KITDISPLAYTEMP", null, null);
            db.delete("KOTDISP123", null, null);
            db.delete("KOTDISP_DETAIL123", null, null);
            db.delete("KITDISPLAYTEMP123", null, null);
            db.delete("KOTDISP4", null, null);
            db.delete("KOTDISP_DETAIL4", null, null);
            db.delete("KITDISPLAYTEMP4", null, null);
            db.delete("S_STAX", null, null);
            db.delete("COVERS", null, null);
            db.delete("BILLSPLIT", null, null);
            db.delete("CASHMEMO", null, null);
            db.delete("CASHDETAIL", null, null);
            db.delete("EDITBILL", null, null);
            db.delete("ITEMTRN", null, null);
            db.delete("PURCHASE", null, null);
            db.delete("PURDETAIL", null, null);
            db.delete("PVOID", null, null);
            db.delete("VOID", null, null);
            db.delete("ORDERTRANS", null, null);
            db.delete("ORDERHD", null, null);
            db.delete("EMPTRANS", null, null);
            db.delete("EMPTRANS_DETAIL", null, null);
            db.delete("LCARDTEMPdet", null, null);
            db.delete("LCARDtrans", null, null);
            db.delete("LCARDtransdet", null, null);
            db.delete("SAVEORDER", null, null);
            db.delete("SAVEORDERDET", null, null);
            db.delete("SAVEORDERDELETE", null, null);
            db.delete("s_restbill", null, null);
            db.delete("OUTLETEMPLOYEE",null,null);
            db.delete("OUTLETEMPLOYEETRAN",null,null);
            db.delete("CLOSESHIFT",null,null);
            db.delete("CLOSESHIFTTRAN",null,null);
            db.delete("OUTLETEMPLOYEEREPORT",null,null);
            db.delete("SAVEORDERDELETE", null, null);
            db.delete("SAVEORDERDELETE", null, null);
            db.delete("SAVEORDERDELETE", null, null);
            db.delete("SAVEORDERDELETE", null, null);


            // The counter tables keep their rows; only the stored values go to 0. With no where
            // clause, every row in each counter table is reset.
            ContentValues contentValues = new ContentValues();
            contentValues.put("BillId", 0);
            DatabaseAccess.database.update("billNo", contentValues, null, null);
            contentValues = new ContentValues();
            contentValues.put("BilldetID", 0);
            DatabaseAccess.database.update("billdetno", contentValues, null, null);
            contentValues = new ContentValues();
            contentValues.put("KOTNO", 0);
            DatabaseAccess.database.update("kotno", contentValues, null, null);
            contentValues = new ContentValues();
            contentValues.put("CLSTOCK", 0);
            contentValues.put("opstock", 0);
            contentValues.put("tempqty", 0);
            contentValues.put("opbal", 0);
            // RAWMATERIAL keeps its rows with closing, opening and temporary quantities and
            // opening balance set to 0. master keeps its rows with opbal, clbal and deletedby set
            // to 0.
            DatabaseAccess.database.update("RAWMATERIAL", contentValues, null, null);
            contentValues = new ContentValues();
            contentValues.put("opbal", 0);
            contentValues.put("clbal", 0);
            contentValues.put("deletedby", 0);
            DatabaseAccess.database.update("master", contentValues, null, null);
            contentValues = new ContentValues();
            contentValues.put("recid",0);
            db.update("s_recno",contentValues,null,null);
            // CLEAR_TASK together with NEW_TASK removes this activity and everything beneath it
            // from the task, so Back cannot return to the emptied screens. startActivity and
            // finish return at once, so the transaction is still open here and is marked
            // successful just after.
            Intent loginIntent = new Intent(Sync_Transaction.this, LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
            finish();
            db.setTransactionSuccessful();
            Toast.makeText(this, "Data deleted successfully", Toast.LENGTH_LONG).show();


        } catch (Exception ex) {
            // On failure the message is shown and endTransaction, reached without the success
            // mark, restores every deleted row and reset counter.
            Toast.makeText(this, "Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            db.endTransaction();
        }

    }

    /**
     * Replaces the local master data with the server's. Every listed master table is emptied
     * inside one SQLite transaction, then each is refilled from a SELECT over the shared JDBC
     * connection. itemstock is not emptied; only server rows whose id is missing locally are
     * added. Being static, the method needs mContext for its toast, and the View argument is not
     * read. A java.sql.SQLException is caught with no message, and the transaction then ends
     * without success, so the emptied tables get their old rows back.
     */
    public static void sycnMaster(View view) {
        SQLiteDatabase db = DatabaseAccess.database;
        db.beginTransaction();
        // Emptying comes first so each refill starts from an empty table. Nothing is committed
        // until setTransactionSuccessful near the end.
        db.delete("itemgroup", null, null);
        db.delete("discount", null, null);
        db.delete("paytype", null, null);
        db.delete("billheader", null, null);
        db.delete("acctype", null, null);
        db.delete("creditcard", null, null);
        db.delete("master", null, null);
        db.delete("s_login", null, null);
        db.delete("employee", null, null);
        db.delete("cardtype", null, null);
        db.delete("s_hotel", null, null);
        db.delete("kitchen", null, null);
        db.delete("modifier", null, null);
        db.delete("modifierrate", null, null);
        db.delete("modifieritem", null, null);
        db.delete("outletemployee", null, null);
        db.delete("taxtype", null, null);
        db.delete("tax", null, null);
        db.delete("acctype", null, null);
        db.delete("s_hotel", null, null);
        db.delete("item", null, null);
        db.delete("s_itemrate", null, null);
        db.delete("lcardtemp", null, null);
        db.delete("saletype", null, null);
        db.delete("tbl", null, null);

        Connection con = LoginActivity.getCon();
        try {

            // One Statement serves every query below. Under JDBC, running a new query on it closes
            // the previous ResultSet, so each table is read to its end before the next
            // executeQuery.
            final Statement stmt = con.createStatement();

            // JDBC columns are 1-based and follow the SELECT order. In this query, getString(1) is
            // groupdesc and getDouble(11) is grpimg. fri comes before thu in both this SELECT and
            // the INSERT, so the bindings stay aligned.
            ResultSet cursor = stmt.executeQuery("select groupdesc,groupid,discount,mon,tue,wed,fri,thu,sat,sun,grpimg from itemgroup");
            while (cursor.next()) {
                SQLiteStatement insertItemGroup;
                // This statement is compiled again for every row. The later tables compile theirs
                // once before their loop and rebind every parameter on each row.
                insertItemGroup = DatabaseAccess.database.compileStatement("insert into ITEMGROUP(GROUPDESC,GROUPID,discount,mon,tue,wed,fri,thu,sat,sun,grpimg) values(?,?,?,?,?,?,?,?,?,?,?)");
                // groupId holds the value at column 2 and is bound to GROUPID below.
                long groupId = cursor.getInt(2);
                // bindString needs a non-null value; a NULL groupdesc from the server makes
                // SQLiteStatement throw IllegalArgumentException. That is not a
                // java.sql.SQLException, so it leaves this method after the finally ends the
                // transaction without success.
                insertItemGroup.bindString(1, cursor.getString(1));
                insertItemGroup.bindLong(2, groupId);
                insertItemGroup.bindDouble(3, cursor.getDouble(3));
                insertItemGroup.bindDouble(4, cursor.getDouble(4));
                insertItemGroup.bindDouble(5, cursor.getDouble(5));
                insertItemGroup.bindDouble(6, cursor.getDouble(6));
                insertItemGroup.bindDouble(7, cursor.getDouble(7));
                insertItemGroup.bindDouble(8, cursor.getDouble(8));
                insertItemGroup.bindDouble(9, cursor.getDouble(9));
                insertItemGroup.bindDouble(10, cursor.getDouble(10));
                insertItemGroup.bindDouble(11, cursor.getDouble(11));

                insertItemGroup.executeInsert();
            }
            // Reusing stmt here closes the itemgroup ResultSet, which is already exhausted. The
            // same holds before each later query.
            cursor = stmt.executeQuery("select disid,disname,per,amt from discount");
            SQLiteStatement insertDis;
            insertDis = DatabaseAccess.database.compileStatement("insert into discount(disid,disname,per,amt) values(?,?,?,?)");
            while (cursor.next()) {
                // Ids are bound as doubles; SQLite stores each value according to the column's
                // declared affinity.
                insertDis.bindDouble(1, cursor.getDouble(1));
                insertDis.bindString(2, cursor.getString(2));
                insertDis.bindDouble(3, cursor.getDouble(3));
                insertDis.bindDouble(4, cursor.getDouble(4));
                insertDis.executeInsert();
            }
            cursor = stmt.executeQuery("select payid,payname,paytype from paytype");
            SQLiteStatement insertPay;
            insertPay = DatabaseAccess.database.compileStatement("insert into paytype(payid,payname,paytype) values (?,?,?)");
            while (cursor.next()) {
                insertPay.bindDouble(1, cursor.getDouble(1));
                insertPay.bindString(2, cursor.getString(2));
                insertPay.bindString(3, cursor.getString(3));
                // execute is used here instead of executeInsert. Both run the insert; only the
                // returned row id differs.
                insertPay.execute();
            }
            cursor = stmt.executeQuery("select Bhid,h1,h2,h3,h4,h5,h6,f1,f2,f3,f4,f5,f6 from billheader");
            SQLiteStatement insertBillHead;
            insertBillHead = DatabaseAccess.database.compileStatement("insert into billheader(bhid,h1,h2,h3,h4,h5,h6,f1,f2,f3,f4,f5,f6) values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
            while (cursor.next()) {
                // All twelve header and footer lines go through bindString, so each one must be
                // non-null on the server or the bind throws.
                insertBillHead.bindDouble(1, cursor.getDouble(1));
                insertBillHead.bindString(2, cursor.getString(2));
                insertBillHead.bindString(3, cursor.getString(3));
                insertBillHead.bindString(4, cursor.getString(4));
                insertBillHead.bindString(5, cursor.getString(5));
                insertBillHead.bindString(6, cursor.getString(6));
                insertBillHead.bindString(7, cursor.getString(7));
                insertBillHead.bindString(8, cursor.getString(8));
                insertBillHead.bindString(9, cursor.getString(9));
                insertBillHead.bindString(10, cursor.getString(10));
                insertBillHead.bindString(11, cursor.getString(11));
                insertBillHead.bindString(12, cursor.getString(12));
                insertBillHead.bindString(13, cursor.getString(13));
                insertBillHead.executeInsert();
            }
            cursor = stmt.executeQuery("select cardid,cardtype from creditcard");
            SQLiteStatement insertCC;
            insertCC = DatabaseAccess.database.compileStatement("insert into creditcard (cardid,cardtype) values (?,?)");
            while (cursor.next()) {
                // Only cardid and cardtype are copied; cardtype is bound as a string, so it must
                // be non-null as well.
                insertCC.bindDouble(1, cursor.getDouble(1));
                insertCC.bindString(2, cursor.getString(2));
                insertCC.executeInsert();
            }
            cursor = stmt.executeQuery("select deletedby,kitdesc from kitchen");
            SQLiteStatement insertKit;
            insertKit = DatabaseAccess.database.compileStatement("insert into kitchen (deletedby,kitdesc) values (?,?)");
            while (cursor.next()) {
                insertKit.bindDouble(1, cursor.getDouble(1));
                insertKit.bindString(2, cursor.getString(2));
                insertKit.executeInsert();
            }

            // s_login rows go through ContentValues instead of the compiled insertuser. A NULL
            // permission column (void, comp, disc, bill, editbill or compitem) is left out and
            // takes its table default instead of failing a bind. loginid and locationid come
            // through getInt, which returns 0 for SQL NULL.
            cursor = stmt.executeQuery("select loginid,username,password,locationid,shortname,person,void,comp,disc,bill,editbill,compitem from s_login");
            SQLiteStatement insertuser;
            insertuser = DatabaseAccess.database.compileStatement("insert into s_login (loginid,username,password,locationid,shortname,person,void,comp,disc,bill,editbill,compitem) values (?,?,?,?,?,?,?,?,?,?,?,?)");
            while (cursor.next()) {
                ContentValues user = new ContentValues();
                int loginid = cursor.getInt(1);
                String username = cursor.getString(2);
                String password = cursor.getString(3);
                int locationid = cursor.getInt(4);
                String shortname = cursor.getString(5);
                String person = cursor.getString(6);

                String voidchk  = cursor.getString(7);
                String compchk = cursor.getString(8);
                String discchk = cursor.getString(9);
                String billchk = cursor.getString(10);
                String editbill = cursor.getString(11);
                String compItemChk = cursor.getString(12);

                user.put("loginid",loginid);
                user.put("username",username);
                user.put("password",password);
                user.put("locationid",locationid);
                user.put("shortname",shortname);
                user.put("person",person);
                if(voidchk != null)
                user.put("void",voidchk);
                if(compchk != null)
                user.put("comp",compchk);
                if(discchk != null)
                user.put("disc",discchk);
                if(billchk != null)
                user.put("bill",billchk);
                if(editbill != null)
                user.put("editbill",editbill);
                if(compItemChk != null)
                user.put("compitem",compItemChk);
                DatabaseAccess.database.insert("s_login", null, user);
            }
            cursor = stmt.executeQuery("select mid,mdesc from modifier");
            SQLiteStatement insertModifier;
            // Same compiled-statement pattern as discount and paytype: mid as a double and mdesc
            // as a non-null string.
            insertModifier = db.compileStatement("insert into modifier (mid,mdesc) values (?,?)");
            while (cursor.next()) {
                insertModifier.bindDouble(1, cursor.getDouble(1));
                insertModifier.bindString(2, cursor.getString(2));
                insertModifier.executeInsert();
            }
            // These rows are inserted through ContentValues. mdesc is put only when non-null,
            // while id, mid and rate always go in, as 0 when NULL on the server.
            cursor = stmt.executeQuery("select id,mid,mdesc,rate from modifierrate");
            SQLiteStatement insertModifierRate;
            insertModifierRate = db.compileStatement("insert into modifierrate (id,mid,mdesc,rate) values(?,?,?,?)");
            while (cursor.next()) {
                ContentValues cv = new ContentValues();
                int id = cursor.getInt(1);
                int mid = cursor.getInt(2);
                String mdesc = cursor.getString(3);
                double rate = cursor.getDouble(4);
                cv.put("id", id);
                cv.put("mid", mid);
                if(mdesc !=  null)
                cv.put("mdesc", mdesc);
                cv.put("rate", rate);
                db.insert("modifierrate",null,cv);
            }

            cursor = stmt.executeQuery("select miid,id,mid,mdesc,rate,itemid,itemcode,itemdesc from modifieritem");
            SQLiteStatement insertModifierItem;
            insertModifierItem = db.compileStatement("insert into modifieritem(miid,id,mid,mdesc,rate,itemid,itemcode,itemdesc) values (?,?,?,?,?,?,?,?)");
            // Columns 1 to 8 follow the SELECT. The three text columns are skipped when null, and
            // the numeric ones always go in.
            while (cursor.next()) {
                ContentValues cv = new ContentValues();
                int miid = cursor.getInt(1);
                int id = cursor.getInt(2);
                int mid = cursor.getInt(3);
                String mdesc = cursor.getString(4);
                double rate = cursor.getDouble(5);
                int itemid = cursor.getInt(6);
                String itemcode = cursor.getString(7);
                String itemdesc = cursor.getString(8);

                cv.put("miid", miid);
                cv.put("id", id);
                cv.put("mid", mid);
                if(mdesc != null)
                cv.put("mdesc", mdesc);
                cv.put("rate", rate);
                cv.put("itemid", itemid);
                if(itemcode != null)
                cv.put("itemcode", itemcode);
                if(itemdesc != null)
                cv.put("itemdesc", itemdesc);
                db.insert("modifieritem",null,cv);
            }

            // Columns 1 to 33 follow this SELECT. shift at 18 and deleted at 33 are read with
            // getByte, and the money columns are read with getFloat. empname is put even when
            // null, which stores NULL, while the other text columns are left out when null.
            cursor = stmt.executeQuery("select shiftid,employeeid,empname,empphone,empmail,oid,outletname,opnbal,clbal,sale,refundvoid,paidin,paidinremark,paidout,paidoutremark,submitamount,diffamount,shift,shiftopendate,shiftopentime,shiftclosedate,shiftclosetime,location,locationid,shortname,terminalno,createdby,createdon,updatedon,updatedby,deletedon,deletedby,deleted from outletemployee");

            while (cursor.next()) {
                ContentValues cv = new ContentValues();
                int shiftid = cursor.getInt(1);
                int employeeid = cursor.getInt(2);
                String empname = cursor.getString(3);
                String empphone = cursor.getString(4);
                String empmail = cursor.getString(5);
                int oid = cursor.getInt(6);
                String outletname = cursor.getString(7);
                float opnbal = cursor.getFloat(8);
                float clbal = cursor.getFloat(9);
                float sale = cursor.getFloat(10);
                float refundvoid = cursor.getFloat(11);
                float paidin = cursor.getFloat(12);
                String paidinremark = cursor.getString(13);
                float paidout = cursor.getFloat(14);
                String paidoutremark = cursor.getString(15);
                float submitamount = cursor.getFloat(16);
                float diffamount = cursor.getFloat(17);
                byte shift = cursor.getByte(18);
                String shiftopendate = cursor.getString(19);
                String shiftopentime = cursor.getString(20);
                String shiftclosedate = cursor.getString(21);
                String shiftclosetime = cursor.getString(22);
                String location = cursor.getString(23);
                int locationid = cursor.getInt(24);
                String shortname = cursor.getString(25);
                String terminalno = cursor.getString(26);
                int createdby = cursor.getInt(27);
                String createdon = cursor.getString(28);
                String updatedon = cursor.getString(29);
                int updatedby = cursor.getInt(30);
                String deletedon = cursor.getString(31);
                int deletedby = cursor.getInt(32);
                byte deleted = cursor.getByte(33);

                cv.put("shiftid", shiftid);
                cv.put("employeeid", employeeid);
                cv.put("empname", empname);
                if(empphone != null)
                    cv.put("empphone",empphone);
                if(empmail != null)
                    cv.put("empmail",empmail);
                cv.put("oid", oid);
                if(outletname != null)
                cv.put("outletname", outletname);
                cv.put("opnbal", opnbal);
                cv.put("clbal", clbal);
                cv.put("sale", sale);
                cv.put("refundvoid", refundvoid);
                cv.put("paidin", paidin);
                cv.put("paidout", paidout);
                if(paidinremark != null)
                cv.put("paidinremark", paidinremark);
                if(paidoutremark != null)
                cv.put("paidoutremark", paidoutremark);
                cv.put("submitamount", submitamount);
                cv.put("diffamount", diffamount);
                cv.put("shift", shift);
                if(shiftopendate != null)
                cv.put("shiftopendate", shiftopendate);
                if(shiftopentime != null)
                cv.put("shiftopentime", shiftopentime);
                if(shiftclosedate != null)
                cv.put("shiftclosedate", shiftclosedate);
                if(shiftclosetime != null)
                cv.put("shiftclosetime", shiftclosetime);
                if(location != null)
                cv.put("location", location);
                cv.put("locationid", locationid);
                if(shortname != null)
                cv.put("shortname", shortname);
                if(terminalno != null)
                cv.put("terminalno", terminalno);
                cv.put("createdby", createdby);
                if(createdon != null)
                cv.put("createdon", createdon);
                if(updatedon != null)
                cv.put("updatedon", updatedon);
                if(deletedon != null)
                cv.put("deletedon", deletedon);
                cv.put("updatedby", updatedby);
                cv.put("deletedby", deletedby);
                cv.put("deleted", deleted);
                db.insert("outletemployee",null,cv);
            }

            // taxtype and tax share the same column names and the same copy logic. taxrate is read
            // as a float and taxtype is put only when non-null.
            cursor = stmt.executeQuery("select taxid,taxtype,taxrate from taxtype");
            while (cursor.next()) {
                ContentValues cv = new ContentValues();
                int taxid = cursor.getInt(1);
                String taxtype = cursor.getString(2);
                float taxrate = cursor.getFloat(3);
                cv.put("taxid",taxid);
                cv.put("taxrate",taxrate);
                if(taxtype != null)
                cv.put("taxtype",taxtype);
                DatabaseAccess.database.insert("taxtype",null,cv);
            }

            cursor = stmt.executeQuery("select taxid,taxtype,taxrate from tax");
            while (cursor.next()) {
                ContentValues cv = new ContentValues();
                int taxid = cursor.getInt(1);
                String taxtype = cursor.getString(2);
                float taxrate = cursor.getFloat(3);
                cv.put("taxid",taxid);
                cv.put("taxrate",taxrate);
                if(taxtype != null)
                    cv.put("taxtype",taxtype);
                db.insert("tax",null,cv);
            }


            cursor = stmt.executeQuery("select accid,acctype from acctype");
            while (cursor.next()) {
                ContentValues cv = new ContentValues();
                int accid = cursor.getInt(1);
                String acctype = cursor.getString(2);
                cv.put("accid",accid);
                if(acctype != null)
                    cv.put("acctype",acctype);
                db.insert("acctype",null,cv);
            }

            // Columns 1 to 26 follow this SELECT. year, cr and kotbill are ints and schrg is a
            // float; every text column is left out when null so it takes the table default.
            cursor = stmt.executeQuery("select hotalid,hotelname,add1,add2,city,state,pin,country,tele,fax,email,year,message,floor,tin,location,locationid,shortname,terminalno,createdby,createdon,updatedon,updatedby,cr,kotbill,schrg from s_hotel");
            while (cursor.next()) {
                ContentValues cv = new ContentValues();
                int hotalid = cursor.getInt(1);
                String hotelname = cursor.getString(2);
                String add1 = cursor.getString(3);
                String add2 = cursor.getString(4);
                String city = cursor.getString(5);
                String state = cursor.getString(6);
                String pin = cursor.getString(7);
                String country = cursor.getString(8);
                String tele = cursor.getString(9);
                String fax = cursor.getString(10);
                String email = cursor.getString(11);
                int year = cursor.getInt(12);
                String message = cursor.getString(13);
                String floor = cursor.getString(14);
                String tin = cursor.getString(15);
                String location = cursor.getString(16);
                int locationid = cursor.getInt(17);
                String shortname = cursor.getString(18);
                String terminalno = cursor.getString(19);
                int createdby = cursor.getInt(20);
                String createdon = cursor.getString(21);
                String updatedon = cursor.getString(22);
                int updatedby = cursor.getInt(23);
                int cr = cursor.getInt(24);
                int kotbill = cursor.getInt(25);
                float schrg = cursor.getFloat(26);
                cv.put("hotalid",hotalid);
                if(hotelname != null)
                cv.put("hotelname",hotelname);
                if(add1!= null)
                cv.put("add1",add1);
                if(add2 != null)
                cv.put("add2",add2);
                if(city != null)
                cv.put("city",city);
                if(state != null)
                cv.put("state",state);
                if(pin != null)
                cv.put("pin",pin);
                if(country != null)
                cv.put("country",country);
                if(tele != null)
                cv.put("tele",tele);
                if(fax != null)
                cv.put("fax",fax);
                if(email != null)
                cv.put("email",email);
                if(message != null)
                cv.put("message",message);
                cv.put("year",year);
                if(floor != null)
                cv.put("floor",floor);
                if(tin != null)
                cv.put("tin",tin);
                if(location != null)
                cv.put("location",location);
                cv.put("locationid",locationid);
                if(shortname != null)
                cv.put("shortname",shortname);
                if(terminalno != null)
                cv.put("terminalno",terminalno);
                if(createdon != null)
                cv.put("createdon",createdon);
                cv.put("createdby",createdby);
                if(updatedon != null)
                cv.put("updatedon",updatedon);
                cv.put("updatedby",updatedby);
                cv.put("cr",cr);
                cv.put("kotbill",kotbill);
                cv.put("schrg",schrg);
                db.insert("s_hotel",null,cv);
            }
            // Items are copied with their group and tax type as text and taxid as an int.
            // locationid is put under the key locationId, and SQLite matches column names
            // case-insensitively, so it fills the same column.
            cursor = stmt.executeQuery("select ITEMID,ITEMCODE, ITEMDESC, ITEMGROUP, TAXTYPE,TAXID, OLDRATE, NEWRATE,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME,DELETEDBY from item");
            while (cursor.next()) {
                ContentValues cv = new ContentValues();
                int itemid = cursor.getInt(1);
                String itemcode = cursor.getString(2);
                String itemdesc = cursor.getString(3);
                String itemgroup = cursor.getString(4);
                String taxtype = cursor.getString(5);
                int taxid = cursor.getInt(6);
                float oldrate = cursor.getFloat(7);
                float newrate = cursor.getFloat(8);
                String location = cursor.getString(9);
                int locationid = cursor.getInt(10);
                String terminalno = cursor.getString(11);
                String createdon = cursor.getString(12);
                int createdby = cursor.getInt(13);
                String shortname = cursor.getString(14);
                int deletedby = cursor.getInt(15);
                cv.put("itemid", itemid);
                if(itemcode != null)
                cv.put("itemcode", itemcode);
                if(itemdesc != null)
                cv.put("itemdesc", itemdesc);
                if(itemgroup != null)
                cv.put("itemgroup", itemgroup);
                if(taxtype != null)
                cv.put("taxtype", taxtype);
                cv.put("taxid", taxid);
                cv.put("oldrate", oldrate);
                cv.put("newrate", newrate);
                if(location != null)
                cv.put("location", location);
                cv.put("locationId", locationid);
                if(terminalno != null)
                cv.put("terminalno", terminalno);
                if(createdon != null)
                cv.put("createdon", createdon);
                cv.put("createdby", createdby);
                if(shortname != null)
                cv.put("shortname", shortname);
                cv.put("deletedby", deletedby);
                db.insert("item",null,cv);
            }
            // itemid is read by column label, which JDBC matches case-insensitively against
            // ITEMID; the other values are read by position, with RATEID at 11 read as a long.
            cursor = stmt.executeQuery("select ITEMID,ITEMCODE,OLDRATE, NEWRATE,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME,RATEID from s_itemrate");
            while (cursor.next()) {
                ContentValues cv = new ContentValues();
                int itemid = cursor.getInt("itemid");
                String itemcode = cursor.getString(2);
                float oldrate = cursor.getFloat(3);
                float newrate = cursor.getFloat(4);
                String location = cursor.getString(5);
                int locationid = cursor.getInt(6);
                String terminalno = cursor.getString(7);
                String createdon = cursor.getString(8);
                int createdby = cursor.getInt(9);
                String shortname = cursor.getString(10);
                long rateid = cursor.getLong(11);
                cv.put("itemid", itemid);
                if(itemcode != null)
                    cv.put("itemcode", itemcode);
                cv.put("oldrate", oldrate);
                cv.put("newrate", newrate);
                if(location != null)
                    cv.put("location", location);
                cv.put("locationid", locationid);
                if(terminalno != null)
                    cv.put("terminalno", terminalno);
                if(createdon != null)
                    cv.put("createdon", createdon);
                cv.put("createdby", createdby);
                if(shortname != null)
                    cv.put("shortname", shortname);
                cv.put("rateid", rateid);
                db.insert("s_itemrate",null,cv);

            }

            // Unlike the tables above, every value is put even when null, so NULL server text
            // arrives locally as NULL instead of the column default. lcarddesc is read and stored
            // as an int, and activate and deleted as bytes.
            cursor = stmt.executeQuery("select lcardid,lcarddesc,activate,security,lgroupid,lgroup,actamt,addamt,totalamt,balamt,saleamt,location,locationid,shortname,terminalno,createdby,createdon,updatedon,updatedby,deletedon,deletedby,deleted from lcardtemp");
            while (cursor.next()) {
                ContentValues cv = new ContentValues();
                int lcardid = cursor.getInt(1);
                int lcarddesc = cursor.getInt(2);
                byte activate = cursor.getByte(3);
                float security = cursor.getFloat(4);
                int lgroupid = cursor.getInt(5);
                String lgroup = cursor.getString(6);
                float actamt = cursor.getFloat(7);
                float addamt = cursor.getFloat(8);
                float totalamt = cursor.getFloat(9);
                float balamt = cursor.getFloat(10);
                float saleamt = cursor.getFloat(11);
                String location = cursor.getString(12);
                int locationid = cursor.getInt(13);
                String shortname = cursor.getString(14);
                String terminalno = cursor.getString(15);
                int createdby = cursor.getInt(16);
                String createdon = cursor.getString(17);
                String updatedon = cursor.getString(18);
                int updatedby = cursor.getInt(19);
                String deletedon = cursor.getString(20);
                int deletedby = cursor.getInt(21);
                byte deleted = cursor.getByte(22);
                cv.clear();
                cv.put("lcardid",lcardid);
                cv.put("lcarddesc",lcarddesc);
                cv.put("activate",activate);
                cv.put("security",security);
                cv.put("lgroupid",lgroupid);
                cv.put("lgroup",lgroup);
                cv.put("actamt",actamt);
                cv.put("addamt",addamt);
                cv.put("totalamt",totalamt);
                cv.put("balamt",balamt);
                cv.put("saleamt",saleamt);
                cv.put("location",location);
                cv.put("locationid",locationid);
                cv.put("shortname",shortname);
                cv.put("terminalno",terminalno);
                cv.put("createdby",createdby);
                cv.put("createdon",createdon);
                cv.put("updatedon",updatedon);
                cv.put("updatedby",updatedby);
                cv.put("deletedon",deletedon);
                cv.put("deletedby",deletedby);
                cv.put("deleted",deleted);
                db.insert("lcardtemp",null,cv);
            }

            // The getters below follow this SELECT's order, from slabid at 1 to billid at 30.
            // CREATEDBY is carried as text, and every value is put without null checks.
            cursor = stmt.executeQuery("select slabid,DOB,DOA,ACCtype,ACCOUNT,OPBAL,CLBAL,DRCR,add1,add2,add3,telephone,ref,accid," +
                    "TERMINALNO,CREATEDON,CREATEDBY,AID,ccno,cardtype,cardid,cmonth,cyear,updatedon,updatedby," +
                    "deleted,deletedon,deletedby,billdt,billid from master");
            // shared by the saletype, tbl and itemstock inserts below
            ContentValues cv = new ContentValues();

            while(cursor.next()) {
                // A fresh ContentValues is made for each row, so nothing carries over from the
                // previous master row.
                ContentValues contentValues = new ContentValues();
                int slabid = cursor.getInt(1);
                String DOB = cursor.getString(2);
                String DOA = cursor.getString(3);
                String ACCtype = cursor.getString(4);
                String ACCOUNT = cursor.getString(5);
                float OPBAL = cursor.getFloat(6);
                float CLBAL = cursor.getFloat(7);
                String DRCR = cursor.getString(8);
                String add1 = cursor.getString(9);
                String add2 = cursor.getString(10);
                String add3 = cursor.getString(11);
                String telephone = cursor.getString(12);
                String refid = cursor.getString(13);
                int accid = cursor.getInt(14);
                String TERMINALNO = cursor.getString(15);
                String CREATEDON = cursor.getString(16);
                String CREATEDBY = cursor.getString(17);
                int aid = cursor.getInt(18);
                String ccno = cursor.getString(19);
                String cardtype = cursor.getString(20);
                int cardid = cursor.getInt(21);
                int cmonth = cursor.getInt(22);
                int cyear = cursor.getInt(23);
                String updatedon = cursor.getString(24);
                int updatedby = cursor.getInt(25);
                byte deleted = cursor.getByte(26);
                String deletedon = cursor.getString(27);
                int deletedby = cursor.getInt(28);
                String billdt = cursor.getString(29);
                int billid = cursor.getInt(30);

                contentValues.put("slabid", slabid);
                contentValues.put("dob", DOB);
                contentValues.put("doa", DOA);
                contentValues.put("acctype", ACCtype);
                contentValues.put("account", ACCOUNT);
                contentValues.put("opbal", OPBAL);
                contentValues.put("clbal", CLBAL);
                contentValues.put("drcr", DRCR);
                contentValues.put("add1", add1);
                contentValues.put("add2", add2);
                contentValues.put("add3", add3);
                contentValues.put("telephone", telephone);
                contentValues.put("ref", refid);
                contentValues.put("accid", accid);
                contentValues.put("terminalno", TERMINALNO);
                contentValues.put("createdon", CREATEDON);
                contentValues.put("createdby", CREATEDBY);
                contentValues.put("aid",aid);
                contentValues.put("ccno",ccno);
                contentValues.put("cardtype",cardtype);
                contentValues.put("cardid",cardid);
                contentValues.put("cmonth",cmonth);
                contentValues.put("cyear",cyear);
                contentValues.put("updatedon",updatedon);
                contentValues.put("updatedby",updatedby);
                contentValues.put("deleted",deleted);
                contentValues.put("deletedon",deletedon);
                contentValues.put("deletedby",deletedby);
                contentValues.put("billdt",billdt);
                contentValues.put("billid",billid);

                DatabaseAccess.database.insert("master", null, contentValues);
            }

            cursor = stmt.executeQuery("select saleid,salename from saletype");
            // cv is cleared once; every row overwrites the same two keys, so no value from an
            // earlier row survives into the next insert.
            cv.clear();
            while (cursor.next()) {
                int saleid = cursor.getInt(1);
                String salename = cursor.getString(2);
                cv.put("saleid",saleid);
                cv.put("salename",salename);
                db.insert("saletype",null,cv);
            }

            // Each tbl row keeps kot and settle as bytes and billid as an int, which is 0 when the
            // server value is NULL.
            cursor = stmt.executeQuery("select tableid,tableno,kot,settle,billid from tbl");
            while (cursor.next()) {
                cv.clear();
                int tableid = cursor.getInt(1);
                String tableno = cursor.getString(2);
                byte kot = cursor.getByte(3);
                byte settle = cursor.getByte(4);
                int billid = cursor.getInt(5);

                cv.put("tableid",tableid);
                cv.put("tableno",tableno);
                cv.put("kot",kot);
                cv.put("settle",settle);
                cv.put("billid",billid);
                db.insert("tbl",null,cv);
            }

            Cursor itemMaster = DatabaseAccess.database.rawQuery("select * from item", null);
            List<OfferType> offerTypes = new ArrayList<>();
            cv.clear();

            // only fetch itemstock rows whose ids are not yet stored locally
            Cursor localStock = DatabaseAccess.database.rawQuery("select id from itemstock",null);
            String itemStockQuery;
            // An empty local itemstock takes every server row; otherwise the ids already stored
            // locally are excluded in a NOT IN clause.
            if(localStock.getCount()==0)
            {
                offerTypes = new ArrayList<>();
                itemStockQuery = "select id,itemid,itemdesc,reorderqty,addqty,purrate,purdate,balqty,saleqty,location,locationid,shortname,terminalno,createdby,createdon,updatedon,updatedby,deletedon,deletedby,deleted from itemstock";
            } else
            {
                // The list is built by appending each id followed by a comma and is then closed
                // with -100, so the last comma is followed by a value. For example, local ids 3
                // and 7 give (3,7,-100). The list grows with the local row count and is sent
                // inside one SQL string.
                String localIds = "(";
                while (localStock.moveToNext()) {
                    int n = localStock.getInt(0);
                    localIds += n + ",";
                }
                localIds += "-100)";
                itemStockQuery = "select id,itemid,itemdesc,reorderqty,addqty,purrate,purdate,balqty,saleqty,location,locationid,shortname,terminalno,createdby,createdon,updatedon,updatedby,deletedon,deletedby,deleted from itemstock where id not in "+localIds;
            }

            cursor = stmt.executeQuery(itemStockQuery);

            // cv is reused without clearing. Every row puts all twenty keys, so each insert
            // carries only that row's values. The key Id reaches the id column because SQLite
            // column names are case-insensitive.
            while (cursor.next()) {
                cv.put("Id", cursor.getInt(1));
                cv.put("itemid",cursor.getInt(2));
                cv.put("itemdesc",cursor.getString(3));
                cv.put("reorderqty",cursor.getFloat(4));
                cv.put("addqty",cursor.getFloat(5));
                cv.put("purrate",cursor.getFloat(6));
                cv.put("purdate",cursor.getString(7));
                cv.put("balqty",cursor.getFloat(8));
                cv.put("saleqty",cursor.getFloat(9));
                cv.put("location",cursor.getString(10));
                cv.put("locationid",cursor.getInt(11));
                cv.put("shortname",cursor.getString(12));
                cv.put("terminalno",cursor.getString(13));
                cv.put("createdby",cursor.getInt(14));
                cv.put("createdon",cursor.getString(15));
                cv.put("updatedon",cursor.getString(16));
                cv.put("updatedby",cursor.getInt(17));
                cv.put("deletedon",cursor.getString(18));
                cv.put("deletedby",cursor.getInt(19));
                cv.put("deleted",cursor.getInt(20));
                DatabaseAccess.database.insert("itemstock",null,cv);
            }

            // The toast is shown before setTransactionSuccessful and endTransaction, so it appears
            // just before the local commit.
            if (mContext != null)
            Toast.makeText(mContext.getApplicationContext(), "all record synced ", Toast.LENGTH_LONG).show();
            db.setTransactionSuccessful();
        } catch (SQLException e) {

        } finally {
            db.endTransaction();
        }
    }

   private void showDialog(){
       final Dialog dialog = new Dialog(this);
       dialog.setContentView(R.layout.password_dialog);

       Button ok = dialog.findViewById(R.id.ok);
       Button cancel = dialog.findViewById(R.id.cancel);
   }
    /**
     * Opens WheelActivity on top of this screen; the View argument is not read.
     */
    public void wheelActivity(View view) {

        Intent intent = new Intent(this, WheelActivity.class);
        this.startActivity(intent);
    }
}
