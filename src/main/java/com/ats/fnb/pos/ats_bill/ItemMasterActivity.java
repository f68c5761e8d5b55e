/*
 * Adds a new menu item to the ITEM and S_ITEMRATE tables from a form of name, rate and three
 * spinners. onCreate fills the item-group, tax-type and kitchen lists and the location fields,
 * reading the local SQLite database when LoginActivity.WithoutInternet is set and the
 * LoginActivity.getCon() connection otherwise. Each loader fills a display-name list for a spinner
 * adapter and, in the same loop, an object list carrying ids, so a spinner position indexes the
 * matching object. The spinner listeners only record positions, and addItem reads those positions
 * when Save is pressed. addItem writes only through the connection, whichever source the lists
 * were read from.
 */
package com.ats.fnb.pos.ats_bill;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Model.ItemGroup;
import com.ats.fnb.pos.ats_bill.Model.KitchenDesc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ItemMasterActivity extends AppCompatActivity {
    /**
     * Position of the selected tax type, used as an index into taxtype.
     */
    int taxTypeIndex;
    /**
     * Tax types held as ItemGroup pairs of taxtype name and taxid, in the same order as
     * taxTypeCategories.
     */
    List<ItemGroup> taxtype;
    List<ItemGroup> itemgroup;
    /**
     * Kitchens in the same order as kitchenCategories; each carries the deletedby value that
     * addItem writes to ITEM.DELETEDBY.
     */
    List<KitchenDesc> kitchen;
    /**
     * Spinner display names; they are the adapters' backing lists and are appended to by the
     * loader methods.
     */
    List<String> itemGroupCategories;
    List<String> kitchenCategories;
    List<String> taxTypeCategories;
    Spinner itemGroupSpinner, kitchenSpinner,taxTypeSpinner;
    private Button refreshButton, saveButton;
    ArrayAdapter<String> dataAdapterItemGroup, dataAdapterKitchen, dataAdapterTaxType;
    EditText itemNameEditText, itemRateEditText;
    /**
     * Both start at 0, so the first entry of each list is used until a listener records another
     * position.
     */
    int itemGroupIndex,kitchenIndex=0;
    /**
     * location, locationid and shortname come from the first LOCATION row and are stamped on both
     * inserted rows; they stay null or 0 if no row is read.
     */
    int locationid;
    private String location;
    private String shortname;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_master);
        itemGroupSpinner = (Spinner) findViewById(R.id.item_group_spinner);
        kitchenSpinner = (Spinner)findViewById(R.id.kitchen);
        taxTypeSpinner = (Spinner) findViewById(R.id.taxtype);
        saveButton = (Button) findViewById(R.id.savebutton);
        itemRateEditText = (EditText) findViewById(R.id.rate_edittext);
        refreshButton = (Button) findViewById(R.id.refresh);
        // The name lists must exist before the loaders run, because getItemGroup, getTaxType and
        // getKitchens append to them row by row.
        itemGroupCategories = new ArrayList<String>();
        kitchenCategories = new ArrayList<String>();
        taxTypeCategories = new ArrayList<String>();
        // Each loader adds to its name list and its object list from the same row, so element i of
        // a spinner matches element i of the object list.
        itemgroup = getItemGroup();
        taxtype = getTaxType();
        kitchen = getKitchens();
        getLocation();

        itemNameEditText = (EditText) findViewById(R.id.name_edittext);

        // The adapters wrap lists that are already filled, so the spinners show the loaded rows
        // without any later change notification.
        dataAdapterItemGroup = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemGroupCategories);
        dataAdapterKitchen = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kitchenCategories);
        dataAdapterTaxType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, taxTypeCategories);
        // Drop down layout style - list view with radio button
        dataAdapterItemGroup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapterKitchen.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapterTaxType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner

        itemGroupSpinner.setAdapter(dataAdapterItemGroup);
        kitchenSpinner.setAdapter(dataAdapterKitchen);
        taxTypeSpinner.setAdapter(dataAdapterTaxType);

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // reload the screen by restarting this activity
                finish();
                // Starting the same intent builds a fresh instance whose onCreate reruns every
                // loader against the current data.
                startActivity(getIntent());
            }
        });


        itemGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Only the position is kept; addItem uses it as an index into itemgroup.
                itemGroupIndex = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        kitchenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                kitchenIndex = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        taxTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                taxTypeIndex = position;


            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is checked, and each list must hold an entry to pick; an empty rate is
                // still sent as an empty string to the rate columns.
                if (itemNameEditText.getText().toString().length() > 0 && !itemgroup.isEmpty() && !taxtype.isEmpty() && !kitchen.isEmpty()) {
                    addItem();
                    // finish runs whether or not the insert succeeded, so the result toast appears
                    // as the screen closes.
                    finish();
                } else {
                    Toast.makeText(ItemMasterActivity.this, "Enter Details", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Inserts the item row and then its rate row through LoginActivity.getCon(); when that
     * connection is null, nothing is written and only a toast is shown.
     */
    private void addItem() {
        // getItemId returns the current highest ITEMID, or 0 for none; with a maximum of 41 the
        // new item gets 42, used as both ITEMID and ITEMCODE in both tables.
        int maxItemId = getItemId();
        if (LoginActivity.getCon() != null) {
            try {
                String insertString = "INSERT INTO ITEM(ITEMID,ITEMCODE, ITEMDESC, ITEMGROUP, TAXTYPE,TAXID, OLDRATE, NEWRATE,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME,DELETEDBY) Values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                PreparedStatement pStatement = LoginActivity.getCon().prepareStatement(insertString);
                int id = maxItemId + 1;
                pStatement.setInt(1, id);
                pStatement.setInt(2, id);
                pStatement.setString(3, itemNameEditText.getText().toString());
                // Selected positions index the object lists directly; this holds because each list
                // was filled in the same order as its spinner's names.
                pStatement.setString(4, itemgroup.get(itemGroupIndex).getGroupName());
                pStatement.setString(5, taxtype.get(taxTypeIndex).getGroupName());
                // For tax types the ItemGroup id field holds taxid, which goes to TAXID while the
                // name goes to TAXTYPE.
                pStatement.setInt(6, taxtype.get(taxTypeIndex).getGroupId());
                // The rate text is bound as a string to both OLDRATE and NEWRATE, so a new item
                // starts with equal old and new rates.
                pStatement.setString(7, itemRateEditText.getText().toString());
                pStatement.setString(8, itemRateEditText.getText().toString());
                pStatement.setString(9, location);
                pStatement.setInt(10, locationid);
                pStatement.setString(11, LoginActivity.android_id);
                // CREATEDON is stored as formatted text, a 24-hour hour followed by an AM/PM
                // marker, not as a SQL timestamp.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");
                String currentDate = sdf.format(new Date());
                pStatement.setString(12, currentDate);
                pStatement.setInt(13, LoginActivity.loginid);
                pStatement.setString(14, shortname);
                // DELETEDBY receives the chosen kitchen's deletedby value as read in getKitchens.
                pStatement.setInt(15, kitchen.get(kitchenIndex).getDeletedBy());

                pStatement.executeUpdate();
                // The first statement is closed before the variable is reused for the rate insert.
                pStatement.close();
                // For inserting into S_ITEMRATE
                insertString = "INSERT INTO S_ITEMRATE(ITEMID,ITEMCODE,OLDRATE, NEWRATE,LOCATION,LOCATIONID,TERMINALNO, CREATEDON, CREATEDBY,SHORTNAME) Values(?,?,?,?,?,?,?,?,?,?)";

                pStatement = LoginActivity.getCon().prepareStatement(insertString);


                // The rate row reuses the item's id, which links it to the ITEM row written above.
                pStatement.setInt(1, id);
                pStatement.setInt(2, id);
                pStatement.setString(3, itemRateEditText.getText().toString());
                pStatement.setString(4, itemRateEditText.getText().toString());
                pStatement.setString(5, location);
                pStatement.setInt(6, locationid);
                pStatement.setString(7, LoginActivity.android_id);
                sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");
                currentDate = sdf.format(new Date());
                pStatement.setString(8, currentDate);
                pStatement.setInt(9, LoginActivity.loginid);
                pStatement.setString(10, shortname);


                // Only this second insert's count decides the toast; a failing ITEM insert throws
                // and jumps straight to the catch.
                int count = pStatement.executeUpdate();
                if (count > 0) {

                    Toast.makeText(ItemMasterActivity.this, "Record Added ", Toast.LENGTH_SHORT).show();
                    // Called only after the rate insert reports at least one affected row.
                    Sync_Transaction.sycnMaster(null);

                } else {
                    Toast.makeText(ItemMasterActivity.this, " Record Not Added", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {
                // A failure in either insert shows the exception text as a toast; a row already
                // written by the first insert is not removed here.
                Toast.makeText(ItemMasterActivity.this, " " + e, Toast.LENGTH_SHORT).show();
            }
        }
        // Checked after the try block, so this toast appears only when no connection was
        // available.
        if (LoginActivity.getCon() == null) {
            Toast.makeText(ItemMasterActivity.this, "Internet not available", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Reads MAX(ITEMID) from the local database when WithoutInternet is set, else from the server;
     * an SQLException is swallowed and leaves 0.
     */
    public int getItemId() {
        int id = 0;
        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery("select MAX(ITEMID) from ITEM", null);
            // MAX returns one row even on an empty table; the isAfterLast guard keeps id at 0 if
            // no row is present.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {

                id = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        } else {

            try {

                Statement statement = LoginActivity.getCon().createStatement();
                ResultSet resultset = statement.executeQuery("select MAX(ITEMID) from ITEM");
                // On an empty table MAX yields SQL NULL, which JDBC getInt reads as 0, so the
                // first item gets id 1 in addItem.
                if (resultset.next()) {
                    id = resultset.getInt(1);
                }
            } catch (SQLException e) {
            }

        }
        return id;
    }

    /**
     * Same pattern as getItemId, returning the highest RATEID in S_ITEMRATE, or 0 when none is
     * read or the query fails.
     */
    public int getMaxRateId() {
        int id = 0;


        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery("select MAX(RATEID) from S_ITEMRATE", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {

                id = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        } else {

            try {
                Statement statement = LoginActivity.getCon().createStatement();
                ResultSet resultset = statement.executeQuery("select MAX(RATEID) from S_ITEMRATE");
                if (resultset.next()) {
                    id = resultset.getInt(1);
                }
            } catch (SQLException e) {
            }

        }
        return id;
    }

    /**
     * Loads tax types with taxid below 5 from the local or server table, adding each name to
     * taxTypeCategories and each name-id pair to the returned list in one pass.
     */
    private List<ItemGroup> getTaxType() {
        List<ItemGroup> taxTypes = new LinkedList<ItemGroup>();


        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery("select taxtype,taxid from taxtype where taxid<5", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                taxTypeCategories.add(cursor.getString(0));
                taxTypes.add(new ItemGroup(cursor.getString(0), cursor.getInt(1)));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            try {
                PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement("select taxtype,taxid from taxtype where taxid<5");
                ResultSet resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    // Columns are read by name here but by position in the cursor branch; both
                    // select taxtype first and taxid second.
                    taxTypeCategories.add(resultSet.getString("taxtype"));
                    taxTypes.add(new ItemGroup(resultSet.getString("taxtype"), resultSet.getInt("taxid")));

                }
            } catch (SQLException e) {
                // Rows read before a failure stay in both lists, so the spinner and the returned
                // list remain the same length.
                e.printStackTrace();
            }
        }
        return taxTypes;
    }

    /**
     * Keeps only the first LOCATION row; any further rows are ignored.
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
            try {
                Statement statement = LoginActivity.getCon().createStatement();
                ResultSet resultset = statement.executeQuery("select LOCATION, LOCATIONID,SHORTNAME from LOCATION");
                if (resultset.next()) {
                    location = resultset.getString("LOCATION");
                    locationid = resultset.getInt("LOCATIONID");
                    shortname = resultset.getString("SHORTNAME");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads item groups as groupdesc and groupid pairs, filling itemGroupCategories and the
     * returned list together so positions line up.
     */
    private List<ItemGroup> getItemGroup() {
        List<ItemGroup> itemGroups = new LinkedList<ItemGroup>();


        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery("select groupdesc,groupid from itemgroup ", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                itemGroupCategories.add(cursor.getString(0));
                itemGroups.add(new ItemGroup(cursor.getString(0), cursor.getInt(1)));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            try {
                PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement("select groupdesc,groupid from itemgroup ");
                ResultSet resultSet = preparedStatement.executeQuery();


                while (resultSet.next()) {
                    itemGroupCategories.add(resultSet.getString("groupdesc"));
                    itemGroups.add(new ItemGroup(resultSet.getString("groupdesc"), resultSet.getInt("groupid")));

                }
            } catch (SQLException e) {
                // As in getTaxType, a failure leaves the rows read so far in both lists.
                e.printStackTrace();
            }
        }
        return itemGroups;
    }

    /**
     * Loads kitchens as kitdesc and deletedby pairs, adding each name to kitchenCategories and
     * each pair to the returned list in the same pass.
     */
    private List<KitchenDesc> getKitchens() {
        List<KitchenDesc> kitchens = new LinkedList<>();

        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery("select kitdesc,deletedby from kitchen ", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                kitchenCategories.add(cursor.getString(0));
                kitchens.add(new KitchenDesc(cursor.getString(0), cursor.getInt(1)));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            try {
                PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement("select kitdesc,deletedby from kitchen ");
                ResultSet resultSet = preparedStatement.executeQuery();


                while (resultSet.next()) {
                    kitchenCategories.add(resultSet.getString("kitdesc"));
                    kitchens.add(new KitchenDesc(resultSet.getString("kitdesc"), resultSet.getInt("deletedby")));

                }
            } catch (SQLException e) {
                // A partial read still keeps kitchenCategories and the returned list the same
                // length, since each row is added to both before the next is read.
                e.printStackTrace();
            }
        }
        return kitchens;
    }
}
