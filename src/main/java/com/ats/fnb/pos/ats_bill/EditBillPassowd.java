/*
 * Guards the bill-editing screen with a password. The typed text is compared with
 * LoginActivity.editbill. On a match the extras this activity received are forwarded unchanged to
 * ViewCompleteBill, and this screen finishes so Back does not return to it. On a mismatch the
 * field is cleared and a toast is shown.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class EditBillPassowd extends AppCompatActivity {
    EditText password_edittext;
    Button okButton, cancelButton;
    Bundle extras;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bill_passowd);

        extras=getIntent().getExtras();
        // initWidget must run before the two setup calls, since they attach listeners to the
        // buttons it looks up.
        initWidget();
        setUpOkButton();
        setUpCancelButton();
    }
    private void initWidget(){
        password_edittext = (EditText)findViewById(R.id.password_edittext);
        okButton=(Button)findViewById(R.id.ok);
        cancelButton=(Button)findViewById(R.id.cancel);
    }



    private void setUpOkButton(){
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // If LoginActivity.editbill is null, String.equals returns false, so every entry is
               // rejected.
               if (password_edittext.getText().toString().equals(LoginActivity.editbill)){
                   Intent intent= new Intent(EditBillPassowd.this, ViewCompleteBill.class);
                   intent.putExtras(extras);
                   startActivity(intent);
                   // Finishing after startActivity removes the password screen from the back
                   // stack.
                   EditBillPassowd.this.finish();
                }
               else{
                   password_edittext.setText("");
                   Toast.makeText(EditBillPassowd.this, "Invalid Password", Toast.LENGTH_LONG).show();

               }
            }
        });
    }

    private void setUpCancelButton(){
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditBillPassowd.this.finish();
            }
        });
    }
}
