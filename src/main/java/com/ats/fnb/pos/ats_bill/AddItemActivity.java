/*
 * Lets the user type a name and stores it as a new row in the remote itemgroup table. The save
 * button's click handler reads the text field and passes it to insertIntoDatabase, which uses the
 * JDBC connection held by LoginActivity.
 */
package com.ats.fnb.pos.ats_bill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class AddItemActivity extends AppCompatActivity {

    EditText itemName;
    Button btnSave;
    private static final String TAG = ("AddItemActivity.this");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);

        itemName = (EditText) findViewById(R.id.edittext_itemname);
        btnSave = (Button) findViewById(R.id.btnitemsave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertIntoDatabase(itemName.getText().toString());
            }
        });
    }

    public void insertIntoDatabase(final String groupDesc) {
        // Relies on LoginActivity having opened the connection already. A null connection makes
        // prepareStatement throw NullPointerException, which the SQLException handler does not
        // catch.
        Connection con = LoginActivity.getCon();
        try {
            // Only the description is a parameter. Discount and image are stored as null, and
            // every day flag is stored as 1.
            PreparedStatement stmt = con.prepareStatement("INSERT INTO itemgroup (" +
                    "Groupdesc," +
                    "discount," +
                    "mon," +
                    "tue," +
                    "wed," +
                    "fri," +
                    "thu," +
                    "sat," +
                    "sun," +
                    "grpimg" +
                    ") VALUES(?,null,1,1,1,1,1,1,1,null)");

            stmt.setString(1, groupDesc);


            int rowCount = stmt.executeUpdate();
            // Feedback appears only when exactly one row was inserted. Any other count, and any
            // SQLException, leaves the screen silent.
            if (rowCount == 1) {
                Toast.makeText(this, "Item added successfully", Toast.LENGTH_SHORT).show();

            }

        } catch (
                SQLException e) {
            e.printStackTrace();

        }
    }

}
