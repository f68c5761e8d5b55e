/*
 * Static helpers shared by the billing screens: an email pattern check, a network presence check,
 * conversion of a scanned NFC tag id into a decimal string, several formatters for the current or
 * a chosen date, and fixed-width centring of text. Nothing is kept between calls. Every date
 * method builds its own Calendar or Date and a new SimpleDateFormat, so no formatter is shared
 * between callers. resolveIntent is the only caller of toDec, which does the byte-to-number work.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class HelperFunctions {
    /**
     * Case-insensitive match of a local part, an @, a domain and a suffix of 2 or more letters.
     * Because find() is used, the pattern only has to occur somewhere inside the string, so extra
     * text around an address still gives true.
     */
    public static boolean isValidEmailAddress(String email){
        String regex = "\\b[A-Z0-9._%-]+@[A-Z0-9.-]+\\.[A-Z]{2,}\\b";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher m = p.matcher(email);
        return m.find();
    }

    /**
     * Returns true whenever the system reports any active network entry; the connection state of
     * that entry is not inspected.
     */
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    // Returns the tag id of a discovered NFC tag as a little-endian decimal number
    public static String resolveIntent(Intent intent) {
        NdefMessage[] msgs = null;
        String action = intent.getAction();
        byte[] tag_id = null;
        // All three NFC discovery actions are handled the same way; the tag id bytes are read
        // whether or not the intent carries NDEF messages. Any other intent has no tag: null.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)){
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            if (rawMsgs == null) {
                tag_id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            } else {
                msgs = new NdefMessage[rawMsgs.length];
                tag_id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            }
        }
        String decValue = tag_id == null ? null : toDec(tag_id);
        return decValue;
    }

    public static String getCurrentDateTime() {
        final Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");
        df.setLenient(false);
        return df.format(date);
    }

    /**
     * mMonth is 1-based, so 3 becomes Calendar index 2; hours, minutes and seconds keep the
     * current time of day.
     */
    public static String getCurrentDateTime(int mDay, int mMonth, int mYear) {
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, mDay);
        c.set(Calendar.MONTH, mMonth - 1);
        c.set(Calendar.YEAR, mYear);
        Date date = c.getTime();
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");
        df.setLenient(false);
        return df.format(date);
    }

    /**
     * Same day, month and year handling as the overload above, but formatted day first and with no
     * time part.
     */
    public static String getCurrentDateTimeF(int mDay, int mMonth, int mYear) {
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, mDay);
        c.set(Calendar.MONTH, mMonth - 1);
        c.set(Calendar.YEAR, mYear);
        Date date = c.getTime();
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        df.setLenient(false);
        return df.format(date);
    }
    public static String getDateF() {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        Date date = c.getTime();

        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        df.setLenient(false);
        return df.format(date);
    }
    public static String getDateTable() {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        Date date = c.getTime();

        // The year-first pattern makes strings of this form sort in date order.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setLenient(false);
        return df.format(date);
    }
    public static String getDate() {
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        df.setLenient(false);
        return df.format(date);
    }

    /**
     * Uses the 24-hour clock with each part padded to two digits; for example, five past nine in
     * the evening gives "21:05".
     */
    public static String getTime() {
        final Calendar c = Calendar.getInstance();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        int am_pm = c.get(Calendar.AM_PM);

        return "" + String.format("%02d", hours) + ":" + String.format("%02d", minutes);
    }

    /**
     * Text longer than width minus 2 is cut to that length, then (width - len) / 2 spaces go on
     * each side. For example, "ABC" at width 10 gives 3 spaces, 3 letters and 3 spaces, which is 9
     * characters; an odd remainder leaves the result one short of width.
     */
    public static String centerString(String line, int width) {
        int len = line.length();
        if (len > width - 2) {
            line = line.substring(0, width - 2);
            len = line.length();
        }
        int centerlen = width - len;
        centerlen = centerlen / 2;
        String sptxt = "";
        for (int i = 0; i < centerlen; i++) {
            sptxt += " ";
        }
        sptxt = sptxt + line + sptxt;
        return sptxt;
    }

    /**
     * Reads the bytes least significant first, each masked to 0..255. For example, {0x01, 0x02}
     * gives 1 + 2*256 = "513", and an empty array gives "0". Past eight bytes the long arithmetic
     * wraps.
     */
    private static String toDec(byte[] bytes) {
        long result = 0;
        long factor = 1;
        for (int i = 0; i < bytes.length; ++i) {
            long value = bytes[i] & 0xffl;
            result += value * factor;
            factor *= 256l;
        }
        return result+"";
    }

    public static int todayDate() {
        final Calendar c = Calendar.getInstance();
        int today;
        today=c.get(Calendar.DAY_OF_MONTH);
        return today;
    }
    public static int todayMonth() {
        final Calendar c = Calendar.getInstance();
        int mMonth;
        // Adds 1 because Calendar months start at 0.
        mMonth=(c.get(Calendar.MONTH) + 1);
        return mMonth;
    }
    public static int todayYear() {
        final Calendar c = Calendar.getInstance();
        int mYear;
        mYear = c.get(Calendar.YEAR);
        return mYear;
    }

}
