package com.ats.fnb.pos.ats_bill;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    static String rows(SQLiteDatabase db, String sql) {
        StringBuilder out = new StringBuilder();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            out.append('\n');
        }
        c.close();
        return out.toString();
    }

    @Test
    public void masterDownloadFillsTheLocalMastersAndTheUserCanOpenAShift() throws Exception {
        Context context = TestHost.device();
        MasterData.load(context);
        assertEquals("all record synced ", ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = TestHost.local(context);
        assertEquals("1|ANNA|1234|v111|c222|d333|b444|e555|i666\n",
                rows(db, "select loginid,username,password,void,comp,disc,bill,editbill,compitem from s_login"));
        assertEquals("1|TEA|HOT DRINKS|20|1\n2|COFFEE|HOT DRINKS|30|1\n3|BEER|BEERS|50|2\n",
                rows(db, "select itemid,itemdesc,itemgroup,newrate,deletedby from item order by itemid"));
        assertEquals("1|KITCHEN\n2|BAR\n3|KITCHEN 3\n", rows(db, "select deletedby,kitdesc from kitchen where deletedby <= 3 order by deletedby"));
        assertEquals("1|1|NO SUGAR|2\n2|2|EXTRA MILK|2\n", rows(db, "select miid,mid,mdesc,itemid from modifieritem order by miid"));

        ActivityController<MainActivity2> main = MasterData.loginAndOpenShift();
        assertEquals("1|ANNA|500\n", rows(db, "select employeeid,empname,opnbal from outletemployee"));
        assertEquals("[null]\nAmount : 0\nKITCHEN\nBAR\nHOT DRINKS\nCOFFEE\n30.0\n-\n0\n+\nTEA\n20.0\n-\n0\n+\nHome\nMy Orders\nPayment\n",
                TestHost.texts(main.get().findViewById(android.R.id.content)));

        MasterData.printers(main.get());
        assertEquals("1|ALL KITCHENS\n", rows(db, "select pgid,pgname from pgroup"));
        assertEquals("1|ALL KITCHENS|1|KITCHEN\n1|ALL KITCHENS|2|BAR\n", rows(db, "select pgid,pgname,deletedby,kitdesc from pgroupdet order by deletedby"));
        assertEquals("1|COUNTER|1|ALL KITCHENS|" + TestHost.IP + "|1|1\n", rows(db, "select pid,pname,pgid,pgname,ipaddress,bill,kot from pname"));
    }
}
