/*
 * Declares an empty interface with no methods or constants.
 */
package com.ats.fnb.pos.ats_bill.Interface;

public interface Kitchen {
}
