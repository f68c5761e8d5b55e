/*
 * Orders items by comparing the text form of their getDeletedBy values, using String.valueOf on
 * each.
 */
package com.ats.fnb.pos.ats_bill;

import com.ats.fnb.pos.ats_bill.Model.Item;

import java.util.Comparator;

public class CustomComparator implements Comparator<Item> {

    @Override
    public int compare(Item i1, Item i2) {
        return String.valueOf(i1.getDeletedBy()).compareTo(String.valueOf(i2.getDeletedBy()));
    }
}
