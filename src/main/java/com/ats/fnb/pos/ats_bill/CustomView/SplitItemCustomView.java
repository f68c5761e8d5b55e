/*
 * A compound LinearLayout that makes up one split-payment row: a delete button, a payment-type
 * spinner, an amount field and a settle button. Every construction reloads the payment type names
 * from the PAYTYPE table into a static list, puts "CASH" first, and preselects it. The amount and
 * settled flag are fields kept apart from the widgets. The host reads the widgets through the
 * getters, attaches its own listeners, and keeps the fields in step through the setters.
 */
package com.ats.fnb.pos.ats_bill.CustomView;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ats.fnb.pos.ats_bill.DatabaseAccess;
import com.ats.fnb.pos.ats_bill.R;

import java.util.ArrayList;

public class SplitItemCustomView extends LinearLayout {

    Context mContext;
    ImageView deleteBtn;
    Spinner payType;
    EditText mAmount;
    ImageButton mSettle;
    boolean settle;
    static ArrayList<String> paytype;
    int settleImage = R.drawable.check_green;
    float amount;
    boolean editFlag =false;

    public SplitItemCustomView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SplitItemCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SplitItemCustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Runs on every construction and replaces the static list with a new one, so spinners built
     * earlier keep the list they were given. DatabaseAccess.database must already be open, since a
     * null field throws here. A row with a null PAYNAME (column 1) throws on toUpperCase.
     */
    private static void fetchPayType() {
        paytype = new ArrayList<>();
        Cursor cursor = DatabaseAccess.database
                .rawQuery("select PAYID, PAYNAME, PAYTYPE from PAYTYPE"
                        , null);

        while (cursor.moveToNext()) {
            String payName = cursor.getString(1);
            paytype.add(payName.toUpperCase());
        }
        // "CASH" is inserted after the loop, so it always sits at index 0 and setSelection(0)
        // picks it. Table rows "card" and "upi" give ["CASH","CARD","UPI"]. A table row named cash
        // would show twice.
        paytype.add(0,"CASH");
    }

    private void init() {

        fetchPayType();

        LayoutInflater.from(mContext).inflate(R.layout.slipt_list_item, this);
        deleteBtn = this.findViewById(R.id.deleteBtn);
        payType = this.findViewById(R.id.payType);
        mAmount = this.findViewById(R.id.amount);
        mSettle = this.findViewById(R.id.settle);

        ArrayAdapter payTypeAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, paytype);
        payType.setAdapter(payTypeAdapter);
        payType.setSelection(0);

        // A new row starts unsettled with an amount of 0.
        settle = false;
        amount = 0;

    }

    public boolean isSettle() {
        return settle;
    }

    /**
     * The button image is set to settleImage (check_green) whether the flag passed in is true or
     * false.
     */
    public void setSettle(boolean settle) {
        this.settle = settle;
        mSettle.setImageDrawable(getResources().getDrawable(settleImage));
    }

    public float getAmount() {
        return amount;
    }

    /**
     * This stores the amount and also rewrites the text field. Concatenating a float gives text
     * such as "12.5", or "0.0" for zero.
     */
    public void setmAmount(float amount) {
        this.amount = amount;
        mAmount.setText(""+amount);
    }

    public ImageView getDeleteBtn() {
        return deleteBtn;
    }

    public Spinner getPayType() {
        return payType;
    }

    /**
     * Unlike setmAmount, this updates only the field and leaves the EditText text as it is, which
     * suits values read from that same field.
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    public EditText getmAmount() {
        return mAmount;
    }

    public ImageButton getmSettle() {
        return mSettle;
    }

    /**
     * editFlag is only stored here and returned by getEditFlag.
     */
    public void setEditFlag(boolean editFlag) {
        this.editFlag = editFlag;
    }

    public boolean getEditFlag() {
        return editFlag;
    }
}
