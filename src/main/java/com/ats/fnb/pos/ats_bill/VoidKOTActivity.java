/*
 * Lets a user void one pending KOT line: tables that have KOT rows fill a horizontal list, tapping
 * a table loads its KOT lines and their summed amount, and tapping a line reveals the void button.
 * Every data access branches on LoginActivity.WithoutInternet, using the local
 * DatabaseAccess.database SQLite handle when it is true and the JDBC connection from
 * LoginActivity.getCon() otherwise. Voiding zeroes the line in KOT and KOTDISP_DETAIL, copies the
 * row into KOTCANCEL with the chosen reason, builds a void slip in printKOT and sends it to a
 * printer address matched through PGROUPDET and PNAME. The screen then restarts itself so both
 * lists reload from the database.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.PendingKotAdapter;
import com.ats.fnb.pos.ats_bill.Adapter.RecyclerViewAdapter;
import com.ats.fnb.pos.ats_bill.Model.PendingItem;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click listener for the void button and its own selection listener for the reason
 * spinner; onCreate wires both.
 */
public class VoidKOTActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private RecyclerView filledTable;
    private LinearLayoutManager filledLayout;
    private RecyclerView pendingKotRecyclerview;
    /**
     * Lines of the table last tapped; AddPendingItem replaces it with a new list on every tap, and
     * onClick indexes it with selectedItemPosition.
     */
    private ArrayList<PendingItem> pendingItems;
    private LinearLayoutManager pendingKotLayout;
    private RecyclerViewAdapter filledAdapter;
    private PendingKotAdapter pendingKotAdapter;
    /**
     * Distinct TABLENO values from KOT in query order; adapter positions in the table list index
     * into it.
     */
    private ArrayList<String> orderedTable;
    private TextView totalAmountTextView;
    /**
     * Sum of AMOUNT over the lines of the last tapped table, reset to 0 on each tap; lines of
     * 120.0 and 80.5 give 200.5.
     */
    private double TotalAmount = 0;
    private View ChildView;
    private Spinner reasonSpinner;
    private Button voidITEMButton;
    /**
     * Adapter position of the last tapped table, used to pick the table number from orderedTable.
     */
    private int tablePosition;
    /**
     * Adapter position of the last tapped pending line, used by onClick to pick the line to void.
     */
    private int selectedItemPosition;
    ImageView refresh;
    AppCompatEditText reasonEditText;
    ArrayAdapter<String> reasonAdapter;
    List <String> reasons;
    CardView reasonCard,title;
    /**
     * Text of the void slip; it only grows with +=, and gets its starting value again when onClick
     * restarts the activity after a successful void.
     */
    String printKOT="VOID K.O.T.\n";
    private static final String TAG = "VOIDKOTACTIVITY";
    /**
     * pgid and ip are parallel lists filled by getIp: the printer address for pgid.get(i) is
     * ip.get(i).
     */
    List<Integer> pgid;
    List<String> ip;
    /**
     * Printer address picked by matchDeletedBy for the current void and passed on by printAllKot.
     */
    String ipAddress;
    /**
     * tableno is captured while binding the KOTCANCEL insert so buildKotString can print it.
     */
    String  createdon, tableno;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Printer lists load before the layout so matchDeletedBy has them whenever a void runs; if
        // loading fails, a Toast appears, the lists stay empty and no printer address can match.
        getIp();
        setContentView(R.layout.void_kot_layout);

        // Offline this only warns and onCreate carries on; online the screen closes.
        if (LoginActivity.getCon() == null)
        {
            Toast.makeText(VoidKOTActivity.this,
                    "Connection not valid",
                    Toast.LENGTH_SHORT).show();
            if (!LoginActivity.WithoutInternet) {
                finish();
                return;
            }
        }

        filledTable = findViewById(R.id.table_recyclerview);
        pendingKotRecyclerview = findViewById(R.id.pending_kot_recyclerview);
        reasonCard = findViewById(R.id.reason);
        title = findViewById(R.id.title);
        totalAmountTextView = findViewById(R.id.total_amount);
        reasonSpinner = findViewById(R.id.reason_spinner);
        reasonEditText = findViewById(R.id.reason_edittext);
        voidITEMButton = findViewById(R.id.void_item_button);
        // Hidden until a pending line is tapped, so the button is only reachable after a line has
        // been chosen.
        voidITEMButton.setVisibility(View.INVISIBLE);
        refresh = findViewById(R.id.refresh);

        // Index 0 is a prompt, not a reason; onItemSelected skips it so only real reasons reach
        // the edit text.
        reasons = new LinkedList<>();
        reasons.add("SELECT REASON");
        reasons.add("GUEST CANCELS ORDER");
        reasons.add("GUEST CHANGES ORDER");
        reasons.add("GUEST COMPLAINT");
        reasons.add("WRONG ENTRY");
        reasons.add("ITEM NOT AVAILABLE");
        reasons.add("GUESTS COMPLIMENTARY");
        reasonAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reasons);

        // Tables scroll horizontally; pending lines use a default vertical layout.
        filledLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pendingKotLayout = new LinearLayoutManager(this);

        Date date1= new Date();
        DateFormat dfs = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");
        dfs.setLenient(false);
        createdon=dfs.format(date1);

        // Must run before the adapter is built, since orderedTable is created inside it.
        AddItemsToTableArrayList();

        filledAdapter = new RecyclerViewAdapter(this,"VoidKOTActivity", orderedTable, orderedTable);

        filledTable.setLayoutManager(filledLayout);
        reasonSpinner.setAdapter(reasonAdapter);
        filledTable.setAdapter(filledAdapter);

        // Detects taps on a table: findChildViewUnder finds the row under the finger, and the
        // GestureDetector, whose onSingleTapUp returns true, only reports true at the end of a
        // single tap, so scrolls do not load anything.
        filledTable.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(VoidKOTActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                ChildView = filledTable.findChildViewUnder(e.getX(), e.getY());

                if (ChildView != null && gestureDetector.onTouchEvent(e)) {
                    tablePosition = filledTable.getChildAdapterPosition(ChildView);
                    // Reloads pendingItems and TotalAmount for the tapped table; a fresh adapter
                    // is attached because pendingItems is a new list each time.
                    AddPendingItem(tablePosition);
                    pendingKotAdapter = new PendingKotAdapter(pendingItems);
                    pendingKotRecyclerview.setLayoutManager(pendingKotLayout);
                    pendingKotRecyclerview.setAdapter(pendingKotAdapter);
                    // A line of the new table must be chosen before VOID shows again.
                    voidITEMButton.setVisibility(View.INVISIBLE);
                    // TotalAmount was just summed by AddPendingItem, so the label matches the list
                    // shown, e.g. KOT Amount is :200.5.
                    totalAmountTextView.setText("KOT Amount is :" + TotalAmount);

                    Toast.makeText(getApplicationContext(), "Table : " +
                            orderedTable.get(tablePosition) + " selected", Toast.LENGTH_SHORT).show();

                }
                // Returning false leaves the event to the RecyclerView, so scrolling keeps
                // working.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // A tap on a pending line only records its position and shows the void button; the line
        // itself is read from pendingItems when the button is pressed.
        pendingKotRecyclerview.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(VoidKOTActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                View childView = rv.findChildViewUnder(e.getX(), e.getY());

                if (childView != null && gestureDetector.onTouchEvent(e)) {
                    // The adapter was built from pendingItems, so this adapter position is also
                    // the index into that list.
                    selectedItemPosition = rv.getChildAdapterPosition(childView);
                    voidITEMButton.setVisibility(View.VISIBLE);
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

        voidITEMButton.setOnClickListener(this);
        reasonSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Clears the pending list, amount and reason and hides the void button; the table list and
     * printKOT stay as they are. setSelection(0) lands on the prompt, which onItemSelected
     * ignores, so the cleared edit text stays empty.
     */
    private void refresh(){
        pendingKotRecyclerview.setAdapter(null);
        voidITEMButton.setVisibility(View.INVISIBLE);
        totalAmountTextView.setText("");
        reasonEditText.setText("");
        reasonSpinner.setSelection(0);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation starts MainActivity2 again and passes MainActivity2.credential back under
        // the key credentials, instead of just finishing.
        if(item.getItemId() == android.R.id.home){
            Intent intent = new Intent(VoidKOTActivity.this, MainActivity2.class);
            Bundle b = new Bundle();
            b.putStringArray("credentials",MainActivity2.credential);
            intent.putExtras(b);
            startActivity(intent);
        }else if(item.getItemId()==R.id.refresh){
            refresh();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends to printKOT a space, DT: and the time in dd/MM/yyyy hh:mm:ss a, a dashed rule, TBLNO
     * : with the table, two tabs and MainActivity2.credential[1], then another rule. tableno must
     * already be set; onClick sets it while binding the insert, before calling this.
     */
    public void buildKotString(){
        String dt = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(new Date());
        printKOT+= " DT:"+dt+"\n-------------------------------------\nTBLNO : "+tableno+"\t\t"+MainActivity2.credential[1]+"\n-------------------------------------";
    }

    /**
     * Loads every KOT line for orderedTable.get(index) into a new pendingItems list and adds each
     * AMOUNT into TotalAmount. Each line becomes a PendingItem built from the description, KOTID,
     * quantity and amount as strings, a bracketed modifier and a time.
     */
    public void AddPendingItem(int index) {
        pendingItems = new ArrayList<>();
        TotalAmount = 0;

        String query = "select ITEMDESC,KOTID, QTY,createdon,AMOUNT, MODIFIER from KOT where tableno = "+ orderedTable.get(index);

        // WithoutInternet selects the local SQLite copy; otherwise the live JDBC connection is
        // queried.
        if(LoginActivity.WithoutInternet){
            Cursor cursor = DatabaseAccess.database.rawQuery(query, null);
            // On an empty result, moveToFirst leaves isAfterLast true, so the loop is skipped and
            // the list stays empty with TotalAmount 0.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String itemname = cursor.getString(0);
                Integer quantity = cursor.getInt(2);
                String date = cursor.getString(3);
                // The parse result is not kept; the stored createdon string goes into PendingItem
                // unchanged.
                try {
                    SimpleDateFormat df = new SimpleDateFormat("hh:mm");
                    df.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Float amount = cursor.getFloat(4);
                int kotid = cursor.getInt(1);
                TotalAmount += amount;
                String modifier = cursor.getString(5);
                String mod = "" ;
                // A non-empty modifier is wrapped in brackets with spaces, so LESS OIL becomes (
                // LESS OIL ); null or empty leaves the modifier blank.
                if(modifier!=null && modifier.length()>0){
                    mod = "( "+modifier+" )";
                }
                PendingItem pendingItem = new PendingItem(itemname,kotid , quantity.toString(), amount.toString(),mod,date);
                pendingItems.add(pendingItem);
                cursor.moveToNext();
            }
        }else {
            try {
                Statement statement = LoginActivity.getCon().createStatement();
                ResultSet resultSet = statement.executeQuery(query);

                while (resultSet.next()) {
                    String itemname = resultSet.getString("ITEMDESC");
                    Integer quantity = resultSet.getInt("QTY");
                    Time date = resultSet.getTime("createdon");
                    Float amount = resultSet.getFloat("AMOUNT");
                    int kotid = resultSet.getInt("KOTID");
                    TotalAmount += amount;
                    String modifier = resultSet.getString("MODIFIER");
                    String mod = "" ;
                    if(modifier!=null && modifier.length()>0){
                        mod = "( "+modifier+" )";
                    }
                    // Online, createdon is read as a SQL time and shown in 12-hour hh:mm with no
                    // AM/PM, so 14:05 shows as 02:05.
                    SimpleDateFormat df = new SimpleDateFormat("hh:mm");
                    df.setLenient(false);
                    String d = df.format(date);
                    PendingItem pendingItem = new PendingItem(itemname,kotid , quantity.toString(), amount.toString(),mod,d);
                    pendingItems.add(pendingItem);
                }
            } catch (SQLException exception) {
                // A failure ends the loop but keeps the lines and total gathered so far.
                exception.printStackTrace();
            }
        }
    }

    /**
     * Sums AMOUNT over every KOT row through the JDBC connection, whatever WithoutInternet says;
     * on SQLException it returns the sum reached so far.
     */
    public double totalAmount() {
        double amt = 0;
        try {
            Statement statement = LoginActivity.getCon().createStatement();
            ResultSet rs = statement.executeQuery("select AMOUNT from KOT ");
            while (rs.next()) {
                amt += rs.getDouble("AMOUNT");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return amt;
    }

    /**
     * Rebuilds orderedTable from the distinct TABLENO values in KOT, read from SQLite or JDBC
     * depending on WithoutInternet; a failed JDBC query leaves the list empty or partial.
     */
    public void AddItemsToTableArrayList() {
        orderedTable = new ArrayList<>();
        if(LoginActivity.WithoutInternet){
            Cursor cursor = DatabaseAccess.database.rawQuery("select DISTINCT(TABLENO) from KOT", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                orderedTable.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }else {
            try {
                Statement statement = LoginActivity.getCon().createStatement();
                ResultSet resultSet = statement.executeQuery("select DISTINCT(TABLENO) from KOT");

                while (resultSet.next()) {
                    orderedTable.add(resultSet.getString("TABLENO"));
                }
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The select lists 52 KOT columns in the same order as the KOTCANCEL insert below, except
        // that the insert puts RECNO into kotNO and adds kotcancelid as a 53rd value; the offline
        // binds depend on these positions.
        String selectKOT = "select KOTID,REASON,modifier,AMTDIS,RECNO,BILLID,billno,BILLDT,FLOOR,TABLENO,WAITERNO,DISPER,DISAMT, TAXABLEAMT, NTAXABLEAMT,AMT,PACKCHRG,ROUNDOFF, TOTALAMT,TAXAMT,NETAMT,VOID,CREATEDON,CREATEDBY,LOCATION,LOCATIONID,TERMINALNO,SHORTNAME, ITEMID,ITEMCODE,ITEMDESC,QTY,RATE,TAXRATE,TAXID,ITAXAMT,AMOUNT,TAMOUNT,TAXABLE,Deleted,happyhour,deletedby,FOC,cardid,cardtype,cardno,cust1,cust2,aid,UPDATEDON, UPDATEDBY,qtyprev from KOT where kotid = "+pendingItems.get(selectedItemPosition).getKotid();

        // Offline, the KOT row is updated first: the displayed quantity moves into qtyprev, the
        // reason is stored, and tamount, QTY and AMOUNT are set to 0. KOTDISP_DETAIL QTY is then
        // zeroed for the same KOTID.
        if(LoginActivity.WithoutInternet){
            ContentValues values = new ContentValues();
            values.put("qtyprev",pendingItems.get(selectedItemPosition).getQuantity());
            values.put("REASON",reasonEditText.getText().toString());
            values.put("tamount",0);
            values.put("QTY",0);
            values.put("AMOUNT",0);
            DatabaseAccess.database.update("KOT",values,"KOTID = ?", new String[] {String.valueOf(pendingItems.get(selectedItemPosition).getKotid())});
            values.clear();
            values.put("QTY",0);
            DatabaseAccess.database.update("KOTDISP_DETAIL",values,"KOTID = ?", new String[] {String.valueOf(pendingItems.get(selectedItemPosition).getKotid())});

            String insertKotCancel = "insert into KOTCANCEL(KOTID,REASON,modifier,AMTDIS,kotNO,BILLID,billno,BILLDT,FLOOR,TABLENO,WAITERNO,DISPER,DISAMT, TAXABLEAMT, NTAXABLEAMT,AMT,PACKCHRG,ROUNDOFF, TOTALAMT,TAXAMT,NETAMT,VOID,CREATEDON,CREATEDBY,LOCATION,LOCATIONID,TERMINALNO,SHORTNAME, ITEMID,ITEMCODE,ITEMDESC,QTY,RATE,TAXRATE,TAXID,ITAXAMT,AMOUNT,TAMOUNT,TAXABLE,Deleted,happyhour,deletedby,FOC,cardid,cardtype,cardno,cust1,cust2,aid,UPDATEDON, UPDATEDBY,qtyprev,kotcancelid)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement statement = DatabaseAccess.database.compileStatement(insertKotCancel);
            values.clear();
            // This select runs after the update, so the copied QTY, AMOUNT and TAMOUNT are already
            // zero, and qtyprev at index 51 holds the quantity from before the void.
            Cursor cursor = DatabaseAccess.database.rawQuery(selectKOT, null);
            cursor.moveToFirst();
            // Only the first row for the KOTID is copied; if there is none, nothing is inserted
            // and no message appears.
            if (!cursor.isAfterLast()) {

                statement.bindLong(1,cursor.getInt(0));
                statement.bindString(2,reasonEditText.getText().toString());
                statement.bindString(3,cursor.getString(2));
                statement.bindDouble(4,cursor.getDouble(3));
                statement.bindDouble(5,cursor.getDouble(4));
                statement.bindLong(6,cursor.getInt(5));
                statement.bindString(7,cursor.getString(6));
                statement.bindString(8,cursor.getString(7));
                statement.bindString(9,cursor.getString(8));
                // Captured here for buildKotString, which runs later in this block.
                tableno = cursor.getString(9);
                statement.bindString(10,cursor.getString(9));
                statement.bindString(11,cursor.getString(10));
                statement.bindDouble(12,cursor.getDouble(11));
                statement.bindDouble(13,cursor.getDouble(12));
                statement.bindDouble(14,cursor.getDouble(13));
                statement.bindDouble(15,cursor.getDouble(14));
                statement.bindDouble(16,cursor.getDouble(15));
                statement.bindDouble(17,cursor.getDouble(16));
                statement.bindDouble(18,cursor.getDouble(17));
                statement.bindDouble(19,cursor.getDouble(18));
                statement.bindDouble(20,cursor.getDouble(19));
                statement.bindDouble(21,cursor.getDouble(20));
                statement.bindString(22,cursor.getString(21));
                statement.bindString(23,cursor.getString(22));
                statement.bindLong(24,cursor.getInt(23));
                statement.bindString(25,cursor.getString(24));
                statement.bindLong(26,cursor.getInt(25));
                statement.bindString(27,cursor.getString(26));
                statement.bindString(28,cursor.getString(27));
                statement.bindDouble(29,cursor.getDouble(28));
                statement.bindString(30,cursor.getString(29));
                statement.bindString(31,cursor.getString(30));
                statement.bindDouble(32,cursor.getDouble(31));
                statement.bindDouble(33,cursor.getDouble(32));
                statement.bindDouble(34,cursor.getDouble(33));
                statement.bindLong(35,cursor.getInt(34));
                statement.bindDouble(36,cursor.getDouble(35));
                statement.bindDouble(37,cursor.getDouble(36));
                statement.bindDouble(38,cursor.getDouble(37));
                statement.bindString(39,cursor.getString(38));
                statement.bindLong(40,cursor.getInt(39));
                statement.bindString(41,cursor.getString(40));
                statement.bindLong(42,cursor.getInt(41));
                statement.bindString(43,cursor.getString(42));
                statement.bindLong(44,cursor.getInt(43));
                statement.bindString(45,cursor.getString(44));
                statement.bindString(46,cursor.getString(45));
                statement.bindString(47,cursor.getString(46));
                statement.bindString(48,cursor.getString(47));
                statement.bindLong(49,cursor.getInt(48));
                // UPDATEDON is not copied; it is set to the current time. UPDATEDBY and qtyprev
                // then come from indexes 50 and 51.
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
                String d = df.format(new Date());
                statement.bindString(50,d);
                statement.bindLong(51,cursor.getInt(50));
                statement.bindDouble(52,cursor.getDouble(51));
                // The new kotcancelid is one above the current maximum, so 17 gives 18.
                statement.bindLong(53,getMaxKOTCancelId()+1);
                // The row's deletedby value selects the printer; if nothing matches, the slip body
                // is not added and printKOT keeps only what it already held.
                ipAddress = matchDeletedBy(cursor.getInt(41));
                if(ipAddress!=null){
                    printKOT +="\nKOTNo : "+cursor.getInt(4);
                    buildKotString();
                    String itemDesc = cursor.getString(30);
                    // The description is cut to 30 characters and passed to
                    // SecondFragment.padRight with width 32 before the quantity is appended, so a
                    // 35-character name loses its last 5 characters.
                    if(itemDesc.length()>30){
                        itemDesc = itemDesc.substring(0,30);
                    }
                    itemDesc = SecondFragment.padRight(itemDesc,32);
                    // Index 51 is qtyprev, the quantity from before the void.
                    printKOT+="\n"+itemDesc+cursor.getInt(51);
                    if(cursor.getString(2)!=null&&cursor.getString(2).length()>0){
                        printKOT+="\n("+cursor.getString(2)+")";
                    }
                    printKOT+="\n\n\nREASON : "+reasonEditText.getText().toString();
                }
                // On success the slip is sent, and the activity finishes and restarts with the
                // same intent, which reloads both lists and starts a fresh printKOT.
                if(statement.executeInsert()>0){
                    Toast.makeText(VoidKOTActivity.this,
                            "ITEM VOID SUCCESSFULL ", Toast.LENGTH_SHORT).show();
                    printAllKot();
                    finish();
                    startActivity(getIntent());

                }else {
                    Toast.makeText(VoidKOTActivity.this,
                            " not Updated", Toast.LENGTH_SHORT).show();

                }
                cursor.moveToNext();
            }
            cursor.close();
        }else {
            // Online, the same two updates run as prepared statements; if they fail, a Toast shows
            // the error code, but the KOTCANCEL copy below is still attempted.
            try {
                PreparedStatement ps = LoginActivity.getCon().prepareStatement("update KOT set qtyprev = ?, REASON = ? , tamount = ? , QTY = ?, AMOUNT = ? where KOTID = ?");
                ps.setString(1, pendingItems.get(selectedItemPosition).getQuantity());
                ps.setString(2, reasonEditText.getText().toString());
                ps.setDouble(3, 0.0);
                ps.setInt(4, 0);
                ps.setDouble(5, 0.0);
                ps.setInt(6, pendingItems.get(selectedItemPosition).getKotid());
                ps.executeUpdate();

                PreparedStatement ps1 = LoginActivity.getCon().prepareStatement("update KOTDISP_DETAIL set  QTY = ? where KOTID = ?");
                ps1.setInt(1, 0);
                ps1.setInt(2, pendingItems.get(selectedItemPosition).getKotid());
                ps1.executeUpdate();
            } catch (SQLException exception) {
                 Toast.makeText(VoidKOTActivity.this,
                        " " +exception.getErrorCode()+ " Item Not Voided", Toast.LENGTH_SHORT).show();

            }


            try {
                Statement statement = LoginActivity.getCon().createStatement();
                // As in the offline branch, the row is read after the zeroing update, so QTYPREV
                // holds the quantity that gets printed.
                ResultSet resultSet = statement.executeQuery(selectKOT);
                PreparedStatement ps = LoginActivity.getCon().prepareStatement("insert into KOTCANCEL(KOTID,REASON,modifier,AMTDIS,kotNO,BILLID,billno,BILLDT,FLOOR,TABLENO,WAITERNO,DISPER,DISAMT, TAXABLEAMT, NTAXABLEAMT,AMT,PACKCHRG,ROUNDOFF, TOTALAMT,TAXAMT,NETAMT,VOID,CREATEDON,CREATEDBY,LOCATION,LOCATIONID,TERMINALNO,SHORTNAME, ITEMID,ITEMCODE,ITEMDESC,QTY,RATE,TAXRATE,TAXID,ITAXAMT,AMOUNT,TAMOUNT,TAXABLE,Deleted,happyhour,deletedby,FOC,cardid,cardtype,cardno,cust1,cust2,aid,UPDATEDON, UPDATEDBY,qtyprev,kotcancelid)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                if (resultSet.next()) {
                    ps.setInt(1, resultSet.getInt("KOTID"));
                    ps.setString(2, reasonEditText.getText().toString());
                    ps.setString(3, resultSet.getString("modifier"));
                    ps.setDouble(4, resultSet.getDouble("AMTDIS"));
                    // RECNO goes into the kotNO column, matching the offline binding.
                    ps.setDouble(5, resultSet.getDouble("RECNO"));
                    ps.setInt(6, resultSet.getInt("BILLID"));
                    ps.setString(7, resultSet.getString("BILLNO"));
                    ps.setString(8, resultSet.getString("BILLDT"));
                    ps.setString(9, resultSet.getString("FLOOR"));
                    tableno = resultSet.getString("TABLENO");
                    ps.setString(10, resultSet.getString("TABLENO"));
                    ps.setString(11, resultSet.getString("WAITERNO"));
                    ps.setDouble(12, resultSet.getDouble("DISPER"));
                    ps.setDouble(13, resultSet.getDouble("DISAMT"));
                    ps.setDouble(14, resultSet.getDouble("TAXABLEAMT"));
                    ps.setDouble(15, resultSet.getDouble("NTAXABLEAMT"));
                    ps.setDouble(16, resultSet.getDouble("AMT"));
                    ps.setDouble(17, resultSet.getDouble("PACKCHRG"));
                    ps.setDouble(18, resultSet.getDouble("ROUNDOFF"));
                    ps.setDouble(19, resultSet.getDouble("TOTALAMT"));
                    ps.setDouble(20, resultSet.getDouble("TAXAMT"));
                    ps.setDouble(21, resultSet.getDouble("NETAMT"));
                    ps.setString(22, resultSet.getString("VOID"));
                    ps.setString(23, resultSet.getString("CREATEDON"));
                    ps.setInt(24, resultSet.getInt("CREATEDBY"));
                    ps.setString(25, resultSet.getString("LOCATION"));
                    ps.setInt(26, resultSet.getInt("LOCATIONID"));
                    ps.setString(27, resultSet.getString("TERMINALNO"));
                    ps.setString(28, resultSet.getString("SHORTNAME"));
                    ps.setDouble(29, resultSet.getDouble("ITEMID"));
                    ps.setString(30, resultSet.getString("ITEMCODE"));
                    ps.setString(31, resultSet.getString("ITEMDESC"));
                    ps.setDouble(32, resultSet.getDouble("QTY"));
                    ps.setDouble(33, resultSet.getDouble("RATE"));
                    ps.setDouble(34, resultSet.getDouble("TAXRATE"));
                    ps.setInt(35, resultSet.getInt("TAXID"));
                    ps.setDouble(36, resultSet.getDouble("ITAXAMT"));
                    ps.setDouble(37, resultSet.getDouble("AMOUNT"));
                    ps.setDouble(38, resultSet.getDouble("TAMOUNT"));
                    ps.setString(39, resultSet.getString("TAXABLE"));
                    ps.setInt(40, resultSet.getInt("DELETED"));
                    ps.setString(41, resultSet.getString("HAPPYHOUR"));
                    ps.setInt(42, resultSet.getInt("DELETEDBY"));
                    ps.setString(43, resultSet.getString("FOC"));
                    ps.setInt(44, resultSet.getInt("CARDID"));
                    ps.setString(45, resultSet.getString("CARDTYPE"));
                    ps.setString(46, resultSet.getString("CARDNO"));
                    ps.setString(47, resultSet.getString("CUST1"));
                    ps.setString(48, resultSet.getString("CUST2"));
                    ps.setInt(49, resultSet.getInt("AID"));
                    // Online, UPDATEDON is copied from the row rather than set to the current
                    // time.
                    ps.setString(50, resultSet.getString("UPDATEDON"));
                    ps.setInt(51, resultSet.getInt("UPDATEDBY"));
                    ps.setDouble(52, resultSet.getDouble("QTYPREV"));
                    ps.setInt(53, getMaxKOTCancelId() + 1);

                    // The printer is chosen from the row's DELETEDBY the same way as offline;
                    // tableno has already been set for buildKotString.
                    ipAddress = matchDeletedBy(resultSet.getInt("DELETEDBY"));
                    if(ipAddress!=null){
                        printKOT +="KOTNo : "+resultSet.getInt("RECNO");
                        buildKotString();
                        String itemDesc = resultSet.getString("ITEMDESC");
                        if(itemDesc.length()>30){
                            itemDesc = itemDesc.substring(0,30);
                        }
                        itemDesc = SecondFragment.padRight(itemDesc,32);
                        printKOT+="\n"+itemDesc+resultSet.getInt("QTYPREV");
                        if(resultSet.getString("modifier")!=null&&resultSet.getString("modifier").length()>0){
                            printKOT+="\n("+resultSet.getString("modifier")+")";
                        }
                        printKOT+="\n\nREASON : "+reasonEditText.getText().toString();
                    }

                    // Same success path as offline: print, then restart the activity to reload.
                    if (ps.executeUpdate()>0){
                        Toast.makeText(VoidKOTActivity.this, "ITEM VOID SUCCESSFULL ", Toast.LENGTH_SHORT).show();
                        printAllKot();
                        finish();
                        startActivity(getIntent());
                    }else {
                        Toast.makeText(VoidKOTActivity.this, " not Updated", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (SQLException exception) {
                Toast.makeText(VoidKOTActivity.this,
                        " " +exception.getErrorCode()+ " Item Not Voided", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the highest KOTCANCELID, or 0 when the online query fails; MAX over an empty table
     * is NULL, which JDBC getInt reports as 0, so the first id becomes 1.
     */
    public  int getMaxKOTCancelId() {
        int maxId = 0;
        if(LoginActivity.WithoutInternet){
            Cursor cursor = DatabaseAccess.database.rawQuery("select MAX(KOTCANCELID) from KOTCANCEL", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                maxId = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }else {
            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery("select MAX(KOTCANCELID) from KOTCANCEL");
                // MAX always yields exactly one row, so a single next() is enough.
                if (rs.next())
                    maxId = rs.getInt(1);
            } catch (SQLException e) {
            }
        }

        return maxId;
    }

    /**
     * Hands the printer address and the whole printKOT text to a new WifiPrinterConnection through
     * execute; ipAddress is whatever matchDeletedBy last returned.
     */
    public void printAllKot(){
        WifiPrinterConnection wifiPrinterConnection = new WifiPrinterConnection(VoidKOTActivity.this);
        wifiPrinterConnection.execute(ipAddress, printKOT);
    }

    /**
     * Finds the PGROUPDET rows whose deletedby equals the given value and returns the address for
     * the first row whose PGID is also in pgid. The address comes from the parallel ip list, so
     * getIp must have run first. Returns null when no row matches or, online, when the query
     * fails.
     */
    private String matchDeletedBy(int deletedBy){
        String query = "select DELETEDBY,PGID from PGROUPDET where deletedby ="+deletedBy;
        if(LoginActivity.WithoutInternet){
            Cursor c = DatabaseAccess.database.rawQuery(query, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Integer id = c.getInt(1);
                // indexOf finds the first occurrence, so if PNAME lists a PGID twice, the earlier
                // address wins.
                if( pgid.contains(id))
                    return ip.get(pgid.indexOf(id));
                else {
                    c.moveToNext();
                    continue;
                }
            }
        }else{
            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery(query);
                while (rs.next()) {
                    Integer id = rs.getInt("pgid");
                    if( pgid.contains(id))
                        return ip.get(pgid.indexOf(id));
                }
            }catch (SQLException e){
                Toast.makeText(VoidKOTActivity.this,"Error : "+e, Toast.LENGTH_SHORT).show();
            }
        }

        return null ;
    }

    /**
     * Fills the parallel pgid and ip lists from PNAME rows with KOT = 1 in query order, so index i
     * in both lists comes from the same row; both lists start empty on each call.
     */
    public void getIp(){
        pgid = new LinkedList<>();
        ip = new LinkedList<>();
        if(LoginActivity.WithoutInternet){
            Cursor cursor = DatabaseAccess.database.rawQuery("select IPADDRESS,PGID from PNAME where KOT = 1", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                pgid.add(cursor.getInt(1));
                ip.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }else if (LoginActivity.getCon() != null) {
            try {
                Statement st = LoginActivity.getCon().createStatement();
                ResultSet rs = st.executeQuery("select IPADDRESS,PGID from PNAME where KOT = 1");
                while (rs.next()) {
                    pgid.add(rs.getInt("PGID"));
                    ip.add(rs.getString("IPADDRESS"));
                }
            } catch (SQLException e) {
                Toast.makeText(VoidKOTActivity.this,"Error : "+e, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Copies the chosen reason into the edit text, which onClick reads for REASON; position 0, the
     * prompt, leaves any typed text unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String text = parent.getItemAtPosition(position).toString();
        if(position>0)
        {
            reasonEditText.setText(text);
        }
    }

    /**
     * Clears the reason when the spinner loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        reasonEditText.setText("");

    }
}
