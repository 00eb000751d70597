/*
 * Signs a new user in through LoginActivity and checks what is saved locally and what the home
 * screen shows. It then checks that a second launch of the login screen goes straight to the home
 * screen without any click.
 */
package com.bravevik.free.travel.chat.singles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.TestServer;
import com.bravevik.free.travel.chat.singles.utils.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }


    @Test
    public void newUserSignsInAndComesBackWithoutSigningIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click signs in the test account; afterwards the saved id must be exactly 24
        // characters and the token non-empty.
        login.findViewById(R.id.login_button).performClick();
        Intent home = TestServer.waitForStart(HomeActivity.class);

        Me me = new Me(login);
        assertEquals(24, me.loadId().length());
        assertTrue(me.loadToken().length() > 0);
        assertEquals("Alex", me.loadMe().getFirst_name());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager must hold one page per entry of HomeActivity.PAGES and start on page 0. Once
        // the home screen is set up, the saved socket value must be "profile".
        assertEquals(HomeActivity.PAGES.length, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("profile", me.loadSocket());

        // started again, the saved user goes straight on to the home screen
        Robolectric.buildActivity(LoginActivity.class).setup();
        // No click is made on this second login screen, so a HomeActivity start can only come from
        // the saved sign-in.
        assertNotNull(TestServer.waitForStart(HomeActivity.class));
    }
}
