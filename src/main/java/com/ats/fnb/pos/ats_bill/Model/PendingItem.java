/*
 * Holds one pending line as strings for name, quantity, amount, modifier and time, plus an integer
 * kotid.
 */
package com.ats.fnb.pos.ats_bill.Model;

public class PendingItem {
    
    String name,quantity,amount,modifier,time;
    int kotid;

    /**
     * Leaves kotid at its default of zero, so getKotid returns 0 for items built this way.
     */
    public PendingItem(String name, String quantity, String amount, String modifier, String time) {
        this.name = name;
        this.quantity = quantity;
        this.amount = amount;
        this.modifier = modifier;
        this.time = time;
    }

    public int getKotid() {
        return kotid;
    }

    /**
     * Same as the five-argument constructor, but also records kotid, which is passed as the second
     * argument.
     */
    public PendingItem(String name,int kotid, String quantity, String amount, String modifier, String time) {
        this.name = name;
        this.quantity = quantity;
        this.amount = amount;
        this.modifier = modifier;
        this.time = time;
        this.kotid=kotid;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getAmount() {
        return amount;
    }

    public String getModifier() {
        return modifier;
    }

    public String getTime() {
        return time;
    }
}
