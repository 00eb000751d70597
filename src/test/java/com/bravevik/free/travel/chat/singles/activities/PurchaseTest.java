/*
 * Drives the app's purchase screens under Robolectric against the TestServer backend. Helpers sign
 * in through LoginActivity, build HomeActivity on a chosen page, find a page's fragment view, and
 * click buttons to build whichever activity the click started. The first test reaches each
 * purchase screen from the likes and profile pages and checks that its products show as unbought
 * and that buying is refused while billing is not initialized. The second test feeds the premium
 * screen's billing handler a purchase directly. It then checks that the server and the stored flag
 * record the paid state, and that the profile's chat button becomes visible.
 */
package com.bravevik.free.travel.chat.singles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.TestServer;
import com.bravevik.free.travel.chat.singles.fragments.LikesFragmentToPay;
import com.bravevik.free.travel.chat.singles.fragments.PeopleFragment2;
import com.bravevik.free.travel.chat.singles.fragments.ProfileFragmentTest;
import com.bravevik.free.travel.chat.singles.utils.Me;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.socket.client.Socket;

/** Issue 10: the purchase screens without a store, and a purchase the test answers as paid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before all tests in the class, because every test signs in against this
        // server.
        TestServer.start();
    }


    /** Signs Alex in and opens the home screen on the given page. */
    private static HomeActivity home(String position) throws Exception {
        // The login click is what starts HomeActivity, so the home screen is built from the intent
        // LoginActivity actually sent, with the page index added as the string extra "position".
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        Intent home = TestServer.waitForStart(HomeActivity.class).putExtra("position", position);
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /**
     * Returns the view of the first fragment of the given type that the home screen's manager
     * holds. It fails the test instead of returning null, so callers can use the view straight
     * away.
     */
    private static View pageOf(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static <T extends Activity> T open(View button, Class<T> screen) throws Exception {
        // Under Robolectric the click only records the started intent. Building from that intent
        // with setup is what runs the screen's lifecycle, so the returned activity is created and
        // resumed.
        button.performClick();
        return Robolectric.buildActivity(screen, TestServer.waitForStart(screen)).setup().get();
    }

    private static void assertUnpaid(Activity screen) {
        // Both the product line and the subscription line must read as not bought. Any single
        // digit is accepted, so the same check fits the plus and premium screens.
        assertTrue(((TextView) screen.findViewById(R.id.productIdTextView)).getText().toString()
                .matches("coin_test_\\d is not purchased"));
        assertTrue(((TextView) screen.findViewById(R.id.subscriptionIdTextView)).getText().toString()
                .matches("monthly_subscribe_\\d is not subscribed"));
        // With no store connected, the second plan button must only show the not-initialized toast
        // and leave the saved monthly_paid value unset.
        screen.findViewById(R.id.layoutButton2).performClick();
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, HomeActivity.getDefaults("monthly_paid", screen));
    }

    @Test
    public void purchaseScreensOpenFromTheirButtonsAndStayUnpaidWithoutAStore() throws Exception {
        // Position "8" must show LikesFragmentToPay, or pageOf fails the test before any click.
        HomeActivity likes = home("8");
        assertUnpaid(open(pageOf(likes, LikesFragmentToPay.class).findViewById(R.id.btnpremium), ActivityPurchase2.class));

        // This second home screen is built from an explicit intent rather than through login. The
        // user saved by the first sign-in stays, and position "4" must show ProfileFragmentTest
        // with both plan buttons.
        HomeActivity profile = Robolectric.buildActivity(HomeActivity.class,
                new Intent(likes, HomeActivity.class).putExtra("position", "4")).setup().get();
        View plans = pageOf(profile, ProfileFragmentTest.class);
        assertUnpaid(open(plans.findViewById(R.id.layoutButton1), ActivityPurchasePlus.class));
        assertUnpaid(open(plans.findViewById(R.id.layoutButton2), ActivityPurchasePremium.class));
    }

    /** Opens the deck's first card and tells whether its chat button shows. */
    private static boolean chatShows(Intent card) {
        // Runs the profile screen through setup for one visibility check and then tears it down.
        // The socket it opened is read by reflection and disconnected and closed before pause,
        // stop and destroy, so the two calls in one test do not leave live connections behind.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, card).setup();
        boolean shows = controller.get().findViewById(R.id.goToChat).getVisibility() == View.VISIBLE;
        Socket socket = ReflectionHelpers.getField(controller.get(), "socket");
        socket.disconnect().close();
        controller.pause().stop().destroy();
        return shows;
    }

    @Test
    public void completedPurchasePostsThePaidStateAndOpensTheChat() throws Exception {
        TestServer.signIn("pu-bob", "Bob", "male"); // on the deck, no push ids: chat only when paid
        // Location permission is granted before the home screen is built, since the deck page is
        // opened next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity deck = home("1");
        View cards = pageOf(deck, PeopleFragment2.class).findViewById(R.id.activity_main_card_stack_view);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda below record the intent, because a lambda can only
        // capture effectively final locals.
        Intent[] opened = new Intent[1];
        TestServer.waitFor(() -> { // tap the deck until its card has loaded
            cards.performClick();
            // Each pass drains every intent started since the last one. It keeps the last intent
            // aimed at DetailActivity and skips any other screen started in the meantime.
            for (Intent next; (next = app.getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(DetailActivity.class.getName())) {
                    opened[0] = next;
                }
            }
            return opened[0] != null;
        });
        Intent card = opened[0];
        assertEquals("Bob", card.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.name"));
        // Before any purchase, the chat button on this card's profile must be hidden.
        assertTrue(!chatShows(card));

        HomeActivity profile = Robolectric.buildActivity(HomeActivity.class,
                new Intent(deck, HomeActivity.class).putExtra("position", "4")).setup().get();
        ActivityPurchasePremium screen = open(pageOf(profile, ProfileFragmentTest.class).findViewById(R.id.layoutButton2),
                ActivityPurchasePremium.class);
        // test only: the billing library answers that the monthly plan was bought
        BillingProcessor bp = ReflectionHelpers.getField(screen, "bp");
        // The library's private event handler is pulled out by reflection and called as if the
        // store had confirmed monthly_subscribe_2. PurchaseInfo gets a minimal response JSON and a
        // signature string.
        BillingProcessor.IBillingHandler billing = ReflectionHelpers.getField(bp, "eventHandler");
        billing.onProductPurchased("monthly_subscribe_2", new PurchaseInfo(
                "{\"productId\":\"monthly_subscribe_2\",\"purchaseToken\":\"test\",\"purchaseTime\":0}", "test"));

        Me me = new Me(screen);
        // now is in seconds, like paytimeAndroid. The wait ends once the profile loaded from
        // storage shows a paid-until time later than now.
        long now = System.currentTimeMillis() / 1000;
        TestServer.waitFor(() -> me.loadMe().getPaytimeAndroid() > now);
        // The server's own record is then read. payableAndroid must be the string "true", and
        // paytimeAndroid must be more than 30 × 24 × 3600 = 2,592,000 seconds past now.
        JSONObject kept = new JSONObject(TestServer.call("me?_id=" + me.loadId(), me.loadToken(), null))
                .getJSONObject("data");
        assertEquals("true", kept.getString("payableAndroid"));
        assertTrue(kept.getInt("paytimeAndroid") > now + 30 * 24 * 3600);
        assertEquals("true", HomeActivity.getDefaults("monthly_paid", screen));

        // the reloaded paid-until time alone opens the chat
        HomeActivity.setDefaults("monthly_paid", "false", screen);
        // The same card intent is reused, so only the paid state differs from the first check.
        assertTrue(chatShows(card));
    }
}
