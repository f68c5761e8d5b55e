/*
 * Holds one bill's number, amount, payment mode and time, and lets Android pass it between
 * components through a Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * the same order.
 */
package com.ats.fnb.pos.ats_bill.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bill implements Parcelable {
    int billno;
    String amount,paymentmode,time;

    public int getBillno() {
        return billno;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentmode() {
        return paymentmode;
    }

    public String getTime() {
        return time;
    }

    public Bill(int billno, String amount, String paymentmode, String time) {
        this.billno = billno;
        this.amount = amount;
        this.paymentmode = paymentmode;
        this.time = time;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(billno);
        dest.writeString(amount);
        dest.writeString(paymentmode);
        dest.writeString(time);


    }
    /**
     * Reads the fields in exactly the order writeToParcel wrote them: the int first, then amount,
     * paymentmode and time. Reordering either side silently mixes up the values.
     */
    protected Bill(Parcel in) {
        billno= in.readInt();
        amount=in.readString();
        paymentmode=in.readString();
        time=in.readString();

    }
    /**
     * The Parcelable mechanism looks up this static field to rebuild single Bill objects and Bill
     * arrays.
     */
    public static final Creator<Bill> CREATOR = new Creator<Bill>() {
        @Override
        public Bill createFromParcel(Parcel in) {
            return new Bill(in);
        }

        @Override
        public Bill[] newArray(int size) {
            return new Bill[size];
        }
    };

}
