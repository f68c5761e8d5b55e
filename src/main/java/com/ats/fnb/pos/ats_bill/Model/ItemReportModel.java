package com.ats.fnb.pos.ats_bill.Model;

/**
 * One line of the item report: item description, quantity sold and amount.
 */
public class ItemReportModel {
    String itemdesc;
    int qty;
    float amt;

    public ItemReportModel(String itemdesc, int qty, float amt) {
        this.itemdesc = itemdesc;
        this.qty = qty;
        this.amt = amt;
    }

    public String getItemdesc() {
        return itemdesc;
    }

    public int getQty() {
        return qty;
    }

    public float getAmt() {
        return amt;
    }
}
