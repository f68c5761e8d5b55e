/*
 * Creates, edits or deletes a printer group, a named set of kitchen entries picked with eleven
 * checkboxes. onCreate reads the group name from the "printer_Group" extra, where null means a new
 * group. It labels the checkboxes from QueryClass.AddKitchenItems and ticks those already stored
 * for the group. Every database action goes to the local SQLite database when
 * LoginActivity.WithoutInternet is set, and to the JDBC connection from LoginActivity.getCon
 * otherwise. Saving writes the group row first, then clears and rewrites the group's detail rows
 * in PGROUPDET.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class NewPrinterGroup extends AppCompatActivity implements View.OnClickListener {

    /**
     * Checkbox position i shows kitchen entry i, and a stored DELETEDBY value v maps to position v
     * minus 1.
     */
    List<CheckBox> kitchenCheckBoxes = new ArrayList<>();
    List<String> kitchenNames = new ArrayList<>();
    List<Integer> deletedby = new ArrayList<>();
    /**
     * Name of the group being edited, used as the key for renames and deletes; null for a new
     * group.
     */
    String printerGroup;
    EditText groupNameEditText;
    Button deletebutton;
    FloatingActionButton saveButton;
    /**
     * Loop counter shared by several loops in this class.
     */
    int checkIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_group);
        Bundle bundle = getIntent().getExtras();
        getSupportActionBar();
        printerGroup = bundle.getString("printer_Group");
        kitchenCheckBoxes.add(findViewById(R.id.checkBox));
        kitchenCheckBoxes.add(findViewById(R.id.checkBox2));
        kitchenCheckBoxes.add(findViewById(R.id.checkBox3));
        kitchenCheckBoxes.add(findViewById(R.id.checkBox4));
        kitchenCheckBoxes.add(findViewById(R.id.checkBox5));
        kitchenCheckBoxes.add(findViewById(R.id.checkBox6));
        kitchenCheckBoxes.add(findViewById(R.id.checkBox7));
        kitchenCheckBoxes.add(findViewById(R.id.checkBox8));
        kitchenCheckBoxes.add(findViewById(R.id.checkBox9));
        kitchenCheckBoxes.add(findViewById(R.id.checkBox10));
        kitchenCheckBoxes.add(findViewById(R.id.checkBox11));
        deletebutton = findViewById(R.id.deletePG);

        QueryClass qc = new QueryClass();
        // The list must hold at least eleven entries, because every checkbox is labelled by index.
        kitchenNames = qc.AddKitchenItems();
        groupNameEditText = findViewById(R.id.printer_group_et);
        groupNameEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        saveButton = findViewById(R.id.save_printer_group);

        // A new group has nothing to delete, so the delete button is hidden.
        if (printerGroup == null) {
            deletebutton.setVisibility(View.GONE);
        }

        deletebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detail rows are removed before the group row, and both are matched by the
                // original name.
                deletePreviousRecord();
                deletePrinterGroup();
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String groupname = groupNameEditText.getText().toString();
                int printerGroupId = -1;
                long rowId;
                QueryClass qc = new QueryClass();
                // Renames the existing group or inserts a new one; a result above zero means a row
                // was written.
                rowId = insertIntoPrinterGroup(groupname);

                if (rowId > 0) {
                    // The id is looked up by the new name, and a result of 0 (no match) skips
                    // writing details.
                    printerGroupId = getPGID(groupname);
                }
                if (printerGroupId > 0) {
                    // Old detail rows for the original name are cleared, so the ticked boxes
                    // replace them instead of adding duplicates.
                    deletePreviousRecord();

                    for (checkIndex = 0; checkIndex < 11; checkIndex++) {
                        if (kitchenCheckBoxes.get(checkIndex).isChecked()) {
                            // Writes one detail row per ticked box, carrying the kitchen id that
                            // AddKitchenItems appended to FirstFragment.deletedby for this box and
                            // the box label. A failed row only shows a toast, and the loop carries on.
                            rowId = qc.saveIntoPgroupDet(printerGroup, printerGroupId, groupname, FirstFragment.deletedby.get(FirstFragment.deletedby.size() - kitchenNames.size() + checkIndex), kitchenCheckBoxes.get(checkIndex).getText().toString());
                            if (rowId < 0) {
                                Toast.makeText(NewPrinterGroup.this, "Unable to add Printer Group ", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                // The screen closes whether or not the writes succeeded.
                finish();
            }
        });
        for (checkIndex = 0; checkIndex < 11; checkIndex++) {
            kitchenCheckBoxes.get(checkIndex).setText(kitchenNames.get(checkIndex));
        }

        for (checkIndex = 0; checkIndex < 11; checkIndex++) {
            kitchenCheckBoxes.get(checkIndex).setOnClickListener(this);
        }
        // Runs last, so the checkboxes already carry their labels when stored selections are
        // ticked.
        getDetails(printerGroup);
    }

    /**
     * JDBC errors are shown as a toast, and the caller's flow continues as if the delete had run.
     */
    private void deletePreviousRecord() {
        if (LoginActivity.WithoutInternet) {
            DatabaseAccess.database.delete("PGROUPDET", "PGNAME = ?", new String[]{printerGroup});
        } else {
            try {
                PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement("delete from PGROUPDET where PGNAME = ?");
                preparedStatement.setString(1, printerGroup);
                preparedStatement.executeUpdate();
            } catch (SQLException e) {
                Toast.makeText(NewPrinterGroup.this, " " + e, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void deletePrinterGroup() {

        if (LoginActivity.WithoutInternet) {
            DatabaseAccess.database.delete("pgroup", "PGNAME = ?", new String[]{printerGroup});
        } else {
            try {
                PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement("delete from pgroup where PGNAME = ?");
                preparedStatement.setString(1, printerGroup);
                preparedStatement.executeUpdate();
            } catch (SQLException e) {
                Toast.makeText(NewPrinterGroup.this, " " + e, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getDetails(String groupName) {
        if (groupName != null) {
            if (LoginActivity.WithoutInternet) {
                Cursor cursor = DatabaseAccess.database.rawQuery("select DELETEDBY from PGROUPDET where PGNAME = ?", new String[]{groupName});
                // Each DELETEDBY value is a 1-based checkbox position, so a stored 3 ticks
                // kitchenCheckBoxes index 2. The values are also collected in deletedby.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    deletedby.add(cursor.getInt(0));
                    kitchenCheckBoxes.get(cursor.getInt(0) - 1).setChecked(true);
                    cursor.moveToNext();
                }
            } else {

                try {
                    PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement("select DELETEDBY from PGROUPDET where PGNAME = ?");
                    preparedStatement.setString(1, groupName);
                    ResultSet resultSet = preparedStatement.executeQuery();
                    while (resultSet.next()) {
                        deletedby.add(resultSet.getInt("DELETEDBY"));
                        kitchenCheckBoxes.get(resultSet.getInt("DELETEDBY") - 1).setChecked(true);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Fills the name field with the original name, which is empty for a new group.
        groupNameEditText.setText(printerGroup);
    }

    /**
     * For a rename, returns the number of rows changed. For a new group, returns the inserted row
     * id offline or the update count online. The value stays -1 when the JDBC call fails.
     */
    public long insertIntoPrinterGroup(String groupName) {
        long rowId = -1;
        if (printerGroup != null) {
            // Existing group: rename it
            if (LoginActivity.WithoutInternet) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("PGNAME", groupName);
                rowId = DatabaseAccess.database.update("PGROUP", contentValues, "PGNAME = ?", new String[]{printerGroup});
            } else {
                try {
                    PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement("update PGROUP set PGNAME = ? where PGNAME = ?");
                    preparedStatement.setString(1, groupName);
                    preparedStatement.setString(2, printerGroup);
                    rowId = preparedStatement.executeUpdate();
                } catch (SQLException e) {
                    Toast.makeText(NewPrinterGroup.this, " " + e, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (LoginActivity.WithoutInternet) {
                SQLiteStatement stat = DatabaseAccess.database.compileStatement("insert into pgroup(PGNAME,PGID) values(?,?)");
                stat.bindString(1, groupName);
                // A new id follows the current maximum: with ids 1 to 4 stored, the new group gets
                // 5, and an empty table gives 1.
                stat.bindLong(2, getMaxPGId() + 1);
                rowId = stat.executeInsert();
            } else {

                try {
                    PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement("insert into pgroup(PGNAME,PGID) values(?,?)");
                    preparedStatement.setString(1, groupName);
                    preparedStatement.setInt(2, getMaxPGId() + 1);
                    rowId = preparedStatement.executeUpdate();
                    preparedStatement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return rowId;
    }

    /**
     * Returns 0 for an empty table, because MAX yields null and getInt turns it into 0. It also
     * returns 0 when the JDBC query fails.
     */
    public static int getMaxPGId() {
        int pgid = 0;
        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery("select MAX(PGID) from PGROUP", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                pgid = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            try {
                Statement statement = LoginActivity.getCon().createStatement();
                ResultSet resultSet = statement.executeQuery("select MAX(PGID) from PGROUP");
                if (resultSet.next()) {
                    pgid = resultSet.getInt(1);
                }
            } catch (SQLException e) {
            }
        }
        return pgid;
    }

    /**
     * Returns the PGID of the first group with this name, or 0 when none matches or the query
     * fails.
     */
    public int getPGID(String pgName) {

        int id = 0;
        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery("select PGID from pgroup where pgname = ?", new String[]{pgName});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                id = cursor.getInt(0);
            }
        } else {
            try {
                PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement("select PGID from pgroup where pgname = ?");
                preparedStatement.setString(1, pgName);
                ResultSet resultSet = preparedStatement.executeQuery();
                if (resultSet.next()) {
                    id = resultSet.getInt("PGID");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    @Override
    public void onClick(View view) {

        // Finds the position of the clicked box. The click has already toggled its checked state,
        // so the calls below set it to the value it already has.
        int i = 0;
        for (CheckBox checkbox : kitchenCheckBoxes) {
            if (view == checkbox) {
                break;
            }
            i++;
        }

        if ((kitchenCheckBoxes.get(i).isChecked())) {
            kitchenCheckBoxes.get(i).setChecked(true);
        } else {
            kitchenCheckBoxes.get(i).setChecked(false);
        }
    }
}
