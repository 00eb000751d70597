/*
 * Checks the privacy and terms screens opened from the home screen's menu, and account deletion
 * from the privacy screen, against TestServer. Each test signs in through LoginActivity, clicks a
 * menu item and builds the activity that click started. A document screen is compared field by
 * field with what the server returns for the same path and the user's token.
 */
package com.bravevik.free.travel.chat.singles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.TestServer;
import com.bravevik.free.travel.chat.singles.utils.Me;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** PrivacyActivity and TermsActivity, opened from HomeActivity's menu (the device language here is English). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * View ids of the thirteen title fields, in order: index i holds the view that must show the
     * document field "title" + (i + 1).
     */
    private static final int[] TITLES = {R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title6,
            R.id.title7, R.id.title8, R.id.title9, R.id.title10, R.id.title11, R.id.title12, R.id.title13};

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }


    private static HomeActivity signInToHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        return Robolectric.buildActivity(HomeActivity.class, TestServer.waitForStart(HomeActivity.class)).setup().get();
    }

    private static <T extends Activity> T openFromMenu(HomeActivity home, int item, Class<T> screen) throws Exception {
        // The menu click only records the started intent, and the screen is built from that
        // intent, so the test never writes these intents itself.
        shadowOf(home).clickMenuItem(item);
        return Robolectric.buildActivity(screen, TestServer.waitForStart(screen)).setup().get();
    }

    private static void assertShowsDocument(Activity screen, String path) throws Exception {
        // The expected document is fetched with the signed-in user's token. The screen fills its
        // titles on its own, so the test waits for title1 to match first and only then compares
        // all thirteen.
        JSONObject document = new JSONObject(TestServer.call(path, new Me(screen).loadToken(), null)).getJSONObject("data");
        TestServer.waitFor(() -> ((TextView) screen.findViewById(R.id.title1)).getText().toString()
                .equals(document.getString("title1")));
        for (int i = 0; i < TITLES.length; i++) {
            assertEquals(document.getString("title" + (i + 1)), ((TextView) screen.findViewById(TITLES[i])).getText().toString());
        }
    }

    @Test
    public void menuOpensPrivacyAndTermsWithTheirDocuments() throws Exception {
        HomeActivity home = signInToHome();
        PrivacyActivity privacy = openFromMenu(home, R.id.action_privacy, PrivacyActivity.class);
        assertShowsDocument(privacy, "user/privacy?_id=5ed24f597c213e044cc020c8");
        // Privacy also leads to the about screen; waitForStart confirms the click started
        // ActivityAboutApp.
        privacy.findViewById(R.id.about_app).performClick();
        Robolectric.buildActivity(ActivityAboutApp.class, TestServer.waitForStart(ActivityAboutApp.class)).setup();
        assertShowsDocument(openFromMenu(home, R.id.action_terms, TermsActivity.class),
                "user/terms?_id=5ed250787c213e044cc020f6");
    }

    @Test
    public void deletingTheAccountRemovesTheUserAndEndsOnLogin() throws Exception {
        PrivacyActivity privacy = openFromMenu(signInToHome(), R.id.action_privacy, PrivacyActivity.class);
        Me me = new Me(privacy);
        String id = me.loadId();
        // The lookup uses a second user's token, so it still works once the first user's token is
        // cleared. Before deletion, the answer must contain the id.
        String otherToken = TestServer.signIn("fb-watcher", "Wendy", "female").getString("token");
        assertTrue(TestServer.call("me?_id=" + id, otherToken, null).contains(id));

        privacy.findViewById(R.id.delete_account).performClick();
        // The delete button asks for confirmation, and the positive button of the latest dialog
        // confirms it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Deletion must end on the login screen, with the stored id and token both empty strings.
        // The server must then answer the same lookup with "no such user".
        TestServer.waitForStart(LoginActivity.class);
        assertEquals("", me.loadId());
        assertEquals("", me.loadToken());
        TestServer.waitFor(() -> TestServer.call("me?_id=" + id, otherToken, null).contains("no such user"));
    }
}
