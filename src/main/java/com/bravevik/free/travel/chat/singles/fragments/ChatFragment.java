/*
 * Shows a list of users fetched from the api/user/accepted endpoint, each with its latest message,
 * in a pull-to-refresh RecyclerView, and keeps the list current. Loads go through the
 * LoaderManager. AppListLoader downloads and parses the list on a background thread, drops blocked
 * ids and sorts it newest first. onLoadFinished then installs a new ChatAdapter after a two-second
 * delay. Loads start from view creation, pull to refresh, the tab becoming visible and incoming
 * socket messages, and the static alreadyCalled flag keeps all but the socket path from starting
 * one while another is pending.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.utils.CheckNetwork;
import com.bravevik.free.travel.chat.singles.utils.Me;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callbacks for loader id 0, the only loader id used here, so every start, reuse and
 * destroy refers to the same AppListLoader.
 */
public class ChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<People>> {

    /**
     * Kept across onCreateView calls, so a later call can hand back the already built view instead
     * of inflating and wiring a new one.
     */
    private View rootView;
    RecyclerView rv;
    /**
     * Starts empty and backs only the first adapter; each finished load installs a new adapter
     * over the loaded list instead of filling this one.
     */
    private ArrayList<People> data_list;
    ChatAdapter chatAdapter;
    SwipeRefreshLayout swipeLayout;

    public static String bold = "";
    public static String boldMessage = "";

    /**
     * Opened in onCreateView, disconnected before being replaced and again in onDestroy.
     */
    private Socket socket;
    /**
     * Compared with the recipient of each incoming socket message to decide whether the list must
     * reload.
     */
    private String myId;

    private boolean mIsVisibleToUser;

    private AdView mAdView;


    /**
     * Shows the no_chats text when a load returns an empty list and is hidden otherwise.
     */
    private TextView status;
    private ImageView mNotification2;

    /**
     * Captured in onCreate so the error paths of the socket setup can read string resources.
     */
    private Context context;

    LinearCustomManager linearCustomManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    /**
     * Shared by every instance and by the loader. It is set just before a load starts and cleared
     * when a result (or null) arrives, on loader reset, when there is no network, and when the tab
     * is hidden. While it is true, refresh and visibility requests only log.
     */
    public static Boolean alreadyCalled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Me me = new Me(getActivity());

        // The view is built only when me.loadCalledC() is false or no rootView exists yet;
        // setCalledC(true) at the end means a later call with a saved rootView skips a second
        // inflate, loader start and socket.
        if (!me.loadCalledC() || rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_blank, container, false);

            rv = rootView.findViewById(R.id.rv_recycler_view);

            rv.setLayoutManager(new LinearCustomManager(getActivity()));

            myId = me.loadMe().get_id();

            swipeLayout = rootView.findViewById(R.id.swipe_container);

            swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));


            status = rootView.findViewById(R.id.status_text);
            mNotification2 = rootView.findViewById(R.id.notification2);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Refresh only starts a load when none is pending, otherwise the gesture just
                    // logs and the spinner keeps turning until the pending load finishes.
                    new Me(getActivity()).loadId();
                    if (!alreadyCalled) {
                        alreadyCalled = true;
                        StartLoader();
                    } else {
                        Log.d("HUH", "already called");
                    }

                }
            });


            // The adapter shows nothing until the first onLoadFinished replaces it.
            data_list = new ArrayList<>();
            if (rv != null)
                rv.setLayoutManager(new LinearCustomManager(getActivity()));

            rv.setHasFixedSize(true);

            chatAdapter = new ChatAdapter(data_list, getActivity());

            if (!alreadyCalled) {
                alreadyCalled = true;
                // AppListLoader does not override onStartLoading, so initLoader alone would not
                // run it; forceLoad is what starts loadInBackground. If loader 0 already exists,
                // initLoader reuses it with its original id.
                getLoaderManager().initLoader(0, null, this).forceLoad();
            } else {
                Log.d("HUH", "already called");
            }

            // Each setLayoutManager call replaces the previous manager; a fresh one is set just
            // before the adapter is attached.
            rv.setLayoutManager(new LinearCustomManager(getActivity()));
            rv.setAdapter(chatAdapter);


            try {
                // Any earlier socket is disconnected first so that the fragment is not left with
                // two live connections sending duplicate events.
                if (socket != null)
                    socket.disconnect();
                // A malformed base URL makes IO.socket throw URISyntaxException, which ends in the
                // generic error toast below.
                socket = IO.socket(Me.BASE_URL);

                socket.on("server:message", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // The listener runs on the socket's own thread and stops once the fragment
                        // is no longer attached to an activity.
                        if (getActivity() == null) return;
                        try {


                            JSONObject data = (JSONObject) args[0];


                            // Missing keys stay as empty strings, so a message without a recipient
                            // does not match myId and causes no reload.
                            String recipient = "";
                            String user = "";
                            String username = "";
                            String message = "";

                            if (data.has("recipient"))
                                recipient = data.getString("recipient");

                            if (data.has("user"))
                                user = data.getString("user");

                            if (data.has("username"))
                                username = data.getString("username");

                            if (data.has("message"))
                                message = data.getString("message");

                            mNotification2 = rootView.findViewById(R.id.notification2);

                            // reload the chat list when a message for me arrives while the chat tab is active
                            if (recipient.equals(myId) && new Me(getActivity()).loadSocket().equals("chat")) {
                                ChatFragmentTest.bold = user;
                                ChatFragmentTest.boldMessage = message;

                                // Loader calls must happen on the main thread, so the reload is
                                // posted there from the socket thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // This path does not check alreadyCalled;
                                        // AsyncTaskLoader's forceLoad cancels any load in progress
                                        // and starts a fresh one.
                                        getLoaderManager().initLoader(0, null, ChatFragment.this).forceLoad();
                                        alreadyCalled = true;

                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Connecting only after the listener is registered means no server:message event
                // can arrive before a handler exists.
                socket.connect();

            } catch (URISyntaxException e) {
                e.printStackTrace();
                makeToast(context.getString(R.string.error));
            } catch (Exception e) {
                e.printStackTrace();
                makeToast(context.getString(R.string.error));
            }
            // Marks the one-time setup as done so that the check at the top of this method can
            // skip it next time.
            me.setCalledC(true);

        }
        if(rootView!= null)
            return  rootView ;
        else{
            rootView = inflater.inflate(R.layout.fragment_blank, container, false);
            return rootView;
        }
    }


    /**
     * Restarts loader 0 with forceLoad; it leaves alreadyCalled alone, so callers set the flag
     * themselves.
     */
    public void StartLoader(){
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }


    /**
     * The pager can call this before onCreateView, so rv may still be null. On show, a load starts
     * if none is pending; on hide, the flag is cleared and loader 0 may be discarded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;

        if (rv != null)
            rv.setLayoutManager(new LinearCustomManager(getActivity()));

        if (mIsVisibleToUser && getContext() != null) {
            new Me(getActivity()).loadId();
            // The permission request is made only when both fine and coarse location are denied;
            // if either one is granted, the list is shown.
            if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Both location permissions are asked for at once with request code 0, and the
                // list stays hidden while they are missing.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                if (rv != null) {
                    rv.setLayoutManager(new LinearCustomManager(getActivity()));
                    rv.setVisibility(View.GONE);
                }

            } else {

                if (rv != null) {
                    rv.setLayoutManager(new LinearCustomManager(getActivity()));
                    rv.setVisibility(View.VISIBLE);
                } else
                    return;
            }

            if (!alreadyCalled) {
                alreadyCalled = true;
                getLoaderManager().initLoader(0, null, this).forceLoad();

            } else {
                Log.d("HUH", "already called");
            }


        } else {
            alreadyCalled = false;
            if (getContext() != null) {
                if (new Me(getContext()).loadCalledC()) {
                    alreadyCalled = false;
                    // Discarding loader 0 means the next initLoader goes through onCreateLoader
                    // again and reads a fresh id.
                    getLoaderManager().destroyLoader(0);
                }

            }
        }
    }


    /**
     * Posts the toast to the UI thread so the socket and loader threads can call it. If the
     * fragment is detached, getActivity() returns null, the call throws, and the exception is only
     * logged.
     */
    private void makeToast(final String message) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called only when no loader 0 exists, so the id read here stays fixed for that loader; later
     * forceLoads on the same loader reuse it.
     */
    @Override
    public Loader<ArrayList<People>> onCreateLoader(int i, Bundle bundle) {
        String id = new Me(getActivity()).loadId();
        return new AppListLoader(getActivity(), id);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<People>> loader, final ArrayList<People> data) {
        // A null result, from no network or a failed request, leaves the list as it is, clears the
        // flag, stops the refresh spinner and shows the error.
        if (data == null) {
            alreadyCalled = false;
            swipeLayout.setRefreshing(false);
            makeToast(getResources().getString(R.string.error_internet));
            return;
        }
        // The flag is cleared at once, although the list only updates two seconds later, so a new
        // load may start inside that window.
        alreadyCalled = false;

        final int size = data.size();

        // A Handler created without arguments uses the current thread's looper, here the main one,
        // so the delayed update runs on the UI thread.
        Handler h = new Handler();
        // The fragment may be detached by the time this runs two seconds later; any exception is
        // caught and logged.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (data == null)
                    makeToast(getResources().getString(R.string.error_internet));
                try {
                    if (rv != null) {

                        // A new adapter wraps the loaded list, replacing the previous adapter
                        // rather than updating it.
                        chatAdapter = new ChatAdapter(data,getActivity());

                        chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                            }
                        });


                        rv.setLayoutManager(new LinearCustomManager(getActivity()));
                        rv.setAdapter(chatAdapter);
                        rv.setHasFixedSize(true);

                        // The spinner stops here only when rv exists; otherwise it keeps turning
                        // until onPause or onLoaderReset.
                        swipeLayout.setRefreshing(false);

                    }

                    // For example, an empty result shows the no_chats text, while a result of
                    // three users hides it.
                    if (size == 0) {
                        status.setText(R.string.no_chats);
                        status.setVisibility(View.VISIBLE);
                    }
                    if (size != 0) {
                        status.setText(R.string.no_chats);
                        status.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);


    }

    @Override
    public void onLoaderReset(Loader<ArrayList<People>> loader) {
        try {
            alreadyCalled = false;
            // May run before or after the view exists, hence the null check.
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replaces the layout manager with a new one and stops any refresh spinner that is still
        // turning when the fragment pauses.
        if (rv != null) {
            rv.setLayoutManager(new LinearCustomManager(getActivity()));
        }

        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreateView so its listener gets no more events.
        if (socket != null)
            socket.disconnect();
    }

    /**
     * Static, so it holds no reference to the fragment. It reports back only through its return
     * value and the shared alreadyCalled flag.
     */
    public static class AppListLoader extends AsyncTaskLoader<ArrayList<People>> {

        private ArrayList<People> the_list;

        private String id;


        private android.app.Activity context;

        public AppListLoader(Activity context, String id) {
            super(context);

            this.id = id;

            the_list = new ArrayList<>();

            this.context = context;
        }

        @Override
        public ArrayList<People> loadInBackground() {

            // Without a network it returns null, which onLoadFinished turns into the
            // error_internet toast.
            boolean NetworkOk = CheckNetwork.isNetworkAvailable(context);

            if (NetworkOk == false) {

                alreadyCalled = false;

                return null;
            }

            OkHttpClient client = new OkHttpClient();

            // Sends the token from loadToken as the Authorization header. With id "abc" the URL is
            // Me.BASE_URL followed by "api/user/accepted?_id=abc".
            Request request = new Request.Builder().addHeader("Authorization", new Me(context).loadToken()).url(Me.BASE_URL + "api/user/accepted?_id=" + id).build();

            try {
                // Blocks until the response arrives, which is allowed here because
                // loadInBackground runs off the main thread.
                Response response = client.newCall(request).execute();


                // A body that is not a JSON array throws JSONException, and the whole load returns
                // null.
                JSONArray json = new JSONArray(response.body().string());

                the_list = new ArrayList<>();

                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.getJSONObject(i);

                    // _id is required: a missing one throws and aborts the whole load. The fields
                    // below default to an empty string, or to 0 for paytimeAndroid.
                    String _id = object.getString("_id");
                    String about = object.has("about") ? object.getString("about") : "";
                    String first_name = object.has("first_name") ? object.getString("first_name") : "";
                    String picture = object.has("picture") ? object.getString("picture") : "";
                    String picture1 = object.has("picture1") ? object.getString("picture1") : "";
                    String picture2 = object.has("picture2") ? object.getString("picture2") : "";
                    String picture3 = object.has("picture3") ? object.getString("picture3") : "";
                    String picture4 = object.has("picture4") ? object.getString("picture4") : "";
                    String email = object.has("email") ? object.getString("email") : "";
                    String birthday = object.has("birthday") ? object.getString("birthday") : "";
                    String startDate = object.has("startDate") ? object.getString("startDate") : "";
                    String endDate = object.has("endDate") ? object.getString("endDate") : "";
                    String startDateSearch = object.has("startDateSearch") ? object.getString("startDateSearch") : "";
                    String endDateSearch = object.has("endDateSearch") ? object.getString("endDateSearch") : "";
                    String location = object.has("location") ? object.getString("location") : "";
                    String search = object.has("search") ? object.getString("search") : "";
                    String androidID = object.has("androidID") ? object.getString("androidID") : "";
                    String iosID = object.has("iosID") ? object.getString("iosID") : "";
                    String lat = object.has("lat") ? object.getString("lat") : "";
                    String payableAndroid = object.has("payableAndroid") ? object.getString("payableAndroid") : "";
                    int paytimeAndroid = object.has("paytimeAndroid") ? object.getInt("paytimeAndroid") : 0;
                    String education = object.has("education") ? object.getString("education") : "";
                    String work = object.has("work") ? object.getString("work") : "";
                    String hobbies = object.has("hobbies") ? object.getString("hobbies") : "";
                    String online = object.has("online") ? object.getString("online") : "";


                    String genderString = object.has("gender") ? object.getString("gender") : "";

                    // Only the exact string "male" gives true; any other value, or a missing
                    // gender, gives false.
                    Boolean gender = genderString.equals("male");

                    String message = "";
                    String recipient = "";
                    String seen = "";
                    String time = "";

                    // Once a message object is present, its message, seen and time keys are
                    // required and a missing one aborts the load; recipient is optional.
                    if (object.has("message")) {
                        message = object.getJSONObject("message").getString("message");
                    }

                    if (object.has("message") && object.getJSONObject("message").has("recipient")) {
                        recipient = object.getJSONObject("message").getString("recipient");
                    }

                    if (object.has("message")) {
                        seen = object.getJSONObject("message").getString("seen");
                    }

                    if (object.has("message")) {
                        time = object.getJSONObject("message").getString("time");
                    }

                    Boolean seenBoolean = false;

                    // Boolean.parseBoolean ignores case, so "TRUE" and "true" both give true and
                    // any other text gives false.
                    if (seen != "")
                        seenBoolean = Boolean.parseBoolean(seen);

                    Boolean myMessage = false;

                    // For user "u1", a recipient of "u1" gives false and a recipient of "me" gives
                    // true; with no message the recipient stays empty, which also gives true.
                    if (!recipient.equals(_id))
                        myMessage = true;

                    List<String> block = new ArrayList<>();

                    // The optional block array is copied string by string into the People entry.
                    if (object.has("block")) {

                        JSONArray blockArray = object.getJSONArray("block");

                        for (int j = 0; j < blockArray.length(); j++)
                            block.add(blockArray.getString(j));

                    }


                    People a = new People(_id, about, first_name, picture, picture1, picture2, picture3, picture4, email, birthday, education, work, hobbies, location, androidID, iosID, lat, search, startDate, endDate, startDateSearch, endDateSearch, block, online,gender,payableAndroid,paytimeAndroid,context);

                    a.setMessage(message);
                    a.setMessageSeen(seenBoolean);
                    a.setMessageIsForMe(myMessage);
                    a.setTime(time);

                    // skip users that I have blocked
                    List<String> myBlockedUserList = new Me(getContext()).loadMe().getBlock();

                    Boolean isBlocked = false;

                    for (int j = 0; j < myBlockedUserList.size(); j++) {
                        if (myBlockedUserList.get(j).equals(_id))
                            isBlocked = true;
                    }

                    if (!isBlocked)
                        the_list.add(a);

                }

                // newest message first
                Collections.sort(the_list, new Comparator<People>() {
                    @Override
                    public int compare(People lhs, People rhs) {
                        try {
                            // no message, no time: such entries come last
                            int time1 = lhs.getTime().isEmpty() ? 0 : Integer.parseInt(lhs.getTime());
                            int time2 = rhs.getTime().isEmpty() ? 0 : Integer.parseInt(rhs.getTime());
                            if (time1 > time2)
                                return -1;
                            else if (time1 < time2)
                                return 1;
                            else
                                return 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 1;
                        }
                    }
                });


                // The LoaderManager delivers this list to onLoadFinished on the main thread.
                return the_list;

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * A LinearLayoutManager with predictive item animations turned off. The fragment installs a
     * new one at many points instead of keeping a single instance.
     */
    public static class LinearCustomManager extends LinearLayoutManager {


        public LinearCustomManager(Context context) {
            super(context);
        }

        public LinearCustomManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public LinearCustomManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // Returning false stops RecyclerView from running predictive animations when an
            // adapter or its items change.
            return false;
        }
    }

}
