/*
 * Form for entering a new item group name and storing it in the ITEMGROUP table of the remote
 * database. Save checks that the field is not empty, then addItemGroup inserts the text, runs
 * Sync_Transaction.sycnMaster and closes the screen; refresh only clears the field. The insert
 * goes only through LoginActivity.getCon(), so without a connection nothing is written and the
 * user is told the internet is unavailable.
 */
package com.ats.fnb.pos.ats_bill;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ItemGroupMasterActivity extends AppCompatActivity {

    private Button saveButton, refreshButton;
    private EditText itemGroupEditText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemgroupmaster);
        itemGroupEditText = findViewById(R.id.item_group_edittext);
        saveButton = findViewById(R.id.savebutton);
        refreshButton = findViewById(R.id.refresh);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Only a completely empty field is rejected, because spaces count as content.
               if(itemGroupEditText.getText().toString().length()>0) {
                   addItemGroup();}
               else Toast.makeText(ItemGroupMasterActivity.this,"Enter Details",Toast.LENGTH_SHORT).show();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemGroupEditText.setText("");
            }
        });

        itemGroupEditText.setFocusable(true);
        itemGroupEditText.requestFocus();
    }

    private void addItemGroup() {
        int row;
        // getCon() is called again before and after the try, so the "Internet not available" toast
        // depends only on the second call.
        if (LoginActivity.getCon() != null) {
            try {
                PreparedStatement ps = LoginActivity.getCon().prepareStatement("insert into ITEMGROUP(GROUPDESC) values(?)");
                ps.setString(1, itemGroupEditText.getText().toString());
                row = ps.executeUpdate();
                if (row > 0) {
                    Toast.makeText(ItemGroupMasterActivity.this, " Group  Added ", Toast.LENGTH_SHORT).show();
                    // After a successful insert the master sync runs before finish(), and the list
                    // screen's onRestart then reloads the groups.
                    Sync_Transaction.sycnMaster(null);
                    finish();
                } else{
                    Toast.makeText(ItemGroupMasterActivity.this, " Group Not Added", Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {
                Toast.makeText(ItemGroupMasterActivity.this, " "+e, Toast.LENGTH_SHORT).show();
            }
        }
        if (LoginActivity.getCon() == null) {
            Toast.makeText(ItemGroupMasterActivity.this, "Internet not available", Toast.LENGTH_LONG).show();
        }

    }

    public int getMaxGroupId() {
        int maxId = 0;

        // Only the local SQLite copy is queried, so the method returns 0 when WithoutInternet is
        // false. MAX yields a single row, so the loop keeps that one value.
        if(LoginActivity.WithoutInternet ){

            Cursor row;
            row = DatabaseAccess.database.rawQuery("select MAX(GROUPID) from ITEMGROUP", null);
            row.moveToFirst();
            while (row.isAfterLast() == false) {
                maxId = (row.getInt(0));
                row.moveToNext();

            }
            row.close();
        }

        return maxId;
    }
}
