/*
 * Holds a modifier text paired with an integer item id. Neither value changes after construction.
 */
package com.ats.fnb.pos.ats_bill.Model;

public class Modifier {
    private String modifier;
    private int itemid;

    public String getModifier() {
        return modifier;
    }

    public int getItemid() {
        return itemid;
    }

    public Modifier(String modifier, int itemid) {
        this.modifier = modifier;
        this.itemid = itemid;
    }
}
