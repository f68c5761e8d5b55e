/*
 * Covers login through LoginActivity via TestHost.login in four cases. A user from the master
 * download logs in against the local copy. A wrong password is refused. A user known only to the
 * server logs in after the connection is set up on FirstServerConnection. Statements run through
 * LoginActivity.getCon() must behave as on the server, rollback included. TestHost.login gives
 * null for a refused login, which the wrong-password test relies on.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void localUserReachesTheHomeScreen() throws Exception {
        Context context = TestHost.device();
        MasterData.load(context);
        // the server is gone: the user downloaded with the masters logs in from the local copy
        context.getSharedPreferences("ServerDetails", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity.closeCon();

        ActivityController<MainActivity2> main = TestHost.login(MasterData.USER, MasterData.PASSWORD);

        assertNotNull(main);
        // The values 1, ANNA and 1 match MasterData's login row; the void and item-comp passwords
        // below also come from the downloaded S_LOGIN row.
        assertArrayEquals(new String[]{"1", "ANNA", "1"}, MainActivity2.credential);
        assertEquals(MasterData.LOGINID, LoginActivity.loginid);
        assertEquals(MasterData.VOID_PW, LoginActivity.voidBill);
        assertEquals(MasterData.COMPITEM_PW, LoginActivity.compitem);
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(shown instanceof FirstFragment);
    }

    @Test
    public void wrongPasswordSaysSoAndStays() throws Exception {
        Context context = TestHost.device();
        // A single local user with password 1234; logging in with 4321 must be refused.
        TestHost.localUser(context, 4, "ANNA", "1234");

        assertNull(TestHost.login("ANNA", "4321"));
        assertEquals("Invalid User Name or Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverSetUpThenLoginWithAUserKnownOnlyToTheServer() throws Exception {
        TestHost.device();
        try (Connection c = TestHost.serverConnection(); Statement st = c.createStatement()) {
            // Emptying s_login leaves loginid 9 as the only server user, so SERVER can only be
            // known from the server.
            st.executeUpdate("delete from s_login");
            st.executeUpdate("insert into s_login(loginid,username,password,void) values(9,'SERVER','pw','v9')");
        }
        FirstServerConnection setup = Robolectric.setupActivity(FirstServerConnection.class);
        ((TextView) setup.findViewById(R.id.ipaddress_edittext)).setText(TestHost.IP);
        ((TextView) setup.findViewById(R.id.dbname_edittext)).setText("pos");
        ((TextView) setup.findViewById(R.id.username_edittext)).setText("sa");
        ((TextView) setup.findViewById(R.id.password_edittext)).setText("x");
        // The entered details are tested with a connection check before saving; saving then moves
        // on to LoginActivity.
        setup.findViewById(R.id.connectionCheck).performClick();
        assertEquals("Connection Established", ShadowToast.getTextOfLatestToast());
        setup.findViewById(R.id.btnsave).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());

        assertNotNull(TestHost.login("SERVER", "pw"));
        // Both values come from the server row inserted above, not from the masters.
        assertEquals(9, LoginActivity.loginid);
        assertEquals("v9", LoginActivity.voidBill);
    }

    @Test
    public void statementsThroughGetConComeBackAsTheServerComputedThem() throws Exception {
        Context context = TestHost.device();
        // The saved details point LoginActivity at the server before getCon() is called.
        TestHost.serverDetails(context);
        Robolectric.setupActivity(LoginActivity.class);
        Connection con = LoginActivity.getCon();
        Statement st = con.createStatement();
        st.executeUpdate("delete from paytype");
        PreparedStatement insert = con.prepareStatement("insert into paytype(paytype,payid) values(?,?)");
        insert.setString(1, "CASH");
        insert.setInt(2, 1);
        assertEquals(1, insert.executeUpdate());
        // One row is updated, and payid goes from 1 to 2, the value read back after the rollback.
        assertEquals(1, st.executeUpdate("update paytype set payid = payid + 1 where paytype = 'CASH'"));

        con.setAutoCommit(false);
        st.executeUpdate("delete from paytype");
        // Only the delete run after autocommit was turned off is undone; the earlier insert and
        // update stay, so CASH with payid 2 remains.
        con.rollback();
        ResultSet rs = st.executeQuery("select paytype, payid from paytype");
        assertTrue(rs.next());
        assertEquals("CASH", rs.getString(1));
        assertEquals(2, rs.getInt(2));
        // This delete runs inside the transaction, and the commit below makes it visible to a
        // separate connection.
        assertEquals(1, st.executeUpdate("delete from paytype"));
        con.commit();
        con.setAutoCommit(true);
        // A fresh connection from TestHost finds paytype empty, so the commit reached the server.
        assertFalse(TestHost.serverConnection().createStatement().executeQuery("select * from paytype").next());
    }
}
