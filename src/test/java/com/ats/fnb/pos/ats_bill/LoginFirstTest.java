/*
 * Opens the LoginFirst licence screen on a fresh device, checks that it shows only the user name
 * and password fields and the login button, then submits an address and password that no licence
 * is known for.
 */
package com.ats.fnb.pos.ats_bill;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFirstTest {

    @Test
    public void licenceScreenShowsAndRefusesAnUnknownLicence() throws Exception {
        TestHost.device();
        LoginFirst screen = Robolectric.setupActivity(LoginFirst.class);
        assertEquals("[User name]\n[Password]\nLogin\n", TestHost.texts(screen.findViewById(R.id.login).getRootView().findViewById(android.R.id.content)));

        ((TextView) screen.findViewById(R.id.userName)).setText("owner@example.com");
        ((TextView) screen.findViewById(R.id.password)).setText("secret");
        screen.findViewById(R.id.login).performClick();

        // A refusal starts no activity, clears the user name and leaves the screen open. The
        // first-run flag reads true, which is also the default used when it is unset, so it is
        // true whether or not it was written.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", ((TextView) screen.findViewById(R.id.userName)).getText().toString());
        assertTrue(screen.getSharedPreferences("PERFERENCE", 0).getBoolean("isfirstrun", true));
        assertFalse(screen.isFinishing());
    }
}
