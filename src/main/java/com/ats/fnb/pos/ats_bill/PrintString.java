/*
 * Holds one package-visible bill date string, billdt.
 */
package com.ats.fnb.pos.ats_bill;

public class PrintString {
     String billdt;
}
