/*
 * Edits one printer row in the PNAME table, or creates a new one, through a form with text fields,
 * three spinners, two print switches and up to eleven group switches. onCreate binds the views and
 * loads the pgroup rows into the group switches and the name-to-id map. It then fills the spinners
 * and copies the row named by the printer_name extra into the form. Every database step branches
 * on LoginActivity.WithoutInternet: true uses the local SQLite DatabaseAccess.database, false uses
 * the JDBC connection from LoginActivity.getCon(). The group switch listener sets printerGroupName
 * and printerGroupId, which savePrinter later writes, so getPrinterGroup must run before any
 * switch is checked.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PrinterInsert extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    Spinner printerModelS, interfaceS, paperWidthS;
    List<String> printerGroup;
    EditText printerNameET, ipAddressET;
    List<String> printerModelCategories, interfaceCategories, paperWidthCategories;
    ArrayAdapter<String> dataAdapterPrinterModel, dataAdapterInterface, dataAdapterPaperWidth;
    /**
     * Name of the row being edited, taken from the intent extra; null means the screen inserts a
     * new printer. It is the key in every WHERE clause, so a rename typed into the name field
     * updates the row found under this old name.
     */
    String printerName;
    /**
     * Group switches in layout order. Index i pairs with printerGroup.get(i), and fillDetails
     * relies on that when it checks the switch at the index of the stored group name.
     */
    List<Switch> groupSwitches = new LinkedList<>();
    Button printerTest, savePrinterButton, deletebutton;
    Switch printBillS, printOrderS;
    /**
     * Set only by the group switch listener; they stay null and 0 until some group switch is
     * checked.
     */
    String printerGroupName;
    int printerGroupId;
    /**
     * Group name to pgid, rebuilt by getPrinterGroup. Only switches whose text came from pgroup
     * have an entry here, and the listener unboxes the value into an int.
     */
    Map<String, Integer> groupNameToIdMap = new HashMap<>();
    /**
     * Group ids in query order, parallel to printerGroup.
     */
    List<Integer> pgid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_insert);
        // printTest opens its socket on the UI thread, so network access is permitted there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so the launching intent must carry a bundle.
        // PrinterList always adds one, putting null under printer_name for a new printer.
        printerName = bundle.getString("printer_name");

        printerModelS = findViewById(R.id.spinPrinterModel);
        interfaceS = findViewById(R.id.spinInterface);
        paperWidthS = findViewById(R.id.spinPaperWidth);
        printerNameET = findViewById(R.id.getPrinterName);
        // Letters typed into the name field are upper-cased as they are entered.
        printerNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        ipAddressET = findViewById(R.id.getIPaddress);
        printerTest = findViewById(R.id.printTest);
        savePrinterButton = findViewById(R.id.save_printer);
        deletebutton = findViewById(R.id.deletePrinter);
        printBillS = findViewById(R.id.switchPrintRecptBill);
        printOrderS = findViewById(R.id.switchPrintOrders);

        groupSwitches.add(findViewById(R.id.printer_group1));
        groupSwitches.add(findViewById(R.id.printer_group2));
        groupSwitches.add(findViewById(R.id.printer_group3));
        groupSwitches.add(findViewById(R.id.printer_group4));
        groupSwitches.add(findViewById(R.id.printer_group5));
        groupSwitches.add(findViewById(R.id.printer_group6));
        groupSwitches.add(findViewById(R.id.printer_group7));
        groupSwitches.add(findViewById(R.id.printer_group8));
        groupSwitches.add(findViewById(R.id.printer_group9));
        groupSwitches.add(findViewById(R.id.printer_group10));
        groupSwitches.add(findViewById(R.id.printer_group11));

        for (int i = 0; i < groupSwitches.size(); i++) {
            // A final copy of i, so each anonymous listener keeps its own switch's index.
            final int groupIndex = i;
            groupSwitches.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Makes the switches act like a radio group: checking one unchecks all others
                    // and records that group's name and id. Each setChecked(false) call re-enters
                    // this listener with isChecked false, so that call does nothing more.
                    if (compoundButton.isChecked()) {
                        for (int j = 0; j < groupSwitches.size(); j++) {
                            if (groupIndex == j) {
                                groupSwitches.get(j).setChecked(true);
                                printerGroupName = groupSwitches.get(j).getText().toString();
                                // Example: if pgroup returned ("BAR", 3) as its third row,
                                // checking the third switch sets printerGroupName to BAR and
                                // printerGroupId to 3.
                                printerGroupId = groupNameToIdMap.get(printerGroupName);
                            } else {
                                groupSwitches.get(j).setChecked(false);
                            }
                        }
                    }
                }
            });
        }

        // Must run before fillDetails, which looks up the stored group name in printerGroup to
        // find the switch to check.
        getPrinterGroup();

        printerModelS.setOnItemSelectedListener(this);
        interfaceS.setOnItemSelectedListener(this);
        paperWidthS.setOnItemSelectedListener(this);
        printerTest.setOnClickListener(this);
        savePrinterButton.setOnClickListener(this);
        deletebutton.setOnClickListener(this);

        printerModelCategories = new ArrayList<>();
        interfaceCategories = new ArrayList<>();
        paperWidthCategories = new ArrayList<>();

        // Each spinner holds fixed choices. fillDetails selects stored values with getPosition,
        // which gives -1 for a value that is not in these lists.
        printerModelCategories.add("Other Model");
        interfaceCategories.add("Ethernet");
        paperWidthCategories.add("80 mm");
        paperWidthCategories.add("58 mm");

        dataAdapterPrinterModel = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, printerModelCategories);
        dataAdapterInterface = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, interfaceCategories);
        dataAdapterPaperWidth = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, paperWidthCategories);

        dataAdapterPrinterModel.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        dataAdapterInterface.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        dataAdapterPaperWidth.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);

        printerModelS.setAdapter(dataAdapterPrinterModel);
        interfaceS.setAdapter(dataAdapterInterface);
        paperWidthS.setAdapter(dataAdapterPaperWidth);

        // Runs after the adapters are attached, so getPosition can find the stored values.
        fillDetails(printerName);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected value is not kept; savePrinter reads each spinner's current selection
        // itself.
        parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View view) {
        // Save and delete both close the screen once their call returns. PrinterList rebuilds
        // itself on restart, so its list shows the change.
        switch (view.getId()) {
            case R.id.printTest:
                printTest(ipAddressET.getText().toString());
                break;
            case R.id.save_printer:
                savePrinter(printerName);
                finish();
                break;
            case R.id.deletePrinter:
                deletePrinter();
                finish();
                break;
        }
    }

    /**
     * Opens a TCP connection to port 9100 at the given address and sends a text line. It then
     * sends three line feeds, ESC @ and GS V 1, and closes the connection. The Socket constructor
     * blocks until it connects or fails, and any connect or write failure shows the same Invalid
     * IP Address toast.
     */
    public void printTest(String ipAddress) {
        Socket socket = null;
        try {
            socket = new Socket(ipAddress, 9100);
            if (!socket.isConnected()) {
                Toast.makeText(this, "Invalid IP Address", Toast.LENGTH_SHORT).show();
            }
            PrintWriter writer = new PrintWriter(socket.getOutputStream());
            writer.println("HI,test from Android Device");
            // ESC @ initialises the printer, GS V 1 cuts the paper
            String resetPrinter = "" + (char) 27 + "@";
            char GS = 29;
            char cut = 1;
            String cutPaper = "" + GS + 'V' + cut;
            writer.println("\n\n\n" + resetPrinter + cutPaper);
            // Closing the writer flushes the buffered bytes to the socket. The finally block
            // closes the socket on both the success and failure paths.
            writer.close();
        } catch (UnknownHostException e) {
            Toast.makeText(this, "Invalid IP Address", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "Invalid IP Address", Toast.LENGTH_SHORT).show();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the rows whose PNAME equals the name the screen was opened with, not the text
     * currently in the name field.
     */
    public void deletePrinter() {
        if (LoginActivity.WithoutInternet) {
            DatabaseAccess.database.delete("PNAME", "PNAME = ?", new String[]{printerName});
        } else {
            try {
                PreparedStatement prn = LoginActivity.getCon().prepareStatement("delete from PNAME where PNAME = ?");
                prn.setString(1, printerName);
                prn.executeUpdate();
            } catch (SQLException e) {
                Toast.makeText(PrinterInsert.this, "Printer Not Added ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A non-null printerName updates the row stored under that old name; null inserts a new row.
     * Both branches write the selected group's id and name from the switch listener's fields.
     */
    public void savePrinter(String printerName) {
        String pname = printerNameET.getText().toString();
        String ipAddress = ipAddressET.getText().toString();
        String pmodel = printerModelS.getSelectedItem().toString();
        String interface1 = interfaceS.getSelectedItem().toString();
        String paper = paperWidthS.getSelectedItem().toString();
        int bill, kot;
        // The switches map to 1 or 0 in BILL and KOT, which matches fillDetails: it turns a switch
        // on only when the stored value is exactly 1.
        bill = printBillS.isChecked() ? 1 : 0;
        kot = printOrderS.isChecked() ? 1 : 0;
        if (printerName != null) {
            if (LoginActivity.WithoutInternet) {
                ContentValues cv = new ContentValues();
                cv.put("PGID", printerGroupId);
                cv.put("PGNAME", printerGroupName);
                cv.put("PNAME", pname);
                cv.put("PMODEL", pmodel);
                cv.put("INTERFACE", interface1);
                cv.put("IPADDRESS", ipAddress);
                cv.put("PAPER", paper);
                cv.put("BILL", bill);
                cv.put("KOT", kot);
                // update returns the number of rows changed, so 0 means no row had the old name
                // and the screen stays open here.
                long fini = DatabaseAccess.database.update("PNAME", cv, "PNAME = ?", new String[]{printerName});
                if (fini > 0) {
                    finish();
                }
            } else {
                try {
                    PreparedStatement prn = LoginActivity.getCon().prepareStatement("update PNAME set PGID = ?, PNAME = ? , PGNAME = ? , PMODEL = ?, INTERFACE = ?, IPADDRESS = ?, PAPER = ?, BILL = ?, KOT = ? where PNAME = ?");
                    prn.setInt(1, printerGroupId);
                    prn.setString(3, printerGroupName);
                    prn.setString(2, pname);
                    prn.setString(4, pmodel);
                    prn.setString(5, interface1);
                    prn.setString(6, ipAddress);
                    prn.setString(7, paper);
                    prn.setInt(8, bill);
                    prn.setInt(9, kot);
                    prn.setString(10, printerName);
                    int up = prn.executeUpdate();
                    if (up > 0) {
                        finish();
                    }
                } catch (SQLException e) {
                    Toast.makeText(PrinterInsert.this, " " + e.getErrorCode() + " : Printer Not Added ", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // The new PID is one more than the largest PID, read from the local SQLite table, and
            // online from the server's table just before the insert. On an empty table max returns
            // NULL, which getInt reads as 0, so the first printer gets PID 1. With PIDs 1, 2 and 5
            // the new one is 6.
            String s = "select max(Pid) from pname";
            Cursor maxPidCursor = DatabaseAccess.database.rawQuery(s, null);
            int newPid = 0;
            if (maxPidCursor.moveToNext()) {
                newPid = maxPidCursor.getInt(0);
            }
            newPid += 1;
            if (LoginActivity.WithoutInternet) {
                // Parameters are bound out of order but by index, so position 2 is PNAME and 3 is
                // PGNAME, as in the column list. bindString rejects null, so PGNAME is left
                // unbound (NULL) for a printer saved with no group checked.
                SQLiteStatement prn = DatabaseAccess.database.compileStatement("insert into PNAME(PGID,PNAME,PGNAME,PMODEL,INTERFACE,IPADDRESS,PAPER,BILL,KOT,PID)values(?,?,?,?,?,?,?,?,?,?)");
                prn.bindLong(1, printerGroupId);
                if (printerGroupName != null) prn.bindString(3, printerGroupName);
                prn.bindString(2, pname);
                prn.bindString(4, pmodel);
                prn.bindString(5, interface1);
                prn.bindString(6, ipAddress);
                prn.bindString(7, paper);
                prn.bindLong(8, bill);
                prn.bindLong(9, kot);
                prn.bindLong(10, newPid);
                // executeInsert returns the new row id, or -1 when the insert fails.
                long i = prn.executeInsert();
                if (i > 0) {
                    Toast.makeText(PrinterInsert.this, "Updated ", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PrinterInsert.this, " not Updated", Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    ResultSet serverMaxPid = LoginActivity.getCon().createStatement().executeQuery(s);
                    if (serverMaxPid.next()) {
                        newPid = serverMaxPid.getInt(1) + 1;
                    }
                    serverMaxPid.getStatement().close();
                    PreparedStatement prn = LoginActivity.getCon().prepareStatement("insert into PNAME(PGID,PNAME,PGNAME,PMODEL,INTERFACE,IPADDRESS,PAPER,BILL,KOT,PID)values(?,?,?,?,?,?,?,?,?,?)");
                    prn.setInt(1, printerGroupId);
                    prn.setString(3, printerGroupName);
                    prn.setString(2, pname);
                    prn.setString(4, pmodel);
                    prn.setString(5, interface1);
                    prn.setString(6, ipAddress);
                    prn.setString(7, paper);
                    prn.setInt(8, bill);
                    prn.setInt(9, kot);
                    prn.setInt(10, newPid);
                    int i = prn.executeUpdate();
                    if (i > 0) {
                        Toast.makeText(PrinterInsert.this, "Updated ", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PrinterInsert.this, " not Updated", Toast.LENGTH_SHORT).show();
                    }
                } catch (SQLException e) {
                    Toast.makeText(PrinterInsert.this, " " + e.getErrorCode() + " : Printer Not Added ", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Loads the row named printerName and copies it into the form. With a null name or no matching
     * row, the form keeps its defaults. The local branch reads columns by index in select order (2
     * PGNAME, 3 PMODEL, 4 INTERFACE, 5 IPADDRESS, 6 PAPER, 7 BILL, 8 KOT); the JDBC branch reads
     * them by name.
     */
    public void fillDetails(String printerName) {
        if (printerName != null) {
            if (LoginActivity.WithoutInternet) {
                String sql = "select PGID,PNAME,PGNAME,PMODEL,INTERFACE,IPADDRESS,PAPER,BILL,KOT from PNAME where PNAME = ?";
                Cursor cursor = DatabaseAccess.database.rawQuery(sql, new String[]{printerName});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // The name field is filled from the argument, which the WHERE clause makes
                    // equal to the stored PNAME.
                    printerNameET.setText(printerName);
                    ipAddressET.setText(cursor.getString(5));
                    int pos = dataAdapterPrinterModel.getPosition(cursor.getString(3));
                    printerModelS.setSelection(pos);
                    pos = dataAdapterInterface.getPosition(cursor.getString(4));
                    interfaceS.setSelection(pos);
                    pos = dataAdapterPaperWidth.getPosition(cursor.getString(6));
                    paperWidthS.setSelection(pos);
                    if (cursor.getInt(8) == 1) {
                        printOrderS.setChecked(true);
                    }
                    if (cursor.getInt(7) == 1) {
                        printBillS.setChecked(true);
                    }
                    // The stored group name's index in printerGroup identifies the switch to
                    // check. Checking it fires the listener, which sets printerGroupName and
                    // printerGroupId so a later save keeps the group.
                    if (printerGroup.contains(cursor.getString(2))) {
                        int groupPosition = printerGroup.indexOf(cursor.getString(2));
                        groupSwitches.get(groupPosition).setChecked(true);
                    }
                    cursor.moveToNext();
                }
            } else {
                try {
                    PreparedStatement prn = LoginActivity.getCon().prepareStatement("select PGID,PNAME,PGNAME,PMODEL,INTERFACE,IPADDRESS,PAPER,BILL,KOT from PNAME where PNAME = ?");
                    prn.setString(1, printerName);
                    ResultSet rs = prn.executeQuery();
                    if (rs.next()) {
                        printerNameET.setText(printerName);
                        ipAddressET.setText(rs.getString("IPADDRESS"));
                        int pos = dataAdapterPrinterModel.getPosition(rs.getString("PMODEL"));
                        printerModelS.setSelection(pos);
                        pos = dataAdapterInterface.getPosition(rs.getString("INTERFACE"));
                        interfaceS.setSelection(pos);
                        pos = dataAdapterPaperWidth.getPosition(rs.getString("PAPER"));
                        paperWidthS.setSelection(pos);
                        if (rs.getInt("KOT") == 1) {
                            printOrderS.setChecked(true);
                        }
                        if (rs.getInt("BILL") == 1) {
                            printBillS.setChecked(true);
                        }
                        if (printerGroup.contains(rs.getString("PGNAME"))) {
                            int groupPosition = printerGroup.indexOf(rs.getString("PGNAME"));
                            groupSwitches.get(groupPosition).setChecked(true);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds printerGroup, pgid and the name-to-id map from pgroup, and labels and shows one
     * switch per row in query order. pgroup may hold at most eleven rows, since groupSwitches has
     * eleven entries and row i uses groupSwitches.get(i).
     */
    public void getPrinterGroup() {
        printerGroup = new LinkedList<>();
        groupNameToIdMap = new HashMap<>();
        pgid = new LinkedList<>();
        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery("select pgname ,pgid from pgroup", null);
            cursor.moveToFirst();
            int i = 0;
            while (!cursor.isAfterLast()) {
                printerGroup.add(cursor.getString(0));
                groupSwitches.get(i).setText(printerGroup.get(i));
                groupSwitches.get(i).setVisibility(View.VISIBLE);
                pgid.add(cursor.getInt(1));
                // If two groups share a name, both get switches, but the map keeps the id of the
                // later row.
                groupNameToIdMap.put(cursor.getString(0),cursor.getInt(1));
                cursor.moveToNext();
                i++;
            }
        } else {
            try {
                PreparedStatement prn = LoginActivity.getCon().prepareStatement("select pgname ,pgid from pgroup");
                ResultSet res = prn.executeQuery();
                int i = 0;
                while (res.next()) {
                    printerGroup.add(res.getString("pgname"));
                    groupSwitches.get(i).setText(printerGroup.get(i));
                    groupSwitches.get(i).setVisibility(View.VISIBLE);
                    pgid.add(res.getInt("pgid"));
                    groupNameToIdMap.put(res.getString("pgname"), res.getInt("pgid"));
                    i++;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
