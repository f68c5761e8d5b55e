/*
 * Describes one tax with its id, type, own rate and a separate parent rate. Setters can change
 * every field, and toString lists them all.
 */
package com.ats.fnb.pos.ats_bill.Model;

public class TaxModel {

    int taxid;
    /**
     * Stored separately from taxrate. Nothing in this class combines the two rates.
     */
    float parent_taxrate;
    String taxtype;
    float taxrate;


    /**
     * The argument order is id, parent rate, type, rate. Because the two float rates are not
     * adjacent, swapping them still compiles and goes unnoticed.
     */
    public TaxModel(int taxid, float parent_taxrate, String taxtype, float taxrate) {
        this.taxid = taxid;
        this.parent_taxrate = parent_taxrate;
        this.taxtype = taxtype;
        this.taxrate = taxrate;
    }

    public int getTaxid() {
        return taxid;
    }

    public void setTaxid(int taxid) {
        this.taxid = taxid;
    }

    public float getParent_taxrate() {
        return parent_taxrate;
    }

    public void setParent_taxrate(float parent_taxrate) {
        this.parent_taxrate = parent_taxrate;
    }

    public String getTaxtype() {
        return taxtype;
    }

    public void setTaxtype(String taxtype) {
        this.taxtype = taxtype;
    }

    public float getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(float taxrate) {
        this.taxrate = taxrate;
    }

    @Override
    public String toString() {
        return "TaxModel{" +
                "taxid=" + taxid +
                ", parent_taxrate=" + parent_taxrate +
                ", taxtype='" + taxtype + '\'' +
                ", taxrate=" + taxrate +
                '}';
    }
}
