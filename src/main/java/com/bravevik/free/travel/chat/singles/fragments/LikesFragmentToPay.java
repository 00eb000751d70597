/*
 * Shows a list of people fetched from the server's api/user/likes endpoint in a RecyclerView with
 * pull-to-refresh, plus a button that opens ActivityPurchase2. A swipe calls onRefresh, which
 * starts AppListLoader through the LoaderManager. Its loadInBackground fetches a JSON array with
 * OkHttp on a worker thread, turns each object into a People and sorts the list, and
 * onLoadFinished then posts the adapter swap and status text to the main thread. The static
 * alreadyCalled flag is set by onRefresh and cleared by the loader on every return path, so a
 * swipe cannot start a second load while one runs. Separately, a GoogleApiClient built in onStart
 * and disconnected in onStop requests location updates once connected, and saves fallback
 * coordinates through Me when a reported position is exactly 0,0.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.activities.ActivityPurchase2;
import com.bravevik.free.travel.chat.singles.activities.HomeActivity;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.utils.CheckNetwork;
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own swipe listener, loader callback and GoogleApiClient connection and
 * failure listener, and it also receives location updates, so all of these callbacks run on this
 * one instance and share its fields.
 */
public class LikesFragmentToPay extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<ArrayList<People>>, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    final static int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 199;
    /**
     * Request code passed to ActivityCompat.requestPermissions in onConnected; because the request
     * goes through the activity, the activity's permission result callback receives this code.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Log tag for the connection and location messages below.
     */
    protected static final String TAG = "LocationOnOff";
    /**
     * Replaced with a new client on every onStart and disconnected in onStop, so the client is
     * connected only between those two calls.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Static, so one flag is shared by every instance and by the loader. It is set on a refresh
     * and reset to false by the loader when the load ends, so a later swipe loads again.
     */
    public static Boolean alreadyCalled = false;
    private Context context;
    /**
     * Assigned in onCreateView; onRefresh uses it without a null check, so a refresh must come
     * after the view exists.
     */
    SwipeRefreshLayout swipeLayout;
    private LikesAdapter mAdapter;
    RecyclerView rv;
    private TextView status;
    private TextView header;
    private View rootView;
    /**
     * Holds the last value the host passed to setUserVisibleHint.
     */
    private boolean mIsVisibleToUser;
    /**
     * Set in onCreateView; the location listeners write fallback coordinates through this
     * instance, so they depend on onCreateView having run first.
     */
    private Me me;

    private ArrayList<People> data_list;
    private AdView mAdView;

    /**
     * Looked up again in setUserVisibleHint, which attaches a fresh click listener each time the
     * fragment becomes visible.
     */
    private Button BtnPremium;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one has
     * to stay.
     */
    public LikesFragmentToPay() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // A new Me is created on every view creation and kept in the field for the location
        // callbacks.
        me = new Me(getActivity());
        // The layout is inflated when loadCalledP() is false or no view exists yet; otherwise the
        // view from an earlier call is returned again, with its listeners and adapter still in
        // place.
        if(!me.loadCalledP() || rootView == null) {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_likes_topay, container, false);
            rv = rootView.findViewById(R.id.rv_recycler_view);
            // LinearCustomManager turns off predictive item animations; otherwise it lays out like
            // a plain vertical LinearLayoutManager.
            rv.setLayoutManager(new LinearCustomManager(getActivity()));
            status = rootView.findViewById(R.id.status_text);
            swipeLayout = rootView.findViewById(R.id.swipe_container);
            // No code in this class starts the loader before onRefresh runs, so the list stays
            // empty until the first swipe.
            swipeLayout.setOnRefreshListener(this);

            header = rootView.findViewById(R.id.header_text);
            header.setText(R.string.header_likes);
            BtnPremium = rootView.findViewById(R.id.btnpremium);
            // Opens the purchase screen; the same listener is attached again in
            // setUserVisibleHint.
            BtnPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(getActivity(), ActivityPurchase2.class);
                    startActivity(intent2);
                }
            });


        }

        if (rootView != null) {

            return rootView;

        } else {
            rootView = inflater.inflate(R.layout.fragment_likes, container, false);
            return rootView;
        }
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;

        if (mIsVisibleToUser && getContext() != null) {

            Me me = new Me(getActivity());
            me.loadId();

            BtnPremium = rootView.findViewById(R.id.btnpremium);
            BtnPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(getActivity(), ActivityPurchase2.class);
                    startActivity(intent2);
                }
            });
            HomeActivity.getDefaults("monthly_paid", getActivity());
            // Converts milliseconds to whole seconds so the value can be compared with
            // getPaytimeAndroid(); for example, 1,700,000,000,999 ms becomes 1,700,000,000.
            long unixTime = System.currentTimeMillis() / 1000L;
            if (me.loadMe().getPaytimeAndroid() > unixTime) {
                BtnPremium.setVisibility(View.VISIBLE);
            } else {
                BtnPremium.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start builds and connects a new client; onConnected, or onConnectionFailed, follows
        // asynchronously.
        buildGoogleApiClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cards' socket closes as the grid lets them go.
        if (rv != null) rv.setAdapter(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null only when onStart never ran for this instance.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Connection established. Fetching location ..");
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION);
            }

        } else {
            // Registers this fragment's onLocationChanged; the anonymous listener below is
            // registered as well, so both run for each update.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);



            LocationServices.FusedLocationApi.getLastLocation( googleApiClient);

            // This listener saves coordinates only when the position is exactly 0,0. Both checks
            // test that same condition, so on that input latitude is saved as 50 twice and
            // longitude as 14 and then 14.4, and the later write wins. Any other position is not
            // saved.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest,
                    new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            double currentLatitude = location.getLatitude();
                            double currentLongitude = location.getLongitude();


                            Float lat = Float.valueOf(50);
                            Float longt = Float.valueOf(14);
                            if (currentLatitude == 0 && currentLongitude == 0) {
                                me.saveLatitude(lat);
                                me.saveLongtitude(longt);
                            }

                            if (currentLatitude == 0 && currentLongitude == 0) {
                                me.saveLatitude(lat);
                                me.saveLongtitude(14.4f);
                            }

                        }
                    });

        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "GoogleApiClient connection has been suspend");
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient connection has failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();


        Float lat = Float.valueOf(50);
        Float longt = Float.valueOf(14.4f);
        if (currentLatitude == 0 && currentLongitude == 0) {
            me.saveLatitude(lat);
            me.saveLongtitude(longt);
        }

    }

    /**
     * Registers this fragment for both connection callbacks and adds the location API. connect()
     * returns at once, and the result arrives in onConnected or onConnectionFailed.
     */
    public synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
    }


    /**
     * Posts the toast to the UI thread so it can be called from any thread. If the fragment is
     * detached, getActivity() is null, and the resulting exception is caught and printed.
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
    @Override
    public void onRefresh() {
        Me me = new Me(getActivity());
        me.loadId();

        // the list is loaded once until that load ends
        if (alreadyCalled == false) {
            alreadyCalled = true;

            // initLoader creates loader 0 through onCreateLoader only when it does not exist yet;
            // afterwards the same loader is reused with the id and views it was built with.
            // forceLoad starts loadInBackground even when the loader already holds data.
            getLoaderManager().initLoader(0, null, this).forceLoad();
            swipeLayout.setRefreshing(false);

        } else {
            Log.d("HUH", "already called");
            swipeLayout.setRefreshing(false);

        }

    }

    @Override
    public Loader<ArrayList<People>> onCreateLoader(int loaderId, Bundle args) {
        Me me = new Me(getActivity());
        final String id = me.loadId();

        return new AppListLoader(getActivity(), id, status);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<People>> loader, final ArrayList<People> data) {

        // A failed load, such as no network, bad JSON or an I/O error, arrives here as null, so
        // the previous list and status text stay on screen.
        if (data == null)
            return;

        // Captured before posting so the runnable checks the size of this delivery.
        final int size = data.size();

        // A Handler made with no arguments uses the current thread's looper; loader results are
        // delivered on the main thread, so the runnable runs there after this callback returns.
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {

                if (data == null) {
                    makeToast(getResources().getString(R.string.error_internet));
                }

                try {
                    if (rv != null) {
                        // Clearing the pool drops views cached for the old adapter, and
                        // swapAdapter with true removes and recycles the views currently shown
                        // before the new adapter binds its own.
                        rv.getRecycledViewPool().clear();
                        rv.swapAdapter(new LikesAdapter(data, getActivity()), true);
                        swipeLayout.setRefreshing(false);
                    }

                    // An empty array from the server shows the no-likes text; a non-empty list
                    // hides the status view.
                    if (size == 0) {
                        status.setText(R.string.no_likes);

                        status.setVisibility(View.VISIBLE);
                    }

                    if (size != 0) {

                        status.setText(R.string.no_people);
                        status.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        handler.postDelayed(r, 0);

    }

    @Override
    public void onLoaderReset(Loader<ArrayList<People>> loader) {
        try {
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
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
    }

    /**
     * Static, so it holds no hidden reference to the fragment; it reaches the fragment's state
     * only through the static alreadyCalled flag.
     */
    public static class AppListLoader extends AsyncTaskLoader<ArrayList<People>> {
        private ArrayList<People> the_list;
        private Activity context;
        private String id;

        private TextView statusView;

        /**
         * super(context) makes the loader keep the application context, which is what getContext()
         * returns later in loadInBackground.
         */
        public AppListLoader(Activity context, final String id, final TextView statusView) {
            super(context);
            this.id = id;
            this.the_list = new ArrayList<>();
            this.context = context;
            this.statusView = statusView;
        }

        @Override
        public ArrayList<People> loadInBackground() {


            // Without a network the request is never built, and the flag is reset so a later swipe
            // can try again.
            if (!CheckNetwork.isNetworkAvailable(context)) {

                alreadyCalled = false;
                return null;
            }


            // 10 × 1024 × 1024 = 10,485,760 bytes of HTTP response cache, stored in the directory
            // FacebookSdk.getCacheDir() returns; a new Cache and client are built on each run.
            int cacheSize = 10 * 1024 * 1024; // 10 MB
            Cache cache = new Cache(FacebookSdk.getCacheDir(), cacheSize);

            // With these limits a stalled call can hold this thread for up to 10 minutes to
            // connect and 30 minutes to read. alreadyCalled stays true that whole time, so swipes
            // are ignored.
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.MINUTES)
                    .retryOnConnectionFailure(true)
                    .writeTimeout(10, TimeUnit.MINUTES)
                    .readTimeout(30, TimeUnit.MINUTES)
                    .cache(cache)
                    .build();

            // The user id is sent as the _id query parameter, and the token from Me goes in the
            // Authorization header.
            final String url = Me.BASE_URL + "api/user/likes?_id=" + id;
            Me me = new Me(context);
            Request request = new Request.Builder()
                    .addHeader("Authorization", me.loadToken())
                    .url(url)
                    .build();
            Response response = null;
            String responseData;
            JSONArray jArray;

            try {

                // execute() blocks this thread. The status code is not checked, so any body is
                // parsed as a JSON array, and a body that is not one ends in the JSONException
                // branch.
                response = client.newCall(request).execute();
                responseData = response.body().string();
                //note the response may be null
                jArray = new JSONArray(responseData);
                // A fresh list for each run, so that a reused loader neither appends to the list
                // from an earlier run nor changes the list the screen already shows.
                this.the_list = new ArrayList<>();

                for (int i = 0; i < jArray.length(); i++) {


                    // Each element must be an object with an _id; if one is not, getString throws
                    // and the whole load returns null instead of skipping that entry.
                    JSONObject data = jArray.getJSONObject(i);
                    String user_id = data.getString("_id");

                    // Every optional text field falls back to "" when its key is absent.
                    String about, first_name, picture,
                            picture1, picture2, picture3, picture4, email,
                            birthday, location, androidID, iosID, lat, hobbies, work, education, gender,
                            search, startDate, endDate, startDateSearch, endDateSearch, online, payableAndroid,
                            showMessage, seenString, messageTime;
                    // Numeric fields default to 0 when absent, but a present value that getInt
                    // cannot read as a number aborts the whole load.
                    int paytimeAndroid = 0;
                    int number1 = 0, number2 = 0, number3 = 0, distance = 0;

                    if (data.has("about")) {
                        about = data.getString("about");
                    } else {
                        about = "";
                    }
                    if (data.has("first_name")) {
                        first_name = data.getString("first_name");
                    } else {
                        first_name = "";
                    }

                    if (data.has("picture")) {
                        picture = data.getString("picture");
                    } else {
                        picture = "";
                    }
                    if (data.has("picture1")) {
                        picture1 = data.getString("picture1");
                    } else {
                        picture1 = "";
                    }
                    if (data.has("picture2")) {
                        picture2 = data.getString("picture2");
                    } else {
                        picture2 = "";
                    }
                    if (data.has("picture3")) {
                        picture3 = data.getString("picture3");
                    } else {
                        picture3 = "";
                    }
                    if (data.has("picture4")) {
                        picture4 = data.getString("picture4");
                    } else {
                        picture4 = "";
                    }
                    if (data.has("email")) {
                        email = data.getString("email");
                    } else {
                        email = "";
                    }
                    if (data.has("birthday")) {
                        birthday = data.getString("birthday");
                    } else {
                        birthday = "";
                    }
                    if (data.has("startDate")) {
                        startDate = data.getString("startDate");
                    } else {
                        startDate = "";
                    }
                    if (data.has("endDate")) {
                        endDate = data.getString("endDate");
                    } else {
                        endDate = "";
                    }
                    if (data.has("startDateSearch")) {
                        startDateSearch = data.getString("startDateSearch");
                    } else {
                        startDateSearch = "";
                    }
                    if (data.has("endDateSearch")) {
                        endDateSearch = data.getString("endDateSearch");
                    } else {
                        endDateSearch = "";
                    }
                    if (data.has("location")) {
                        location = data.getString("location");
                    } else {
                        location = "";
                    }
                    if (data.has("search")) {
                        search = data.getString("search");
                    } else {
                        search = "";
                    }
                    if (data.has("androidID")) {
                        androidID = data.getString("androidID");
                    } else {
                        androidID = "";
                    }
                    if (data.has("iosID")) {
                        iosID = data.getString("iosID");
                    } else {
                        iosID = "";
                    }
                    if (data.has("lat")) {
                        lat = data.getString("lat");
                    } else {
                        lat = "";
                    }
                    if (data.has("payableAndroid")) {
                        payableAndroid = data.getString("payableAndroid");
                    } else {
                        payableAndroid = "";
                    }
                    if (data.has("paytimeAndroid")) {
                        paytimeAndroid = data.getInt("paytimeAndroid");
                    }
                    if (data.has("education")) {
                        education = data.getString("education");
                    } else {
                        education = "";
                    }
                    if (data.has("work")) {
                        work = data.getString("work");
                    } else {
                        work = "";
                    }
                    if (data.has("hobbies")) {
                        hobbies = data.getString("hobbies");
                    } else {
                        hobbies = "";
                    }
                    if (data.has("online")) {
                        online = data.getString("online");
                    } else {
                        online = "";
                    }
                    if (data.has("distance")) {
                        distance = data.getInt("distance");
                    }
                    if (data.has("number1")) {
                        number1 = data.getInt("number1");
                    }
                    if (data.has("number2")) {
                        number2 = data.getInt("number2");
                    }
                    if (data.has("number3")) {
                        number3 = data.getInt("number3");
                    }
                    boolean isMale;
                    // isMale is true only for the exact text male; a missing key or any other
                    // value gives false.
                    if (data.has("gender")) {
                        gender = data.getString("gender");
                        isMale = gender.equals("male");
                    } else {
                        isMale = false;
                    }

                    // When a message object is present, it must contain message, seen and time; if
                    // any is missing, the JSONException fails the whole load.
                    if (data.has("message")) {

                        JSONObject message = data.getJSONObject("message");
                        showMessage = message.getString("message");

                    } else {
                        showMessage = "";
                    }
                    if (data.has("message")) {

                        JSONObject message = data.getJSONObject("message");
                        seenString = message.getString("seen");

                    } else {
                        seenString = "";
                    }
                    if (data.has("message")) {

                        JSONObject message = data.getJSONObject("message");
                        messageTime = message.getString("time");

                    } else {
                        messageTime = "";
                    }
                    boolean isSeen;
                    // parseBoolean("") is false, so isSeen ends up true only when the seen text is
                    // true in any letter case, and false when there is no message.
                    if(seenString != "" ) {
                        isSeen = Boolean.parseBoolean(seenString);
                    }
                    else{
                        isSeen = false;
                    }


                    // Stays empty when there is no block array; otherwise it keeps the array's
                    // entries as strings, in order.
                    List<String> blockedUsersList = new ArrayList<>();
                    if (data.has("block")) {
                        JSONArray block = data.getJSONArray("block");
                        for (int ii = 0; ii < block.length(); ii++) {
                            blockedUsersList.add(block.getString(ii));
                        }
                    }

                    People people = new People(user_id, about, first_name, picture, picture1, picture2, picture3, picture4, email, birthday, education, work, hobbies, location, androidID, iosID, lat, search, startDate, endDate, startDateSearch, endDateSearch, blockedUsersList, online, isMale, payableAndroid, paytimeAndroid, context);
                    people.setMessage(showMessage);
                    people.setMessageSeen(isSeen);
                    people.setTime(messageTime);
                    // Integer division drops the remainder: 2500 gives 2 and 999 gives 0.
                    people.setDistance(distance / 1000);
                    people.setNumber1(number1);
                    people.setNumber2(number2);
                    people.setNumber3(number3);
                    new Me(getContext());

                    the_list.add(people);

                }

                // users with a higher "online" value come first
                Collections.sort(the_list, new Comparator<People>() {
                    // flag starts at 1, so the comparator returns 1 when int1 is less than int2
                    // and also when reading the values throws. Collections.sort is stable, so
                    // online values 30, 100, 30 come out as 100, 30, 30, with the two 30s in their
                    // server order.
                    @Override
                    public int compare(final People object1, final People object2) {
                        int flag = 1;

                        try {
                            final String s1 = object1.getOnline();
                            final String s2 = object2.getOnline();


                            // Sorts descending by the numeric online value, and equal values give
                            // 0. A missing or non-numeric value counts as the oldest, so it sorts
                            // last.
                            final long int1 = People.onlineSeconds(s1);
                            final long int2 = People.onlineSeconds(s2);

                            if (int1 > int2) {
                                flag = -1;
                            } else if (int1 >= int2) {
                                flag = 0;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        return flag;
                    }
                });


                // Cleared before returning so onRefresh accepts the next swipe.
                alreadyCalled = false;
                return the_list;
            } catch (JSONException e) {
                e.printStackTrace();

                alreadyCalled = false;
                return null;
            } catch (final IOException e) {
                e.printStackTrace();

                alreadyCalled = false;
                return null;
            } catch (final Exception e) {
                e.printStackTrace();
                alreadyCalled = false;
                return null;
            }
        }

    }

    /**
     * Turning off predictive item animations means RecyclerView skips the extra pre-layout pass
     * for those animations when items change.
     */
    private static class LinearCustomManager extends LinearLayoutManager {

        public LinearCustomManager(Context context) {
            super(context);
        }

        public LinearCustomManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * This four-argument form matches the one RecyclerView uses when a layout manager is named
         * in XML; in this class, only the single-context form is called.
         */
        public LinearCustomManager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
            super(context, attrs, defStyle, defStyleRes);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}
