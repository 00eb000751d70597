/*
 * End-to-end Robolectric tests of the chat pages against the Node server that TestServer runs. The
 * app signs in through LoginActivity, other users are created and matched over REST, and a
 * socket.io client in the test plays the other side. Most steps wait through TestServer.waitFor,
 * because answers arrive on network threads and reach the UI through the main looper. After the
 * two-way conversation test, three shorter tests cover socket shutdown, a failed list refresh, and
 * a page made visible before it has a view.
 */
package com.bravevik.free.travel.chat.singles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.TestServer;
import com.bravevik.free.travel.chat.singles.fragments.ChatAdapter;
import com.bravevik.free.travel.chat.singles.fragments.ChatFragment;
import com.bravevik.free.travel.chat.singles.fragments.ChatFragmentTest;
import com.bravevik.free.travel.chat.singles.models.ChatMessage;
import com.bravevik.free.travel.chat.singles.utils.Me;

import org.json.JSONArray;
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Alex, signed in through the app, and Bea, on the server and a socket of the test, talk from the chat page. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Starts the server or reuses it, and sets Me.BASE_URL before any activity is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }


    /**
     * Posts a "yes" review in each direction, each with the reviewer's own token; the first test
     * relies on this to list Bea and Dana on Alex's pages.
     */
    private static void match(JSONObject a, JSONObject b) throws Exception {
        for (JSONObject[] p : new JSONObject[][]{{a, b}, {b, a}}) {
            TestServer.call("review", p[0].getString("token"), new JSONObject().put("user", p[0].getString("_id"))
                    .put("target", p[1].getString("_id")).put("result", "yes"));
        }
    }

    /**
     * Payload of a client:message event; time is in milliseconds, as callers pass offsets from
     * System.currentTimeMillis().
     */
    private static JSONObject text(String from, String to, String name, String message, long time) throws Exception {
        return new JSONObject().put("user", from).put("recipient", to).put("username", name).put("message", message).put("time", time);
    }

    private static ChatAdapter.MyViewHolder row(Fragment page, int position) {
        RecyclerView rv = page.getView().findViewById(R.id.rv_recycler_view);
        // Null when that position has no laid-out holder, for example before the list has loaded.
        return (ChatAdapter.MyViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    private static boolean rowShows(Fragment page, int position, String name, String message) {
        ChatAdapter.MyViewHolder row = row(page, position);
        // Returns false on a null row, so waitFor can poll it while the list is still empty.
        return row != null && row.mTextView.getText().toString().equals(name) && row.mText.getText().toString().equals(message);
    }

    private static JSONObject heard(List<JSONObject> heard, String from, String message) {
        // Returns the first heard message from that sender with that exact text, or null; picture
        // messages carry an empty text.
        for (JSONObject m : heard) if (m.optString("user").equals(from) && m.optString("message").equals(message)) return m;
        return null;
    }

    private static List<ChatMessage> shown(Activity chat) {
        ListView list = chat.findViewById(R.id.messagesContainer);
        // A snapshot of the adapter's items at call time; it does not follow later changes.
        List<ChatMessage> messages = new CopyOnWriteArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) messages.add((ChatMessage) list.getAdapter().getItem(i));
        return messages;
    }

    @Test
    public void textsAndPicturesGoBothWaysFromTheChatPage() throws Exception {
        // Fixed Facebook ids. Carl is never matched with Alex, yet the test expects his message to
        // put him at the top of Alex's lists.
        JSONObject bea = TestServer.signIn("fb-bea", "Bea", "female");
        JSONObject carl = TestServer.signIn("fb-carl", "Carl", "male");
        JSONObject dana = TestServer.signIn("fb-dana", "Dana", "female");
        String beaId = bea.getString("_id"), beaToken = bea.getString("token"), carlId = carl.getString("_id");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click leads to an activity start, which is taken off the queue unread; new Me(login)
        // then reads back the id and token the sign-in stored.
        login.findViewById(R.id.login_button).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        TestServer.waitFor(() -> app.peekNextStartedActivity() != null);
        app.getNextStartedActivity();
        Me me = new Me(login);
        JSONObject alex = new JSONObject().put("_id", me.loadId()).put("token", me.loadToken());
        String alexId = me.loadId();
        match(alex, bea);
        match(alex, dana);

        // Bea's device: a socket that hears every server:message; Carl wrote to Alex an hour ago
        List<JSONObject> heard = new CopyOnWriteArrayList<>();
        Socket socket = IO.socket(TestServer.url);
        // The listener is added before connect so no broadcast is missed.
        socket.on("server:message", args -> heard.add((JSONObject) args[0]));
        socket.connect();
        try {
            // Dated an hour (3600000 ms) back so every later message sorts above it.
            socket.emit("client:message", text(carlId, alexId, "Carl", "Old news", System.currentTimeMillis() - 3600000));
            TestServer.waitFor(() -> heard(heard, carlId, "Old news") != null);

            // Alex's chat page (10) and the page beside it (11) list Carl (newest), then Bea and Dana with no message
            app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent().putExtra("position", "10")).setup().get();
            Fragment accepted = null, peers = null;
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChatFragment) accepted = f;
                if (f instanceof ChatFragmentTest) peers = f;
            }
            // The pages are found by type and copied into final locals, which the lambdas need.
            final Fragment chatPage = accepted, peersPage = peers;
            // Both pages must show the same order: newest message first, then the rows with no
            // message.
            for (Fragment page : new Fragment[]{chatPage, peersPage}) {
                TestServer.waitFor(() -> rowShows(page, 0, "Carl", "Old news") && rowShows(page, 1, "Bea", "")
                        && rowShows(page, 2, "Dana", ""));
            }

            // Alex opens Bea's row and writes to her
            row(chatPage, 1).mCardView.performClick();
            // Row 1 is Bea. Her row's click only queued this intent, so the test builds
            // ChatActivity from it itself.
            Intent toBea = app.getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), toBea.getComponent().getClassName());
            ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, toBea).setup();
            ChatActivity chat = controller.get();
            ((EditText) chat.findViewById(R.id.messageEdit)).setText("Hello Bea");
            chat.findViewById(R.id.chatSendButton).performClick();
            // Waits for both the server's broadcast and the local row, so one send shows exactly
            // one row.
            TestServer.waitFor(() -> heard(heard, alexId, "Hello Bea") != null && shown(chat).size() == 1);
            assertEquals(beaId, heard(heard, alexId, "Hello Bea").getString("recipient"));
            assertTrue(shown(chat).get(0).getIsme());
            // Reads the conversation and then Bea's chat list over REST with her token, as her
            // device would.
            JSONArray beasView = new JSONArray(TestServer.call("messages?_id=" + beaId + "&userid=" + alexId, beaToken, null));
            assertEquals("Hello Bea", beasView.getJSONObject(0).getString("message"));
            JSONObject beasList = new JSONArray(TestServer.call("accepted?_id=" + beaId, beaToken, null)).getJSONObject(0);
            assertEquals(alexId, beasList.getString("_id"));
            assertEquals("Hello Bea", beasList.getJSONObject("message").getString("message"));

            // Bea answers: live in Alex's conversation (and marked seen), and on top of both pages, highlighted
            socket.emit("client:message", text(beaId, alexId, "Bea", "Hi Alex", System.currentTimeMillis()));
            TestServer.waitFor(() -> shown(chat).size() == 2);
            assertEquals("Hi Alex", shown(chat).get(1).getMessage());
            assertFalse(shown(chat).get(1).getIsme());
            // The reply's seen flag turns true once the open conversation marks it; index 1 is
            // Bea's reply, after Alex's message.
            TestServer.waitFor(() -> new JSONArray(TestServer.call("messages?_id=" + beaId + "&userid=" + alexId,
                    beaToken, null)).getJSONObject(1).getBoolean("seen"));
            for (Fragment page : new Fragment[]{chatPage, peersPage}) {
                TestServer.waitFor(() -> rowShows(page, 0, "Bea", "Hi Alex") && rowShows(page, 1, "Carl", "Old news"));
                // The highlight is a bold typeface on the message text of row 0.
                assertEquals(Typeface.BOLD, row(page, 0).mText.getTypeface().getStyle());
            }
            // a row that showed a message, bound again to someone with none, shows nothing
            RecyclerView rv = chatPage.getView().findViewById(R.id.rv_recycler_view);
            // Position 2 is Dana, who has no message, bound into the holder that showed Carl's
            // text.
            rv.getAdapter().onBindViewHolder(row(chatPage, 1), 2);
            assertEquals("", row(chatPage, 1).mText.getText().toString());

            // Alex sends a picture from the picker: Bea hears it, and Alex's conversation shows it
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
            // A 4x4 PNG written to the cache dir is the photo the picker returns.
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            chat.findViewById(R.id.chatPictureButton).performClick();
            // The picture button queues a picker intent; its result comes back as a file: Uri to
            // that PNG.
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(file)));
            TestServer.waitFor(() -> heard(heard, alexId, "") != null && shown(chat).size() == 3);
            assertEquals(beaId, heard(heard, alexId, "").getString("recipient"));
            String picture = heard(heard, alexId, "").getString("picture");
            // The uploaded picture is served from the test server, and the conversation row keeps
            // that same URL.
            assertTrue(picture.startsWith(TestServer.url));
            assertEquals(picture, shown(chat).get(2).getPicture());
            assertEquals("", shown(chat).get(2).getMessage());

            // Alex's other device writes to Carl: no reload for Alex until he pulls the peers page
            socket.emit("client:message", text(alexId, carlId, "Alex", "See you", System.currentTimeMillis() + 60000));
            // Sent with Alex's id from the test socket, one minute ahead so it is the newest
            // message.
            TestServer.waitFor(() -> heard(heard, alexId, "See you") != null);
            // SwipeRefreshLayout keeps its listener in the private mListener, which is read here
            // to run a pull-to-refresh directly.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(peersPage.getView().findViewById(R.id.swipe_container))).onRefresh();
            TestServer.waitFor(() -> rowShows(peersPage, 0, "Carl", "See you"));

            // opened again, the conversation has the earlier messages
            controller.pause().stop().destroy();
            // A new ChatActivity built from the same intent must reload all three messages from
            // the server, in order.
            controller = Robolectric.buildActivity(ChatActivity.class, toBea).setup();
            ChatActivity again = controller.get();
            TestServer.waitFor(() -> shown(again).size() == 3);
            assertEquals("Hello Bea", shown(again).get(0).getMessage());
            assertEquals("Hi Alex", shown(again).get(1).getMessage());
            assertEquals(picture, shown(again).get(2).getPicture());
            controller.pause().stop().destroy();
        } finally {
            // Closed even when an assertion fails, so the connection does not outlive the test.
            socket.disconnect();
            socket.close();
        }
    }

    /**
     * Signs Alex in through LoginActivity, discarding starts until HomeActivity's, and grants the
     * location permissions the chat pages ask for.
     */
    private static Me signInAlex() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        TestServer.waitForStart(HomeActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return new Me(login);
    }

    /**
     * Index 0 holds the ChatFragment and index 1 the ChatFragmentTest; an entry stays null if that
     * page is absent.
     */
    private static Fragment[] chatPages(HomeActivity home) {
        Fragment[] pages = new Fragment[2];
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) pages[0] = f;
            if (f instanceof ChatFragmentTest) pages[1] = f;
        }
        return pages;
    }

    @Test
    public void closedChatPagesCloseTheirSocketsAndIgnoreLateMessages() throws Exception {
        String alexId = signInAlex().loadId();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("position", "10")).setup();
        List<Socket> sockets = new CopyOnWriteArrayList<>();
        for (Fragment page : chatPages(controller.get())) {
            // Reads each page's private socket field by reflection so the test can watch the
            // connection.
            Field field = page.getClass().getDeclaredField("socket");
            field.setAccessible(true);
            sockets.add((Socket) field.get(page));
        }
        // Both sockets must connect first, or the later wait for the disconnect would pass
        // trivially.
        TestServer.waitFor(() -> sockets.get(0).connected() && sockets.get(1).connected());
        controller.pause().stop().destroy();
        // For each socket, waits for the disconnect and then calls the first server:message
        // listener by hand. get(0) requires the listener to stay registered, and the test passes
        // only if the call on a destroyed page does not throw.
        for (Socket socket : sockets) {
            TestServer.waitFor(() -> !socket.connected()); // the client disconnects on its own thread
            // a message for Alex already on its way when the page went
            socket.listeners("server:message").get(0).call(new JSONObject().put("recipient", alexId).put("message", "Late"));
        }
    }

    @Test
    public void aFailedChatListLoadStopsTheSpinnerAndAllowsTheNextPull() throws Exception {
        Me me = signInAlex();
        JSONObject alex = new JSONObject().put("_id", me.loadId()).put("token", me.loadToken());
        match(alex, TestServer.signIn("fb-eve", "Eve", "female"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("position", "10")).setup().get();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        for (Fragment page : chatPages(home)) {
            RecyclerView rv = page.getView().findViewById(R.id.rv_recycler_view);
            SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipe_container);
            // A row must exist first; count is the baseline for the later pull.
            TestServer.waitFor(() -> rv.getAdapter().getItemCount() > 0);
            int count = rv.getAdapter().getItemCount(), toasts = ShadowToast.shownToastCount();
            // the token no longer answers: the pull fails, the spinner stops and the error shows
            me.saveToken("expired");
            // Saving a token the server never issued makes the next request fail. The spinner is
            // switched on by hand, as a real pull would, so the test can see it stop.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            TestServer.waitFor(() -> !swipe.isRefreshing() && ShadowToast.shownToastCount() > toasts);
            assertEquals(home.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
            // the next pull, with the token back, loads again
            me.saveToken(alex.getString("token"));
            // Each page gets a new match, with an id such as "fb-1ChatFragment" built from count
            // and the class name, so each round adds a user not yet in the list.
            match(alex, TestServer.signIn("fb-" + count + page.getClass().getSimpleName(), "Fay", "female"));
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            TestServer.waitFor(() -> rv.getAdapter().getItemCount() > count);
        }
    }

    @Test
    public void aChatPageShownBeforeItsViewExistsAsksForLocation() throws Exception {
        // Only create() runs, and each page is added by tag alone, with no container view.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        try {
            for (Fragment page : new Fragment[]{new ChatFragment(), new ChatFragmentTest()}) {
                controller.get().getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
                page.setUserVisibleHint(true);
                // The first permission in the latest request must be fine location; this is
                // checked again after each page.
                assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
            }
        } finally {
            controller.destroy();
            // The static alreadyCalled flags are reset so their state does not carry into later
            // tests.
            ChatFragment.alreadyCalled = false;
            ChatFragmentTest.alreadyCalled = false;
        }
    }
}
