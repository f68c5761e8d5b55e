/*
 * Pairs a kitchen description string with a deletedBy value. Setters can replace either value
 * after construction.
 */
package com.ats.fnb.pos.ats_bill.Model;

public class KitchenDesc {
    String kitdesc;
    /**
     * A boxed Integer, so it can hold null as well as a number.
     */
    Integer deletedBy;

    public void setKitdesc(String kitdesc) {
        this.kitdesc = kitdesc;
    }

    public void setDeletedBy(Integer deletedBy) {
        this.deletedBy = deletedBy;
    }

    public KitchenDesc(String kitdesc,Integer deletedBy) {
        this.kitdesc = kitdesc;
        this.deletedBy = deletedBy;
    }

    public String getKitdesc() {
        return kitdesc;
    }

    public Integer getDeletedBy() {
        return deletedBy;
    }
}
