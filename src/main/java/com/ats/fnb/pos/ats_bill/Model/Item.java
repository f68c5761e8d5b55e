/*
 * Holds one item's details as set by its constructor, while prevRate, prevAmount, complimentary
 * and ordered start as null or false until their setters run. Name, code, the three ids and the
 * tax rate have no setters, so they stay fixed once the item is built.
 */
package com.ats.fnb.pos.ats_bill.Model;

/**
 * One item on the menu or in the order. Rate, quantity and amount are kept as strings.
 * equals/hashCode are not overridden: the order de-duplicates by object identity.
 */
public class Item {
    /**
     * prevRate and prevAmount are null on a new item, so readers must allow for null until a
     * caller has set them.
     */
    String name, rate, quantity, itemcode, amount, prevRate, prevAmount;
    int itemid, taxid, deletedBy;
    float taxrate;
    boolean complimentary, ordered;

    /**
     * itemid, taxid and deletedBy are all ints, so swapping them in a call still compiles; amount
     * comes last, after deletedBy.
     */
    public Item(String name, String rate, String quantity, String itemcode, int itemid, int taxid, float taxrate, int deletedBy, String amount) {
        this.name = name;
        this.rate = rate;
        this.quantity = quantity;
        this.itemcode = itemcode;
        this.itemid = itemid;
        this.taxid = taxid;
        this.taxrate = taxrate;
        this.deletedBy = deletedBy;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getRate() {
        return rate;
    }

    /**
     * Only the rate changes here; amount is not recomputed, so callers must set it as well.
     */
    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * As with setRate, the amount is left as it was.
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getItemcode() {
        return itemcode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrevRate() {
        return prevRate;
    }

    public void setPrevRate(String prevRate) {
        this.prevRate = prevRate;
    }

    public String getPrevAmount() {
        return prevAmount;
    }

    public void setPrevAmount(String prevAmount) {
        this.prevAmount = prevAmount;
    }

    public int getItemid() {
        return itemid;
    }

    public int getTaxid() {
        return taxid;
    }

    public float getTaxrate() {
        return taxrate;
    }

    public int getDeletedBy() {
        return deletedBy;
    }

    public boolean isComplimentary() {
        return complimentary;
    }

    public void setComplimentary(boolean complimentary) {
        this.complimentary = complimentary;
    }

    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }
}
