package com.ats.fnb.pos.ats_bill;

import android.content.Context;

import org.robolectric.Robolectric;

import java.sql.Connection;
import java.sql.Statement;

/** Stop-gap master rows until the shared MasterData fixture lands: server rows, then the app's sync. */
class I10Masters {
    static void load(Context context) throws Exception {
        try (Connection c = TestHost.server.openH2(); Statement s = c.createStatement()) {
            for (String t : new String[]{"KITCHEN", "ITEMGROUP", "ITEM", "S_ITEMRATE", "TAXTYPE", "LOCATION", "S_LOGIN", "PNAME", "PGROUP", "PGROUPDET"}) {
                s.execute("delete from " + t);
            }
            for (int k = 1; k <= 11; k++) {
                s.execute("insert into KITCHEN(KITDESC,DELETEDBY) values('K" + k + "'," + k + ")");
                s.execute("insert into ITEM(ITEMID,ITEMCODE,ITEMDESC,ITEMGROUP,TAXTYPE,TAXID,OLDRATE,NEWRATE,LOCATION,LOCATIONID,DELETEDBY) values("
                        + k + ",'" + k + "','ITEM" + k + "','G1','GST',1,10.5,10.5,'MAIN',1," + k + ")");
            }
            s.execute("insert into ITEMGROUP(GROUPDESC,MON,TUE,WED,THU,FRI,SAT,SUN) values('G1',1,1,1,1,1,1,1)");
            s.execute("insert into TAXTYPE(TAXID,TAXTYPE,TAXRATE) values(1,'GST',5)");
            s.execute("insert into LOCATION(LOCATION,LOCATIONID,SHORTNAME) values('MAIN',1,'MN')");
            s.execute("insert into S_LOGIN(LOGINID,USERNAME,PASSWORD,LOCATIONID) values(7,'ANN','pw',1)");
        }
        TestHost.serverDetails(context);
        Robolectric.setupActivity(LoginActivity.class);
        Sync_Transaction.mContext = context;
        Sync_Transaction.sycnMaster(null);
    }
}
