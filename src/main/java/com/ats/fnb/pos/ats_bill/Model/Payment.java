/*
 * Holds a payment option's id, name and type, all set once by the constructor. The id is a boxed
 * Integer and may be null.
 */
package com.ats.fnb.pos.ats_bill.Model;

public class Payment {
    Integer payid;
    String payname, paytype;

    public Integer getPayid() {
        return payid;
    }

    public String getPayname() {
        return payname;
    }

    public String getPaytype() {
        return paytype;
    }

    public Payment(Integer payid, String payname, String paytype) {
        this.payid = payid;
        this.payname = payname;
        this.paytype = paytype;
    }
}
