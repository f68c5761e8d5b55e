/*
 * Checks the KOT screens reached from MainActivity2's menu: pending KOTs, void KOT and table
 * shift. Each test starts with KotShiftFlow.openShift and one or more saveKot calls ordering TEA
 * (20) and COFFEE (30) for a table. Assertions read the screens' texts and toasts, then the local
 * KOT, KOTDISP, KOTDISP_DETAIL and KOTCANCEL tables through TestHost.rows. The void test also
 * reads the slip sent to the printer that openShift made.
 */
package com.ats.fnb.pos.ats_bill;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ats.fnb.pos.ats_bill.KotShiftFlow.*;
import static com.ats.fnb.pos.ats_bill.TestHost.printedAfter;
import static com.ats.fnb.pos.ats_bill.TestHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KotTest {

    @Test
    public void pendingKotsListTheOpenTablesLines() throws Exception {
        MainActivity2 main = openShift();
        main = saveKot(main, "2", MasterData.TEA, MasterData.COFFEE);
        // Kept because each line's row shows the KOT time, which the test cannot fix in advance.
        String savedAt = SecondFragment.createdon;

        PendingKOTActivity pending = menu(main, R.id.pending_kot, PendingKOTActivity.class);
        // 50.0 is TEA 20 plus COFFEE 30 on the only open table, 2.
        assertEquals("Total Pending Order Amount is :50.0\nTables\n2\n", TestHost.texts(pending.findViewById(android.R.id.content)));
        tap((RecyclerView) pending.findViewById(R.id.table_recyclerview), "2");

        RecyclerView lines = pending.findViewById(R.id.pending_kot_recyclerview);
        // Each ordered item has one line, each at quantity 1.
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("TEA\n[null]\n" + savedAt + "\n1\n20.0\n", TestHost.texts(row(lines, "TEA")));
        assertEquals("COFFEE\n[null]\n" + savedAt + "\n1\n30.0\n", TestHost.texts(row(lines, "COFFEE")));
        // Tapping a table also raises a toast naming it.
        assertEquals("Table : 2 selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voidKotZeroesTheChosenLineRecordsAndPrintsIt() throws Exception {
        MainActivity2 main = openShift();
        main = saveKot(main, "2", MasterData.TEA, MasterData.COFFEE);

        VoidKOTActivity screen = menu(main, R.id.void_kot, VoidKOTActivity.class);
        tap((RecyclerView) screen.findViewById(R.id.table_recyclerview), "2");
        assertEquals("KOT Amount is :50.0", ((TextView) screen.findViewById(R.id.total_amount)).getText().toString());
        tap((RecyclerView) screen.findViewById(R.id.pending_kot_recyclerview), "COFFEE");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.void_item_button).getVisibility());
        ((Spinner) screen.findViewById(R.id.reason_spinner)).setSelection(3);
        idle();
        screen.findViewById(R.id.void_item_button).performClick();
        idle();

        assertEquals("ITEM VOID SUCCESSFULL ", ShadowToast.getTextOfLatestToast());
        // The voided line stays, with quantity and amount zeroed, the old quantity 1 in QTYPREV
        // and the reason; TEA is untouched.
        assertEquals("COFFEE|0|0|1|GUEST COMPLAINT\nTEA|1|20|null|null\n",
                rows("select ITEMDESC, QTY, AMOUNT, QTYPREV, REASON from KOT where TABLENO = '2' order by ITEMDESC"));
        assertEquals("0\n", rows("select QTY from KOTDISP_DETAIL where ITEMDESC = 'COFFEE'"));
        // One cancel record: id 1, the item, the reason, table 2, the quantity before (1) and
        // after (0).
        assertEquals("1|COFFEE|GUEST COMPLAINT|2|1|0\n",
                rows("select KOTCANCELID, ITEMDESC, REASON, TABLENO, QTYPREV, QTY from KOTCANCEL"));
        // Takes the slip holding the reason line. The checks then look for the VOID heading with
        // KOT number 1, the table with the user, and the item padded to 32 characters followed by
        // the voided quantity 1.
        String slip = printedAfter(0, "REASON : GUEST COMPLAINT");
        assertTrue(slip, slip.contains("VOID K.O.T.\n\nKOTNo : 1 DT:"));
        assertTrue(slip, slip.contains("TBLNO : 2\t\tANNA\n"));
        assertTrue(slip, slip.contains("\n" + SecondFragment.padRight("COFFEE", 32) + "1\n\n\nREASON : GUEST COMPLAINT"));
    }

    @Test
    public void voidKotAsksForALineAgainAfterATableSwitch() throws Exception {
        MainActivity2 main = openShift();
        main = saveKot(main, "2", MasterData.TEA, MasterData.COFFEE);
        // A second table with a KOT gives the void screen another table to switch to.
        main = saveKot(main, "3", MasterData.TEA);

        VoidKOTActivity screen = menu(main, R.id.void_kot, VoidKOTActivity.class);
        tap((RecyclerView) screen.findViewById(R.id.table_recyclerview), "2");
        tap((RecyclerView) screen.findViewById(R.id.pending_kot_recyclerview), "COFFEE");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.void_item_button).getVisibility());
        tap((RecyclerView) screen.findViewById(R.id.table_recyclerview), "3");

        // Switching tables must hide the void button again, so a line picked on the previous table
        // cannot be voided without a fresh pick.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.void_item_button).getVisibility());
    }

    @Test
    public void tableShiftMovesTheOpenTablesKots() throws Exception {
        MainActivity2 main = openShift();
        main = saveKot(main, "2", MasterData.TEA, MasterData.COFFEE);

        TableShiftActivity screen = menu(main, R.id.table_shift, TableShiftActivity.class);
        tap((RecyclerView) screen.findViewById(R.id.filled_table_recyclerview), "2");
        RecyclerView free = screen.findViewById(R.id.unfilled_table_recyclerview);
        // Only free tables are offered: table 2 holds a KOT, so 1 and 3 are listed.
        assertEquals("1\n3\n", TestHost.texts(free));
        tap(free, "3");
        screen.findViewById(R.id.table_change_button).performClick();

        assertEquals("Update successfull", ShadowToast.getTextOfLatestToast());
        // After a successful shift the screen finishes itself.
        assertTrue(screen.isFinishing());
        // Together with the next two checks, this shows that the KOT, KOTDISP_DETAIL and KOTDISP
        // rows all carry table 3 and none is left on 2.
        assertEquals("3|COFFEE\n3|TEA\n", rows("select TABLENO, ITEMDESC from KOT order by ITEMDESC"));
        assertEquals("3|COFFEE\n3|TEA\n", rows("select TABLENO, ITEMDESC from KOTDISP_DETAIL order by ITEMDESC"));
        assertEquals("3\n", rows("select distinct TABLENO from KOTDISP"));
    }
}
