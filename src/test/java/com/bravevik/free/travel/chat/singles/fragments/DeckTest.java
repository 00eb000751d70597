/*
 * Exercises the swipe deck, the profile screen it opens and the Matches page against TestServer.
 * Each test places other users near a chosen position and signs a new user in there. home() sets
 * the login account and saved coordinates before LoginActivity runs, then builds HomeActivity on
 * the requested page, and dealt() waits until the deck's adapter is filled and a given name is on
 * top. drag and tap send raw motion events through the root view. Reflection reads private
 * adapters and sockets to check that each screen keeps one socket and closes it when destroyed.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.TestServer;
import com.bravevik.free.travel.chat.singles.activities.DetailActivity;
import com.bravevik.free.travel.chat.singles.activities.HomeActivity;
import com.bravevik.free.travel.chat.singles.activities.LoginActivity;
import com.bravevik.free.travel.chat.singles.internals.CardStackView;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.utils.Me;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import io.socket.client.Socket;

/** The swipe deck (PeopleFragment2), the profile it opens (DetailActivity) and the Matches page. */
@RunWith(RobolectricTestRunner.class)
public class DeckTest {

    /**
     * The shared Robolectric application, used for permissions, saved user data and the queue of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void freshStart() {
        // each test is a fresh start of the app, whose load guards are static
        PeopleFragment2.alreadyCalled = false;
        MatchFragment.alreadyCalled = false;
        // Fine and coarse location are both granted before every test, since each home screen here
        // is built with the deck among its pages.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void swipingRightRecordsYesAndBringsUpTheNextCard() throws Exception {
        // Bea sits 0.01 degrees of latitude from the signed-in user and Cleo 0.05, and the test
        // expects Bea on top with Cleo next.
        JSONObject bea = user("deck-bea", "Bea", 10.01, 10);
        user("deck-cleo", "Cleo", 10.05, 10);
        HomeActivity home = home("deck-adam", 10, 10, "1");
        CardStackView stack = dealt(home, "Bea");

        // A 200-pixel drag to the right counts as a yes. The server must then list the signed-in
        // user among Bea's likes, and Cleo must come to the top.
        drag(stack, 200);
        String adam = new Me(home).loadId();
        TestServer.waitFor(() -> TestServer.call("likes?_id=" + bea.getString("_id"), bea.getString("token"), null).contains(adam));
        TestServer.waitFor(() -> topName(stack).startsWith("Cleo"));
    }

    @Test
    public void tappingACardOpensTheProfileWithDistanceAndPercentages() throws Exception {
        JSONObject dora = user("detail-dora", "Dora", 20.05, 20);
        HomeActivity home = home("detail-dan", 20, 20, "1");
        CardStackView stack = dealt(home, "Dora");

        tap(stack);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        Me me = new Me(home);
        // The expected distance and percentages come from the server's distance call for the same
        // pair. The screen shows whole kilometres, so 5,560 metres reads as 5 after integer
        // division, followed by the km label.
        JSONObject expected = new JSONObject(TestServer.call("distance?_id=" + dora.getString("_id"), me.loadToken(),
                new JSONObject().put("_id", me.loadId()).put("target", dora.getString("_id"))));
        String km = expected.getInt("distance") / 1000 + " " + detail.getString(R.string.km_detail);
        TestServer.waitFor(() -> text(detail.findViewById(R.id.distance)).equals(km));
        assertEquals("Dora", text(detail.findViewById(R.id.name)));
        assertEquals(detail.getString(R.string.number1) + ": " + expected.getInt("number1") + " %", text(detail.findViewById(R.id.number1)));
        assertEquals(detail.getString(R.string.number3) + ": " + expected.getInt("number3") + " %", text(detail.findViewById(R.id.number3)));

        // save sends the visit
        detail.findViewById(R.id.saveBtn_detail).performClick();
        TestServer.waitFor(() -> TestServer.call("visits?_id=" + dora.getString("_id"), dora.getString("token"), null).contains(me.loadId()));
    }

    @Test
    public void aMutualYesAppearsInMatchesWhenThePageIsShownAgain() throws Exception {
        JSONObject fay = user("match-fay", "Fay", 30.01, 30);
        JSONObject eve = user("match-eve", "Eve", 30.02, 30);
        HomeActivity home = home("match-max", 30, 30, "1");
        // The deck must have loaded before the pager moves. With no match yet, the Matches page
        // must show the no_best status text.
        dealt(home, "Fay");
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(5);
        MatchFragment matches = page(home, MatchFragment.class);
        TestServer.waitFor(() -> matches.getView() != null
                && text(matches.getView().findViewById(R.id.status_text)).equals(home.getString(R.string.no_best)));

        Me me = new Me(home);
        // Both users review each other with yes directly on the server, which makes a mutual match
        // without touching the deck.
        TestServer.call("review", me.loadToken(), new JSONObject().put("user", me.loadId()).put("target", eve.getString("_id")).put("result", "yes"));
        TestServer.call("review", eve.getString("token"), new JSONObject().put("user", eve.getString("_id")).put("target", me.loadId()).put("result", "yes"));
        // Showing another page is what the test relies on to reload the Matches list, so the new
        // match becomes its only row.
        pager.setCurrentItem(6);
        RecyclerView list = matches.getView().findViewById(R.id.rv_recycler_view2);
        TestServer.waitFor(() -> list.getChildCount() == 1 && shows(list, "Eve"));

        // the card opens the profile and sends the visit
        list.getChildAt(0).findViewById(R.id.card_view_3).performClick();
        // The card click queues a DetailActivity intent carrying the match's name. The visit is
        // awaited before that activity is ever built, so the click itself must send it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Eve", intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.name"));
        TestServer.waitFor(() -> TestServer.call("visits?_id=" + eve.getString("_id"), eve.getString("token"), null).contains(me.loadId()));

        // Pass on that profile reviews Eve with no, and leaves the deck's top card (Fay) alone
        Robolectric.buildActivity(DetailActivity.class, intent).setup().get().findViewById(R.id.buttonNo).performClick();
        // at carries the signed-in user's id and position for the list calls. After the No, Eve
        // must no longer appear in the relate_no answer.
        JSONObject at = new JSONObject().put("_id", me.loadId()).put("lat", 30).put("long", 30);
        TestServer.waitFor(() -> !TestServer.call("relate_no?_id=" + me.loadId(), me.loadToken(), at).contains(eve.getString("_id")));
        // 1.5 seconds of main-looper time are run so that any delayed deck action has happened
        // before relate2 is checked to still hold Fay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(TestServer.call("relate2?_id=" + me.loadId(), me.loadToken(), at).contains(fay.getString("_id")));
    }

    /** Another user, signed in on the server, whose own list load gave it a position. */
    private static JSONObject user(String facebookId, String name, double lat, double lon) throws Exception {
        // Every helper user is female, while home() signs in as male.
        JSONObject user = TestServer.signIn(facebookId, name, "female");
        TestServer.call("relate2?_id=" + user.getString("_id"), user.getString("token"),
                new JSONObject().put("_id", user.getString("_id")).put("lat", lat).put("long", lon));
        return user;
    }

