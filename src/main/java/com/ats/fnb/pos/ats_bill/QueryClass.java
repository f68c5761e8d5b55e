/*
 * Reads kitchen names and manages PGROUPDET rows. It uses the local SQLite database when
 * LoginActivity.WithoutInternet is set. For the insert and the max-id lookup it uses the JDBC
 * connection from LoginActivity.getCon() otherwise. The kitchen readers return names and append
 * each row's DELETEDBY to the shared FirstFragment.deletedby list in the same order, so the n-th
 * name from a call pairs with the n-th id that call appended.
 */
package com.ats.fnb.pos.ats_bill;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class QueryClass {

    String TAG = "Testing";
    /**
     * Overwritten by each instance method with its own SQL before use.
     */
    String query;
    PreparedStatement ps;
    ResultSet rs;
    PreparedStatement ps2;


    public ArrayList<String> AddItemsToKitchenArrayList(){

        ArrayList<String> al = new ArrayList<>(); // Kitchen names

        // Keeps only kitchens whose DELETEDBY also appears on some item. When WithoutInternet is
        // false nothing runs: the list comes back empty and deletedby is left untouched.
        query = "select kitdesc , kitchen.deletedby from kitchen where KITCHEN.DELETEDBY in (select distinct(item.DELETEDBY) from item)";

        if(LoginActivity.WithoutInternet){

            Cursor c;
            c = DatabaseAccess.database.rawQuery(query,null);
            c.moveToFirst();
            while (!c.isAfterLast()) {

                al.add(c.getString(0));

                FirstFragment.deletedby.add(c.getInt(1));

                c.moveToNext();
            }
        }
        return al;
    }
    public ArrayList<String> AddKitchenItems(){

        ArrayList<String> al = new ArrayList<>(); // Kitchen names

        query = "select kitdesc , kitchen.deletedby from kitchen ";

        if(LoginActivity.WithoutInternet){

            Cursor c;
            c = DatabaseAccess.database.rawQuery(query,null);
            c.moveToFirst();
            while (!c.isAfterLast()) {

                al.add(c.getString(0));

                FirstFragment.deletedby.add(c.getInt(1));

                c.moveToNext();
            }
        }
        return al;
    }

    /**
     * Offline this returns the new SQLite row id. Online it returns the JDBC update count (1 for
     * one row), or -1 if the JDBC insert throws.
     */
    public long saveIntoPgroupDet(String printerGroup , int pgId , String pgName , int kitchenDeletedBy , String kitDesc){

        final String insert = "insert into PGROUPDET(PGID,PGNAME,DELETEDBY,KITDESC,PGDID) values (?,?,?,?,?)";
        query = insert;

        if(LoginActivity.WithoutInternet){
            SQLiteStatement sqLiteStatement = DatabaseAccess.database.compileStatement(query);

            sqLiteStatement.bindLong(1 , pgId);
            sqLiteStatement.bindString(2 , pgName);
            sqLiteStatement.bindLong(3 , kitchenDeletedBy);
            sqLiteStatement.bindString(4 , kitDesc);
            // Example: a highest PGDID of 7 gives the new row PGDID 8.
            sqLiteStatement.bindLong(5 , getMaxPGDId() + 1);

            return sqLiteStatement.executeInsert();
        }else{
            try{
                int result;
                ps = LoginActivity.getCon().prepareStatement(query);

                ps.setInt(1 , pgId);
                ps.setString(2 , pgName);
                ps.setInt(3 , kitchenDeletedBy);
                ps.setString(4 , kitDesc);
                ps.setInt(5 , getMaxPGDId() + 1);

                result = ps.executeUpdate();
                return result;
            } catch (SQLException sq){
                sq.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Returns 0 when nothing is read. On the JDBC path an empty table's NULL maximum reads as 0
     * and a failed query also leaves 0, so the first row gets PGDID 1.
     */
    public static int getMaxPGDId() {
        int id = 0;
        String query = "select MAX(PGDID) from PGROUPDET";
        if (LoginActivity.WithoutInternet) {
            Cursor cursor = DatabaseAccess.database.rawQuery(query , null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                id = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            try {
                ResultSet resultSet = LoginActivity.getCon().createStatement().executeQuery(query);
                if (resultSet.next()) {
                    id = resultSet.getInt(1);
                }
            } catch (SQLException sq) {

            }
        }
        return id;
    }
}
