/*
 * Shows the receipt after a payment and optionally emails it. onCreate reads the subject, body,
 * pay type and gift address from the launching intent and shows the total from
 * ItemListAdapter.Tamount; tend and change rows appear only for CASH. The send button opens a
 * dialog whose address is prefilled from the selected customer's terminalno or else the gift
 * address. A valid address is mailed on a background thread, and then newSale clears shared data
 * and restarts MainActivity2 with the stored credentials. The body is a static field shared with
 * setBody, but onCreate resets it and then overwrites it from the "body" extra.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailReceipt extends AppCompatActivity {
    Button send, newSaleButton;
    TextView amountTextView, payTypeTextView, TendAmountTextView, BalanceAmountTextView;
    EditText emailEditText;
    LinearLayout tendLayout, changeLayout;
    String giftMail = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Clears the table number held by SecondFragment each time a receipt screen opens.
        SecondFragment.tableno = null;
        body = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_receipt);

        send = findViewById(R.id.send_email_button);
        newSaleButton = findViewById(R.id.new_sale);
        amountTextView = findViewById(R.id.amount_textView);
        payTypeTextView = findViewById(R.id.type_textView);
        tendLayout = findViewById(R.id.tendLayout);
        changeLayout = findViewById(R.id.changeLayout);
        TendAmountTextView = findViewById(R.id.TendAmount);
        BalanceAmountTextView = findViewById(R.id.balanceAmount);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_layout);
        final String payMode;
        final String subject;
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, and "paytype" is required, since payMode.equals
        // is called on it.
        subject = extras.getString("header");
        body = extras.getString("body");
        payMode = extras.getString("paytype");
        giftMail = extras.getString("giftmail");
        amountTextView.setText(ItemListAdapter.Tamount + "");
        payTypeTextView.setText(payMode);
        // Only cash payments have tend and change amounts; every other pay type hides both rows.
        if (payMode.equals("CASH")) {
            String tendAmount = extras.getString("tendAmount");
            String change = extras.getString("change");
            TendAmountTextView.setText(tendAmount);
            BalanceAmountTextView.setText(change);
        } else {
            tendLayout.setVisibility(View.GONE);
            changeLayout.setVisibility(View.GONE);
        }
        newSaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newSale();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(EmailReceipt.this);
                dialog.setContentView(R.layout.custom_dialog_layout);
                dialog.show();

                final Button submit = dialog.findViewById(R.id.submit);
                final Button cancel = dialog.findViewById(R.id.cancel);
                emailEditText = dialog.findViewById(R.id.emailaddress);
                // A selected customer takes priority over the gift address; with neither, the
                // field starts empty.
                if (FirstFragment.finalCustomer != null) {
                    emailEditText.setText(FirstFragment.finalCustomer.getTerminalno());
                } else if (giftMail != null && !giftMail.equals("")) {
                    emailEditText.setText(giftMail);

                }

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String address = emailEditText.getText().toString();
                        // The toast and newSale run right after the mail thread starts; they do
                        // not wait for the send to finish.
                        if (address != null && isEmailValid(address)) {
                            sendEmail(address, subject, body);
                            Toast.makeText(EmailReceipt.this, "Email Receipt Sent", Toast.LENGTH_SHORT).show();
                            newSale();
                        } else {
                            Toast.makeText(EmailReceipt.this, "Enter a Valid Email Id", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        });
    }

    static String body;

    /**
     * Sends on a new thread because Android forbids network access on the main thread; the sender
     * password comes from the mail.smtp.password system property, with a fixed fallback.
     */
    public void sendEmail(final String address, final String subject, final String body) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GmailSender sender = new GmailSender("receipts.sender@mail.example",
                            System.getProperty("mail.smtp.password", "YOUR_MAIL_PASSWORD"));
                    sender.sendMail(subject, body, "receipts.sender@mail.example", address);
                } catch (final Exception e) {
                    // toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EmailReceipt.this.getApplicationContext(), "Error " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and newSale then opens a fresh MainActivity2.
        super.onBackPressed();
        newSale();
    }

    public static boolean isEmailValid(String email) {
        String regExpn =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.matches())
            return true;
        else
            return false;
    }

    /**
     * Clears the sale data before starting MainActivity2 and passes the stored credentials so that
     * screen can open with them.
     */
    private void newSale() {
        MainActivity2.cleardata();
        Intent intent = new Intent(EmailReceipt.this, MainActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putStringArray("credentials", MainActivity2.credential);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Writes the shared body; onCreate replaces it, so a value set before this activity opens does
     * not survive.
     */
    public static void setBody(String msgBody) {
        body = msgBody;
    }
}
