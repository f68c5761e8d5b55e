/*
 * Holds one portion of a split payment: a float amount and the payment name it is paid with.
 * Setters can change both values.
 */
package com.ats.fnb.pos.ats_bill.Model;

public class SplitBillModel {

    float amount;
    String payname;

    public SplitBillModel(float amount, String payname) {
        this.amount = amount;
        this.payname = payname;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }
}