    /** Signs in through LoginActivity at that position and opens HomeActivity on that page. */
    private HomeActivity home(String facebookId, float lat, float lon, String position) throws Exception {
        // The account for the login click gets a distinct id per test, so each test starts as a
        // new user. The saved latitude and longitude are set before LoginActivity runs.
        LoginManager.setAccount(new JSONObject().put("id", facebookId).put("first_name", "Me")
                .put("gender", "male").put("birthday", "06/15/1990"));
        Me me = new Me(app);
        me.saveLatitude(lat);
        me.saveLongtitude(lon);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        // The peek waits without consuming the intent. The intent is then taken off the queue, so
        // later getNextStartedActivity calls see only intents started by the test's own actions.
        TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("position", position);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** The deck once its loads are done (the adapter the fragment swipes and taps is filled), name on top. */
    private CardStackView dealt(HomeActivity home, String name) throws Exception {
        PeopleFragment2 deck = page(home, PeopleFragment2.class);
        CardStackView stack = home.findViewById(R.id.activity_main_card_stack_view);
        // The fragment's adapter field is private, so it is read by reflection on every check of
        // the wait.
        Field adapter = PeopleFragment2.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        // The top card's text starts with the name and then a comma, so "Eve," cannot match a card
        // for Evelyn.
        TestServer.waitFor(() -> ((CardItemAdapter) adapter.get(deck)).getCount() > 0 && topName(stack).startsWith(name + ","));
        return stack;
    }

    private static <T> T page(HomeActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }


    private static String topName(CardStackView stack) {
        // The card on top is the stack's last child. An empty stack yields "", so startsWith
        // checks fail instead of throwing.
        int count = stack.getChildCount();
        return count == 0 ? "" : text(stack.getChildAt(count - 1).findViewById(R.id.item_card_name));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Depth-first search of the view tree for any TextView whose text starts with prefix.
     */
    private static boolean shows(View view, String prefix) {
        if (view instanceof TextView && text(view).startsWith(prefix)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), prefix)) return true;
            }
        }
        return false;
    }

    /** A finger drag across the screen, starting on the view's middle, in small steps. */
    private static void drag(View view, int dx) {
        // The finger moves 4 pixels per MOVE, 10 ms apart, so dx = 200 sends 50 moves reaching x +
        // 200 by 500 ms. The UP is stamped 10 × dx = 2000 ms after the down. When dx is not a
        // multiple of 4, the last move falls short and the UP alone reaches x + dx.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= dx / 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, x + 4 * i, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * dx, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /**
     * A down and an up at the view's centre, 50 ms apart, dispatched from the root so the stack
     * receives them as a real tap.
     */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aRecycledCardShowsItsOwnNameAndTheOnlineIcon() throws Exception {
        // A bare Activity is enough here, because both adapters are built directly with no home
        // screen or server list.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null); // as on a fresh start, before any screen made it
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        // Ann has a numeric birthday and an online time of now in seconds, and Bo has neither. The
        // online icon's drawable is awaited on Ann's card.
        People ann = person("Ann", "631152000", now), bo = person("Bo", "", "");
        CardItemAdapter cards = new CardItemAdapter(activity, null);
        cards.add(ann);
        cards.add(bo);
        View card = cards.getView(0, null, null);
        ImageView online = card.findViewById(R.id.notification);
        TestServer.waitFor(() -> online.getDrawable() != null);
        // Ann's view is passed back as convertView for position 1 and must be rebound with Bo's
        // name; the same holds for the second adapter class.
        assertEquals("Bo", text(cards.getView(1, card, null).findViewById(R.id.item_card_name)));
        CardItemAdapter2 cards2 = new CardItemAdapter2(activity, null);
        cards2.add(ann);
        cards2.add(bo);
        View card2 = cards2.getView(0, null, null);
        assertEquals("Bo", text(cards2.getView(1, card2, null).findViewById(R.id.item_card_name)));
    }

    @Test
    public void theCardsAndTheProfileEachKeepOneSocketAndTheProfileClosesIt() throws Exception {
        user("sock-gus", "Gus", 40.01, 40);
        user("sock-hal", "Hal", 40.02, 40);
        HomeActivity home = home("sock-ian", 40, 40, "1");
        CardStackView stack = dealt(home, "Gus");
        // The stack's adapter and the adapter's socket are private fields. The socket read before
        // the Yes click must be the same object after it, so a Yes does not replace it.
        CardItemAdapter cards = (CardItemAdapter) field(stack, "adapter");
        Object cardSocket = field(cards, "socket");
        stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.buttonYes_1).performClick();
        assertSame(cardSocket, field(cards, "socket"));

        TestServer.waitFor(() -> topName(stack).startsWith("Hal"));
        // Once Hal is on top, the tap opens Hal's profile. Saving must keep the profile's socket
        // object, which must connect, and destroying the activity must disconnect it.
        tap(stack);
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Socket socket = (Socket) field(detail.get(), "socket");
        detail.get().findViewById(R.id.saveBtn_detail).performClick();
        assertSame(socket, field(detail.get(), "socket"));
        TestServer.waitFor(socket::connected);
        detail.destroy();
        TestServer.waitFor(() -> !socket.connected());
    }

    private static People person(String name, String birthday, String online) {
        // People takes many positional fields. Only the name (given twice), the birthday and the
        // online time are set; the rest are empty strings, an empty list, false, zero and null.
        return new People(name, "", name, "", "", "", "", "", "", birthday, "", "", "", "", "", "", "", "", "", "", "", "",
                new ArrayList<>(), online, false, "", 0, null);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only finds fields declared on the object's own class, so a field
        // inherited from a superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A match who gave no birthday shows by name on the Matches page, whose live socket closes with the page. */
    @Test
    public void aMatchWithoutBirthdayShowsByNameAndThePageClosesItsSocket() throws Exception {
        // The raw signin body carries only facebookId, first_name and gender, so this match has no
        // birthday, which is the case under test.
        JSONObject gia = new JSONObject(TestServer.call("signin", null, new JSONObject().put("facebookId", "match-gia").put("first_name", "Gia").put("gender", "female")));
        TestServer.call("relate2?_id=" + gia.getString("_id"), gia.getString("token"),
                new JSONObject().put("_id", gia.getString("_id")).put("lat", 45.01).put("long", 45));
        // This HomeActivity only serves to sign in and save the user, and both yes reviews are
        // made after it.
        Me me = new Me(home("match-moe", 45, 45, "1"));
        TestServer.call("review", me.loadToken(), new JSONObject().put("user", me.loadId()).put("target", gia.getString("_id")).put("result", "yes"));
        TestServer.call("review", gia.getString("token"), new JSONObject().put("user", gia.getString("_id")).put("target", me.loadId()).put("result", "yes"));

        // A new HomeActivity is kept by its controller so that it can be destroyed later, and it
        // opens straight on position "6". The Matches page's socket must connect while the page is
        // shown and disconnect after destroy.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("position", "6")).setup();
        MatchFragment matches = page(home.get(), MatchFragment.class);
        RecyclerView list = matches.getView().findViewById(R.id.rv_recycler_view2);
        TestServer.waitFor(() -> list.getChildCount() == 1 && shows(list, "Gia"));
        Socket socket = (Socket) field(matches, "socket");
        TestServer.waitFor(socket::connected);
        home.destroy();
        TestServer.waitFor(() -> !socket.connected());
    }
}
