/*
 * Shows the gift card screen by setting its layout; it holds no logic or state of its own.
 */
package com.ats.fnb.pos.ats_bill;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class GiftCard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card);
    }
}
