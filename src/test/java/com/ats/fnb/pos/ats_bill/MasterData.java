package com.ats.fnb.pos.ats_bill;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * The shared master data: a small outlet put on the SERVER stand-in as the office would (JDBC), then
 * pulled down by the app's own master download (Sync_Transaction's "Sync master" button), so the
 * local database holds what the app itself filled.
 * <p>
 * Use: {@code TestHost.device(); MasterData.load(context); ActivityController<MainActivity2> main =
 * MasterData.loginAndOpenShift();}
 * <p>
 * Printers (PNAME, PGROUP, PGROUPDET) are not part of the master download: {@link #printers} makes
 * them through the printer screens. LOCATION is not downloaded either; the local row comes with the
 * database asset.
 */
public class MasterData {
    // outlet
    public static final String LOCATION = "MAIN";
    public static final int LOCATIONID = 1;
    public static final String SHORTNAME = "MN";
    public static final String HOTEL = "ATS CAFE";

    // user
    public static final int LOGINID = 1;
    public static final String USER = "ANNA";
    public static final String PASSWORD = "1234";
    public static final String VOID_PW = "v111", COMP_PW = "c222", DISC_PW = "d333", BILL_PW = "b444",
            EDITBILL_PW = "e555", COMPITEM_PW = "i666";

    // kitchens (KITCHEN.DELETEDBY = ITEM.DELETEDBY), groups, items
    public static final int KITCHEN1 = 1, KITCHEN2 = 2;
    public static final String KITCHEN1_NAME = "KITCHEN", KITCHEN2_NAME = "BAR";
    /** Kitchens 3..11 have no items; they exist because the printer-group screen labels eleven boxes. */
    public static final int KITCHENS = 11;
    public static final String GROUP1 = "HOT DRINKS", GROUP2 = "BEERS";
    public static final int TEA_ID = 1, COFFEE_ID = 2, BEER_ID = 3;
    public static final String TEA = "TEA", COFFEE = "COFFEE", BEER = "BEER";
    public static final double TEA_RATE = 20, COFFEE_RATE = 30, BEER_RATE = 50;
    public static final int TAXID = 1;
    public static final String TAXTYPE = "VAT 5";
    public static final double TAXRATE = 5;

    // modifiers, of COFFEE
    public static final String MODIFIER1 = "NO SUGAR", MODIFIER2 = "EXTRA MILK";

    // pay types (PAYID, PAYNAME, PAYTYPE)
    public static final String[] PAYTYPES = {"CASH", "CARD", "CREDIT"};

    public static final String DISCOUNT = "STAFF";
    public static final double DISCOUNT_PER = 10;
    public static final String[] SALETYPES = {"DINE IN", "TAKE AWAY", "DELIVERY"};
    public static final String[] TABLES = {"1", "2", "3"};

    // customer (MASTER; AID is numbered by the server, 1 on a fresh server table)
    public static final String CUSTOMER = "JOHN SMITH";
    public static final String CUSTOMER_MOBILE = "5550100";
    public static final String CUSTOMER_MAIL = "john@example.com";

    // loyalty settings (LCARDTEMP lcardid 1): bill amount per point, money value of a point
    public static final double POINT_PER_AMOUNT = 100, POINT_VALUE = 1;

    public static final String OPENING_BALANCE = "500";

    // printer (PNAME at TestHost.IP, bill and KOT) in printer group PRINTER_GROUP, which holds both kitchens
    public static final String PRINTER = "COUNTER", PRINTER_GROUP = "ALL KITCHENS";

    /** Puts the master rows on the server and runs the app's master download. */
    public static void load(Context context) throws Exception {
        serverRows();
        sync(context);
    }

    /** Replaces the server's master tables with the rows above. */
    public static void serverRows() throws Exception {
        try (Connection con = TestHost.serverConnection(); Statement st = con.createStatement()) {
            for (String table : new String[]{"ITEMGROUP", "DISCOUNT", "PAYTYPE", "BILLHEADER", "CREDITCARD", "KITCHEN",
                    "S_LOGIN", "MODIFIER", "MODIFIERRATE", "MODIFIERITEM", "OUTLETEMPLOYEE", "TAXTYPE", "TAX", "ACCTYPE",
                    "S_HOTEL", "ITEM", "S_ITEMRATE", "LCARDTEMP", "MASTER", "SALETYPE", "TBL", "ITEMSTOCK", "LOCATION"}) {
                st.executeUpdate("delete from " + table);
            }
            exec(con, "insert into LOCATION (LOCATION, LOCATIONID, SHORTNAME) values (?,?,?)", LOCATION, LOCATIONID, SHORTNAME);
            exec(con, "insert into S_HOTEL (HOTALID, HOTELNAME, ADD1, ADD2, CITY, STATE, PIN, COUNTRY, TELE, FAX, EMAIL, \"YEAR\", MESSAGE, FLOOR, TIN,"
                            + " LOCATION, LOCATIONID, SHORTNAME, TERMINALNO, CREATEDBY, CREATEDON, UPDATEDON, UPDATEDBY, CR, KOTBILL, SCHRG)"
                            + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    1, HOTEL, "1 HIGH STREET", "", "TOWN", "STATE", "10001", "COUNTRY", "5550000", "", "cafe@example.com", 2026,
                    "THANK YOU", "GF", "TIN1", LOCATION, LOCATIONID, SHORTNAME, "T1", 1, "01/01/2026", "01/01/2026", 0, 0, 0, 0.0);
            exec(con, "insert into BILLHEADER (BHID, H1, H2, H3, H4, H5, H6, F1, F2, F3, F4, F5, F6) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    1, HOTEL, "1 HIGH STREET", "TOWN", "TEL 5550000", "", "", "THANK YOU", "VISIT AGAIN", "", "", "", "");
            exec(con, "insert into S_LOGIN (LOGINID, USERNAME, PASSWORD, LOCATIONID, SHORTNAME, PERSON, VOID, COMP, DISC, BILL, EDITBILL, COMPITEM)"
                            + " values (?,?,?,?,?,?,?,?,?,?,?,?)",
                    LOGINID, USER, PASSWORD, LOCATIONID, SHORTNAME, USER, VOID_PW, COMP_PW, DISC_PW, BILL_PW, EDITBILL_PW, COMPITEM_PW);
            exec(con, "insert into KITCHEN (DELETEDBY, KITDESC) values (?,?)", KITCHEN1, KITCHEN1_NAME);
            exec(con, "insert into KITCHEN (DELETEDBY, KITDESC) values (?,?)", KITCHEN2, KITCHEN2_NAME);
            for (int k = 3; k <= KITCHENS; k++) {
                exec(con, "insert into KITCHEN (DELETEDBY, KITDESC) values (?,?)", k, "KITCHEN " + k);
            }
            for (String group : new String[]{GROUP1, GROUP2}) {
                exec(con, "insert into ITEMGROUP (GROUPDESC, DISCOUNT, MON, TUE, WED, THU, FRI, SAT, SUN, GRPIMG) values (?,0,1,1,1,1,1,1,1,0)", group);
            }
            exec(con, "insert into TAXTYPE (TAXID, TAXTYPE, TAXRATE) values (?,?,?)", TAXID, TAXTYPE, TAXRATE);
            exec(con, "insert into TAX (TAXID, TAXTYPE, TAXRATE) values (?,?,?)", TAXID, TAXTYPE, TAXRATE);
            item(con, TEA_ID, TEA, GROUP1, TEA_RATE, KITCHEN1);
            item(con, COFFEE_ID, COFFEE, GROUP1, COFFEE_RATE, KITCHEN1);
            item(con, BEER_ID, BEER, GROUP2, BEER_RATE, KITCHEN2);
            exec(con, "insert into MODIFIER (MID, MDESC) values (?,?)", 1, MODIFIER1);
            exec(con, "insert into MODIFIER (MID, MDESC) values (?,?)", 2, MODIFIER2);
            exec(con, "insert into MODIFIERRATE (ID, MID, MDESC, RATE) values (?,?,?,?)", 1, 1, MODIFIER1, 0.0);
            exec(con, "insert into MODIFIERRATE (ID, MID, MDESC, RATE) values (?,?,?,?)", 2, 2, MODIFIER2, 5.0);
            exec(con, "insert into MODIFIERITEM (MIID, ID, MID, MDESC, RATE, ITEMID, ITEMCODE, ITEMDESC) values (?,?,?,?,?,?,?,?)",
                    1, 1, 1, MODIFIER1, 0.0, COFFEE_ID, String.valueOf(COFFEE_ID), COFFEE);
            exec(con, "insert into MODIFIERITEM (MIID, ID, MID, MDESC, RATE, ITEMID, ITEMCODE, ITEMDESC) values (?,?,?,?,?,?,?,?)",
                    2, 2, 2, MODIFIER2, 5.0, COFFEE_ID, String.valueOf(COFFEE_ID), COFFEE);
            for (int i = 0; i < PAYTYPES.length; i++) {
                exec(con, "insert into PAYTYPE (PAYID, PAYNAME, PAYTYPE) values (?,?,?)", i + 1, PAYTYPES[i], PAYTYPES[i]);
            }
            exec(con, "insert into CREDITCARD (CARDID, CARDTYPE) values (?,?)", 1, "VISA");
            exec(con, "insert into DISCOUNT (DISID, DISNAME, PER, AMT) values (?,?,?,?)", 1, DISCOUNT, DISCOUNT_PER, 0.0);
            exec(con, "insert into ACCTYPE (ACCID, ACCTYPE) values (?,?)", 2, "CUSTOMER");
            for (int i = 0; i < SALETYPES.length; i++) {
                exec(con, "insert into SALETYPE (SALEID, SALENAME) values (?,?)", i + 1, SALETYPES[i]);
            }
            for (int i = 0; i < TABLES.length; i++) {
                exec(con, "insert into TBL (TABLEID, TABLENO, KOT, SETTLE, BILLID) values (?,?,0,0,0)", i + 1, TABLES[i]);
            }
            exec(con, "insert into LCARDTEMP (LCARDID, LCARDDESC, ACTIVATE, SECURITY, LGROUPID, LGROUP, ACTAMT, ADDAMT, TOTALAMT, BALAMT, SALEAMT,"
                            + " LOCATION, LOCATIONID, SHORTNAME, TERMINALNO, CREATEDBY, CREATEDON, UPDATEDON, UPDATEDBY, DELETEDON, DELETEDBY, DELETED)"
                            + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    1, 0, 1, 0.0, 0, "LOYALTY", POINT_PER_AMOUNT, 0.0, 0.0, 0.0, POINT_VALUE,
                    LOCATION, LOCATIONID, SHORTNAME, "T1", LOGINID, "01/01/2026", "", 0, "", 0, 0);
            exec(con, "insert into MASTER (SLABID, DOB, DOA, ACCTYPE, ACCOUNT, OPBAL, CLBAL, DRCR, ADD1, ADD2, ADD3, TELEPHONE, REF, ACCID,"
                            + " TERMINALNO, CREATEDON, CREATEDBY, CCNO, CARDTYPE, CARDID, CMONTH, CYEAR, UPDATEDON, UPDATEDBY, DELETED, DELETEDON,"
                            + " DELETEDBY, BILLDT, BILLID) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    0, "02/29/1804", "02/29/1804", "TYPE I", CUSTOMER, 0.0, 0.0, "DR", "2 LOW ROAD", "TOWN", "", "0", CUSTOMER_MOBILE, 2,
                    CUSTOMER_MAIL, "01/01/2026", "1", 0, "", 0, 0, 0, "", 0, 0, "", 0, "", 0);
        }
    }

    private static void item(Connection con, int id, String desc, String group, double rate, int kitchen) throws Exception {
        exec(con, "insert into ITEM (ITEMID, ITEMCODE, ITEMDESC, ITEMGROUP, TAXTYPE, TAXID, OLDRATE, NEWRATE, LOCATION, LOCATIONID, TERMINALNO,"
                        + " CREATEDON, CREATEDBY, SHORTNAME, DELETEDBY) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                id, String.valueOf(id), desc, group, TAXTYPE, TAXID, rate, rate, LOCATION, LOCATIONID, "T1", "01/01/2026", LOGINID, SHORTNAME, kitchen);
        exec(con, "insert into S_ITEMRATE (ITEMID, ITEMCODE, OLDRATE, NEWRATE, LOCATION, LOCATIONID, TERMINALNO, CREATEDON, CREATEDBY, SHORTNAME)"
                        + " values (?,?,?,?,?,?,?,?,?,?)",
                id, String.valueOf(id), rate, rate, LOCATION, LOCATIONID, "T1", "01/01/2026", LOGINID, SHORTNAME);
        exec(con, "insert into ITEMSTOCK (ID, ITEMID, ITEMDESC, REORDERQTY, ADDQTY, PURRATE, PURDATE, BALQTY, SALEQTY, LOCATION, LOCATIONID,"
                        + " SHORTNAME, TERMINALNO, CREATEDBY, CREATEDON, UPDATEDON, UPDATEDBY, DELETEDON, DELETEDBY, DELETED)"
                        + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                id, id, desc, 10.0, 100.0, rate / 2, "01/01/2026", 100.0, 0.0, LOCATION, LOCATIONID, SHORTNAME, "T1", LOGINID,
                "01/01/2026", "", 0, "", 0, 0);
    }

    static int exec(Connection con, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            return ps.executeUpdate();
        }
    }

    /**
     * The app's master download as a user starts it: the app opens at LoginActivity (which opens the
     * local database and knows the server from the saved server details), then the sync screen's
     * "Sync master" button.
     */
    public static void sync(Context context) {
        TestHost.serverDetails(context);
        Robolectric.setupActivity(LoginActivity.class);
        Sync_Transaction screen = Robolectric.setupActivity(Sync_Transaction.class);
        button(screen.findViewById(android.R.id.content), "Sync master").performClick();
        TestHost.idle();
    }

    /** The button showing the given text under the view. */
    public static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Logs in as ANNA through LoginActivity and opens her shift with FirstFragment's dialog
     * (opening balance 500). Returns the MainActivity2 the shift dialog starts, ready for ordering.
     */
    public static ActivityController<MainActivity2> loginAndOpenShift() {
        ActivityController<MainActivity2> main = TestHost.login(USER, PASSWORD);
        TestHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.emailaddress)).setText(OPENING_BALANCE);
        dialog.findViewById(R.id.submit).performClick();
        TestHost.idle();
        ActivityController<MainActivity2> opened = TestHost.follow(main.get(), MainActivity2.class);
        TestHost.idle();
        return opened;
    }

    /**
     * Through the main screen's menu: Printer Groups, new group PRINTER_GROUP with KITCHEN and BAR
     * ticked; then Printers, new printer PRINTER at TestHost.IP printing bills and orders, in that
     * group. Needs the open main screen (loginAndOpenShift), whose FirstFragment switches the app to
     * the local database.
     */
    public static void printers(MainActivity2 main) {
        PrinterGroupActivity groups = TestHost.menu(main, R.id.printer_group, PrinterGroupActivity.class).get();
        groups.findViewById(R.id.new_printer).performClick();
        NewPrinterGroup group = TestHost.follow(groups, NewPrinterGroup.class).get();
        ((TextView) group.findViewById(R.id.printer_group_et)).setText(PRINTER_GROUP);
        group.findViewById(R.id.checkBox).performClick();
        group.findViewById(R.id.checkBox2).performClick();
        group.findViewById(R.id.save_printer_group).performClick();

        PrinterList printers = TestHost.menu(main, R.id.printer_list, PrinterList.class).get();
        printers.findViewById(R.id.new_printer).performClick();
        PrinterInsert printer = TestHost.follow(printers, PrinterInsert.class).get();
        ((TextView) printer.findViewById(R.id.getPrinterName)).setText(PRINTER);
        ((TextView) printer.findViewById(R.id.getIPaddress)).setText(TestHost.IP);
        printer.findViewById(R.id.switchPrintRecptBill).performClick();
        printer.findViewById(R.id.switchPrintOrders).performClick();
        printer.findViewById(R.id.printer_group1).performClick();
        printer.findViewById(R.id.save_printer).performClick();
        TestHost.idle();
    }
}
