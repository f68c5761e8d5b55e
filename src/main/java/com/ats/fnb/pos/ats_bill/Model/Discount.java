/*
 * Holds a discount's name with a percentage and an amount, both boxed Floats, so either can be
 * null.
 */
package com.ats.fnb.pos.ats_bill.Model;

public class Discount {
    String Disname;
    Float per,amt;

    public String getDisname() {
        return Disname;
    }

    public Float getPer() {
        return per;
    }

    public Float getAmt() {
        return amt;
    }

    public Discount(String disname,Float per, Float amt) {
        Disname = disname;
        this.per = per;
        this.amt = amt;
    }
}
