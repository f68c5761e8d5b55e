/*
 * Records the current order as a no-charge bill: after a password check it writes one header row
 * to S_BILLC and one row per item to S_BILLDETAILC, builds a fixed-width receipt, sends it to a
 * network printer and returns to MainActivity2. onCreate prunes the shared
 * MainActivity2.orderedItem list and stamps the date strings. onClick then runs payment, header2,
 * insertBillDetails per item, footer2 and updateRECId in that order, because later steps read
 * Billid, RecId, location and totamt that payment sets. ID and location lookups read local SQLite
 * when LoginActivity.WithoutInternet is set and the JDBC server otherwise, while the row inserts
 * always go to DatabaseAccess.database.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Model.Item;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ComplimentaryBill extends AppCompatActivity implements View.OnClickListener {

	int locationid;
	int RecId, BillDetId, Billid;
	String location, shortname, ip;
	/**
	 * Set once in onCreate from one Date: billdate as MM/dd/yyyy, createdon with seconds and
	 * AM/PM, time as hh:mm a.
	 */
	String billdate, time, createdon;
	/**
	 * Receipt text; onClick seeds it from RefundActivity.getBillHeader and each step appends to
	 * it.
	 */
	String printBill;
	EditText remarksEditText, passwordEditText;
	Button submitButton, cancelButton;
	/**
	 * Bill totals start at zero and payment adds into them; footer2 reads totamt afterwards, so
	 * payment must run first.
	 */
	double disperf = 0, disamtf = 0, taxable = 0, ntaxable = 0, totamt = 0, taxamt = 0, amt=0, roundoff = 0;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_layout);

		findViewById(R.id.bill).setVisibility(View.INVISIBLE);

		//////***** Delete Quantity with 0 ********////////

		for (int a = 0; a < MainActivity2.orderedItem.size(); a++) {
			if ((MainActivity2.orderedItem.get(a).getQuantity()).equals("0")) {
				MainActivity2.orderedItem.remove(a);
				a--;
			}
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.bill).setVisibility(View.GONE);

		//////***** Delete Duplicates ********////////

		Set<Item> set = new HashSet<>();
		set.addAll(MainActivity2.orderedItem);
		MainActivity2.orderedItem.clear();
		MainActivity2.orderedItem.addAll(set);

		// Order follows CustomComparator, i.e. the text of each item's getDeletedBy value.
		Collections.sort(MainActivity2.orderedItem, new CustomComparator());

		getIntent().getExtras();

		remarksEditText = findViewById(R.id.remark);
		passwordEditText = findViewById(R.id.password_edittext);
		submitButton = findViewById(R.id.void_button);
		cancelButton = findViewById(R.id.cancel);
		// The refund layout is reused; its void button becomes this screen's submit button.
		submitButton.setText("No Charge Bill");
		ip = PaymentActivity.getIp();

		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		sdf.setLenient(false);
		SimpleDateFormat sdfs = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
		sdfs.setLenient(false);
		SimpleDateFormat sdft = new SimpleDateFormat("hh:mm a");
		sdft.setLenient(false);
		Date now = new Date();
		billdate = sdf.format(now);
		createdon = sdfs.format(now);
		time = sdft.format(now);
	}

	/**
	 * Reserves the bill and receipt numbers, sums the items and inserts the header row, returning
	 * the row ID from executeInsert (-1 if the insert fails).
	 */
	private long payment(String guest, String waiter) {

		Billid = selectBillID();
		RecId = selectRecId();

		// selectRecId returns -1 after resetting a counter dated another day to 0; the second call
		// then reads 0 and yields 1.
		if (RecId == -1) RecId = selectRecId();

		String remark = remarksEditText.getText().toString();

		// Fills location, locationid and shortname, which both the header and detail inserts bind.
		getLocation();

		for (int i = 0; i < MainActivity2.orderedItem.size(); i++) {

			Float amt = Float.parseFloat(MainActivity2.orderedItem.get(i).getAmount());
			float taxRate = MainActivity2.orderedItem.get(i).getTaxrate();
			// Tax per item, e.g. amount 250 at rate 5 adds 12.5; it is stored as TAXAMT but not
			// added to totamt.
			taxamt = taxamt + (amt * taxRate / 100);

			// Tax id 3 counts as non-taxable; every other id goes to the taxable sum.
			if (MainActivity2.orderedItem.get(i).getTaxid() == 3)
				ntaxable = ntaxable + amt;
			else
				taxable = taxable + amt;
		}
		totamt = ntaxable + taxable;
		amt = PaymentActivity.round(totamt, 2);
		// E.g. totamt 1234.56 gives amt 1234.56, Math.round 1235 and roundoff 0.44; 1234.40 gives
		// -0.40.
		roundoff = Math.round(amt) - amt;

		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
		timeFormat.setLenient(false);
		Date now = new Date();
		// This local time shadows the field and is stored as UPDATEDON.
		String time = timeFormat.format(now);

		SQLiteStatement insertStmt = DatabaseAccess.database.compileStatement


				("Insert into S_BILLC (BILLID,BILLNO,FLOOR,TABLENO,WAITERNO,DISPERF,DISAMTF,DISPERB,DISAMTB,DISAMT," +
						"RECNO,BILLDT,PACKCHRG,CARDID,AID,SETTLE,CHK,CARD,LOCATION,LOCATIONID,SHORTNAME,TERMINALNO," +
						"CREATEDBY,CREATEDON,UPDATEDON,UPDATEDBY,DELETEDON,DELETEDBY,DELETED,VOID,CARDTYPE,CARDNO,REASON," +
						"CHQNO,BALAMT,TAXABLEAMT,NTAXABLEAMT,TOTALAMT,TAXAMT,AMT,NETAMT,ROUNDOFF,CASHAMT)" +
						"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		insertStmt.bindLong(1, Billid);
		// Bill number is the ID prefixed with C, e.g. 57 becomes "C57".
		insertStmt.bindString(2, "C"+Billid);
		insertStmt.bindString(3, "GF");
		String tblno = "0";
		insertStmt.bindString(4, tblno);
		insertStmt.bindLong(5, 0);
		insertStmt.bindDouble(6, 0);
		insertStmt.bindDouble(7, 0);
		insertStmt.bindDouble(8, 0);
		insertStmt.bindDouble(9, 0);
		insertStmt.bindDouble(10, 0);
		insertStmt.bindLong(11, RecId);
		insertStmt.bindString(12, billdate);
		insertStmt.bindDouble(13, 0);
		insertStmt.bindLong(14, 0);
		insertStmt.bindLong(15, 0);
		insertStmt.bindString(16, "N");
		insertStmt.bindString(17, "Y");
		insertStmt.bindString(18, "N");
		String androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		insertStmt.bindString(19, location);
		insertStmt.bindLong(20, locationid);
		insertStmt.bindString(21, shortname);
		insertStmt.bindString(22, androidId);
		insertStmt.bindLong(23, LoginActivity.loginid);
		insertStmt.bindString(24, createdon);
		insertStmt.bindString(25, time);
		insertStmt.bindLong(26, 0);
		// Each value goes to its numbered placeholder, so binding 28 before 27 does not change the
		// row.
		insertStmt.bindLong(28,  LoginActivity.loginid);
		insertStmt.bindString(27, "");
		insertStmt.bindLong(29, 0);
		insertStmt.bindString(30, "N");
		insertStmt.bindString(31, "");
		insertStmt.bindString(32, "");
		insertStmt.bindString(33, remark);
		insertStmt.bindLong(34, 0);
		insertStmt.bindLong(35, 0);
		insertStmt.bindDouble(36, taxable);
		insertStmt.bindDouble(37, ntaxable);
		insertStmt.bindDouble(38, totamt);
		insertStmt.bindDouble(39, PaymentActivity.round(taxamt,2));
		// AMT keeps two decimals while NETAMT and CASHAMT get the whole-number total, e.g. 1234.56
		// stores 1235 in both.
		insertStmt.bindDouble(40, amt);
		insertStmt.bindLong(41, Math.round(amt));
		insertStmt.bindDouble(42, PaymentActivity.round(roundoff, 2));
		insertStmt.bindDouble(43, Math.round(amt));

		long rowInserted = insertStmt.executeInsert();

		return rowInserted;
	}

	/**
	 * Inserts the detail row for one list position and, only if the insert succeeds, shows a toast
	 * and appends a receipt line. Billid and location must already be set by payment.
	 */
	public long insertBillDetails(int position) {

		// A new ID is looked up before every insert, so calls run one after another and each sees
		// the previous row when reading locally.
		BillDetId = selectBillDETID();

		float amount = Float.parseFloat(MainActivity2.orderedItem.get(position).getAmount());
		int qty = Integer.parseInt(MainActivity2.orderedItem.get(position).getQuantity());
		float tax = MainActivity2.orderedItem.get(position).getTaxrate();
		float rate = Float.parseFloat(MainActivity2.orderedItem.get(position).getRate());
		String desc = MainActivity2.orderedItem.get(position).getName();
		// E.g. amount 200 at 18 percent gives 36.0; TAMOUNT below adds it back to make 236.0.
		double taxamt = PaymentActivity.round(amount* tax /100, 2);
		long noofrows = 0;

		SQLiteStatement insertStmt = DatabaseAccess.database.compileStatement
				("Insert into S_BILLDETAILC(BILLDETID,BILLID,ITEMID,ITEMCODE,ITEMDESC,TAXRATE,TAXID,TAXAMT,RATE,QTY,TAMOUNT,AMOUNT,TAXABLE,VOID,HAPPYHOUR,FOC,CHK,FLOOR,LOCATION,LOCATIONID,SHORTNAME,CREATEDBY,CREATEDON,AMTDIS) " +
						"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		insertStmt.bindLong(1, BillDetId);
		insertStmt.bindLong(2, Billid);
		insertStmt.bindLong(3, MainActivity2.orderedItem.get(position).getItemid());
		insertStmt.bindString(4, MainActivity2.orderedItem.get(position).getItemcode());
		insertStmt.bindString(5, desc);
		insertStmt.bindDouble(6,  MainActivity2.orderedItem.get(position).getTaxrate());
		insertStmt.bindLong(7,MainActivity2.orderedItem.get(position).getTaxid() );
		insertStmt.bindDouble(8,taxamt );
		insertStmt.bindDouble(9, rate);
		insertStmt.bindLong(10, qty);

		insertStmt.bindDouble(11, PaymentActivity.round((Float.parseFloat(MainActivity2.orderedItem.get(position).getAmount()) * tax / 100) + Float.parseFloat(MainActivity2.orderedItem.get(position).getAmount()), 2));
		insertStmt.bindDouble(12, Float.parseFloat(MainActivity2.orderedItem.get(position).getAmount()));
		// Mirrors payment: tax id 3 marks the line non-taxable.
		if (MainActivity2.orderedItem.get(position).getTaxid() == 3)
			insertStmt.bindString(13, "N");
		else
			insertStmt.bindString(13, "Y");

		insertStmt.bindString(14, "N");
		insertStmt.bindString(15, "N");
		insertStmt.bindString(16, "N");
		insertStmt.bindString(17, "Y");
		insertStmt.bindString(18, "GF");
		insertStmt.bindString(19, location);
		insertStmt.bindLong(20, locationid);
		insertStmt.bindString(21, shortname);
		insertStmt.bindLong(22, LoginActivity.loginid);
		insertStmt.bindString(23, createdon);
		insertStmt.bindDouble(24, amount);

		noofrows = insertStmt.executeInsert();

		if (noofrows > 0) {
			Toast.makeText(this, "Complimentary Saved ", Toast.LENGTH_SHORT).show();
			// The name is cut and padded twice; the second pass sets the printed width to the 20
			// columns passed to padRight.
			if (desc.length() > 30) {
				desc = desc.substring(0, 29);
			}
			desc = PaymentActivity.padRight(desc, 30);

			if (desc.length() > 20) {
				desc = desc.substring(0, 19);
			}
			desc = PaymentActivity.padRight(desc, 20);
			// Row widths add to 40: name 20, space, quantity centred in 3, space, rate in 7,
			// amount in 8, matching the 40-dash rules in header2.
			printBill = printBill
					+ desc + " "
					+ StringUtilsClass.center("" + qty, 3) + " "
					+ PaymentActivity.padLeft("" + rate, 7)
					+ PaymentActivity.padLeft("" + (MainActivity2.orderedItem.get(position).getAmount()), 8) + "\n";
		}
		return noofrows;
	}

	/**
	 * Next bill ID is the highest stored BILLID plus one, e.g. 41 gives 42; an empty table or an
	 * SQLException gives 1.
	 */
	public int selectBillID() {
		int max_BillID = 1;
		if (LoginActivity.WithoutInternet) {
			Cursor c = DatabaseAccess.database.rawQuery("select BILLID from S_BILLC order by billid desc", null);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				max_BillID = c.getInt(0);
				max_BillID = max_BillID + 1;
				c.moveToNext();
			}
		} else {
			java.sql.Connection conn = LoginActivity.getCon();   //Connection Established, Server Online
			String SQLQuery = "select BILLID from S_BILLC order by billid desc";
			PreparedStatement preparedStatement;
			try {
				preparedStatement = conn.prepareStatement(SQLQuery);
				ResultSet rs = preparedStatement.executeQuery();
				// Only the first row, the highest ID, is read before the break.
				while (rs.next()) {
					max_BillID = rs.getInt("BILLID");
					max_BillID = max_BillID + 1;
					break;
				}
			} catch (SQLException e) {
				return 1;
			}
		}
		return max_BillID;
	}

	/**
	 * Same scheme as selectBillID for detail rows: highest BILLDETID plus one, 1 when empty or on
	 * SQLException.
	 */
	public int selectBillDETID() {
		int max_BillDetID = 1;
		if (LoginActivity.WithoutInternet) {
			Cursor c = DatabaseAccess.database.rawQuery("select BILLDETID from S_BILLDETAILC order by BILLDETID desc", null);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				max_BillDetID = c.getInt(0);
				max_BillDetID = max_BillDetID + 1;
				c.moveToNext();
			}
		} else {
			java.sql.Connection conn = LoginActivity.getCon();   //Connection Established, Server Online
			String SQLQuery = "select BILLDETID from S_BILLDETAILC order by BILLDETID desc";
			PreparedStatement preparedStatement;
			try {
				preparedStatement = conn.prepareStatement(SQLQuery);
				ResultSet rs = preparedStatement.executeQuery();

				while (rs.next()) {
					max_BillDetID = rs.getInt("BILLDETID");
					max_BillDetID = max_BillDetID + 1;
					break;
				}
			} catch (SQLException e) {
				return 1;
			}
		}
		return max_BillDetID;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh_menu, menu);//Menu Resource, Menu
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Home closes the screen; the call still falls through to the superclass below.
		if (id == android.R.id.home) finish();

		// Refresh only clears the two input fields and refocuses the remark.
		if (id == R.id.refresh) {

			remarksEditText.setText("");
			passwordEditText.setText("");
			remarksEditText.requestFocus();
		}

		return super.onOptionsItemSelected(item);

	}

	/**
	 * Writes the receipt number and billdate to every S_RECNO row, since no row filter is given.
	 * The local branch ignores the update count, so it returns -1; the server branch returns the
	 * count, or -1 on SQLException.
	 */
	public int updateRECId(int recId) {
		int rowsUpdated = -1;
		if (LoginActivity.WithoutInternet) {
			ContentValues cv = new ContentValues();
			cv.put("RECID", recId);
			cv.put("RECDT", billdate);
			DatabaseAccess.database.update("S_RECNO", cv, null, null);
		} else {
			java.sql.Connection conn = LoginActivity.getCon();   //Connection Established, Server Online
			String SQLQuery = "update S_RECNO set RECID = ?, RECDT = ?";
			PreparedStatement preparedStatement;
			try {
				preparedStatement = conn.prepareStatement(SQLQuery);
				preparedStatement.setInt(1, recId);
				preparedStatement.setString(2, billdate);
				rowsUpdated = preparedStatement.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return rowsUpdated;
	}

	/**
	 * Next receipt number for today: stored RECID plus one when RECDT matches today's MM/dd/yyyy,
	 * e.g. 14 gives 15. A different date resets the stored value to 0 and returns -1, as does an
	 * empty table.
	 */
	public int selectRecId() {

		int recId = -1;
		DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		sdf.setLenient(false);
		String todaydate = sdf.format(new Date());
		if (LoginActivity.WithoutInternet) {
			// Locally RECDT is compared as stored text; the server branch reads it as a date and
			// formats it first.
			Cursor c = DatabaseAccess.database.rawQuery("select RECID, RECDT from S_RECNO", null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				recId = c.getInt(0);
				recId++;
				if (todaydate.equals(c.getString(1))) c.moveToNext();
				else {
					updateRECId(0);
					recId = -1;
				}
				break;
			}
		} else {
			java.sql.Connection conn = LoginActivity.getCon();   //Connection Established, Server Online
			String SQLQuery = "select RECID, RECDT from S_RECNO";
			PreparedStatement preparedStatement;
			try {
				preparedStatement = conn.prepareStatement(SQLQuery);
				ResultSet rs = preparedStatement.executeQuery();
				while (rs.next()) {
					recId = rs.getInt("RECID");
					recId++;
					Date recDT = rs.getDate("RECDT");
					String fdate = sdf.format(recDT);
					if (todaydate.equals(fdate)) {
						break;
					} else {
						updateRECId(0);
						recId = -1;
						break;
					}

				}
			} catch (SQLException e) {
				// The error is shown as a toast and the value recId holds at that point is
				// returned.
				Toast.makeText(ComplimentaryBill.this, "" + e, Toast.LENGTH_LONG).show();
			}
		}
		return recId;
	}

	/**
	 * Copies the first LOCATION row into the fields; with no rows they keep their previous values.
	 */
	public void getLocation() {

		if (LoginActivity.WithoutInternet) {
			Cursor cursor = DatabaseAccess.database.rawQuery("select LOCATION, LOCATIONID,SHORTNAME from LOCATION", null);
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				location = cursor.getString(0);
				locationid = cursor.getInt(1);
				shortname = cursor.getString(2);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			Statement stmt;
			ResultSet rs;
			String SQLQuery = "select LOCATION, LOCATIONID,SHORTNAME from LOCATION";
			try {
				java.sql.Connection con = LoginActivity.getCon();
				stmt = con.createStatement();
				rs = stmt.executeQuery(SQLQuery);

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
	 * Appends the bill line, e.g. billid 57 with cbill "C BILL   " gives "BillNo.: C57" and a tab,
	 * then cbill and today's date as dd/MM/yyyy. Next come the user name padded to 18 and
	 * onCreate's time, the table number when SecondFragment.tableno is set, and the column
	 * heading.
	 */
	public String header2(String printBill, int billid, int recId, String cbill) {

		printBill = printBill + "\nBillNo.: C"
				+ billid + "\t"
				+ cbill
				+ new SimpleDateFormat("dd/MM/yyyy").format(new Date())
				+ "\nUser : " + PaymentActivity.padRight(MainActivity2.credential[1], 18)
				+ time;

		if (SecondFragment.tableno != null)
			printBill = printBill + "\nTABLE NO. : " + SecondFragment.tableno;

		printBill = printBill
				+ "\n----------------------------------------\n"
				+ PaymentActivity.padRight("Description", 21)
				+ "Qty    Rate  Amount\n"
				+ "----------------------------------------\n";
		return printBill;
	}

	/**
	 * Adds the subtotal from totamt, which payment must have set, then the label and the typed
	 * remark, each centred in 38 columns.
	 */
	public String footer2(String printBill, String remarks) {

		printBill = printBill
				+ "----------------------------------------\n"
				+ "\t\t    "
				+ PaymentActivity.padRight("Subtotal", 9)
				+ " : "
				+ PaymentActivity.padLeft("" + PaymentActivity.round(totamt, 2), 8)
				+ "\n" + "----------------------------------------\n"
				+ StringUtilsClass.center(remarks, 38) + "\n";
		printBill = printBill + StringUtilsClass.center(remarksEditText.getText().toString(), 38) + "\n";
		return printBill;

	}

	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.cancel:
				finish();
				break;

			case R.id.void_button:

				String pwd = passwordEditText.getText().toString();

				// A wrong password clears the field and stops; nothing is written or printed.
				if (!pwd.equals(LoginActivity.compBill)) {
					Toast.makeText(ComplimentaryBill.this, "Invalid Password", Toast.LENGTH_SHORT).show();
					passwordEditText.setText("");
					passwordEditText.requestFocus();
					RefundActivity.hideSoftKeyboard(ComplimentaryBill.this, view);
					break;
				}

				{
					printBill = RefundActivity.getBillHeader("");
					// Must precede header2 and the detail inserts, which use the Billid, RecId and
					// location it sets.
					payment(null, null);
					printBill = header2(printBill, Billid, RecId, "C BILL   ");

					for (int i = 0; i < MainActivity2.orderedItem.size(); i++)
						insertBillDetails(i);
					printBill = footer2(printBill, "REASON");
					printBill = RefundActivity.getFooter(printBill);
					// Saves the receipt number just used with today's date, so the next
					// selectRecId returns one more.
					updateRECId(RecId);
					// Hands the printer IP and finished receipt text to WifiPrinterConnection.
					new WifiPrinterConnection(ComplimentaryBill.this).execute(new String[]{PaymentActivity.getIp(), printBill});

					// Clears the table's KOT entries and the order data, then reopens
					// MainActivity2 with the login credentials.
					PaymentActivity.deleteFromKOT(SecondFragment.tableno);
					MainActivity2.cleardata();
					Intent objIntent = new Intent(ComplimentaryBill.this, MainActivity2.class);
					Bundle extras = new Bundle();
					extras.putStringArray("credentials", MainActivity2.credential);
					objIntent.putExtras(extras);
					startActivity(objIntent);
				}
				break;

		}
	}
}
