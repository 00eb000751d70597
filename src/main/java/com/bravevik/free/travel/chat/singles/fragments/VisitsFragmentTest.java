/*
 * Shows, in a tab of a pager, the people who visited the signed-in user's profile as a grid, and
 * keeps a location fix in the background. Becoming visible or swiping to refresh starts loader 0,
 * whose static AppListLoader fetches a JSON array over HTTP on a worker thread, turns each entry
 * into a People object and sorts them. onLoadFinished then puts a new FavouritesAdapter on the
 * grid and shows or hides the status text. The static alreadyCalled flag is shared by the fragment
 * and the loader to guard against starting loads twice. A Google API client is connected in
 * onStart and dropped in onStop, and its location callbacks store fallback coordinates through Me.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.bravevik.free.travel.chat.singles.R;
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
 * Acts as its own refresh listener, loader callbacks, Google API connection callbacks and
 * fused-location listener, so every one of these events comes back to this instance.
 */
public class VisitsFragmentTest extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<ArrayList<People>>,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    protected static final String TAG = "LocationOnOff";
    private static final int AD_TYPE = 0;
    private static final int CONTENT_TYPE = 1;
    private Me me;
    /**
     * Static, so one value is shared by every instance of this fragment and by AppListLoader. Each
     * return path of loadInBackground sets it back to false, and hiding the tab resets it once the
     * view has been built.
     */
    public static Boolean alreadyCalled = false;
    RecyclerView rv;
    SwipeRefreshLayout swipeLayout;
    private View rootView;
    private TextView status, header;
    private boolean mIsVisibleToUser;
    private Context context;
    private GoogleApiClient googleApiClient;
    private FavouritesAdapter mAdapter;
    /**
     * Starts empty and is handed to the first adapter. Loaded results are not added to it; they
     * reach the grid through a new adapter in onLoadFinished.
     */
    private ArrayList<People> data_list;
    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Me is rebuilt on each call so the saved called-flag and id are read fresh from its
        // storage.
        me = new Me(getActivity());
        // Builds the view when Me reports it has not been built yet, or when no view is held.
        // Otherwise the same rootView is returned again, keeping its grid, adapter and listeners.
        if (!me.loadCalledP()||rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_grid, container, false);
            rv=rootView.findViewById(R.id.rv_recycler_view);
            swipeLayout = rootView.findViewById(R.id.swipe_container);
            swipeLayout.setOnRefreshListener(this);
            me.loadId();
            data_list = new ArrayList<>();
            status = rootView.findViewById(R.id.status_text);
            header = rootView.findViewById(R.id.header_text);
            header.setText(R.string.people_visits);
            // Initializes the mobile ads SDK with the app's ad id each time this view is built.
            MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");

            final Handler handler2 = new Handler();
            final int delay = 500; //milliseconds

            // Waits 500 ms before starting loader 0 and attaching the adapter. The isAdded check
            // skips the work if the fragment has been detached in the meantime, since
            // getLoaderManager and getActivity need an attached fragment.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isAdded()) return;
                    // Both branches start the load and clear the flag. The only difference is the
                    // log line when a load was already marked as running.
                    if (!alreadyCalled) {
                        // initLoader reuses loader 0 if it already exists, and forceLoad starts a
                        // new background load either way.
                        getLoaderManager().initLoader(0, null, VisitsFragmentTest.this).forceLoad();
                        alreadyCalled = false;

                    } else {

                        Log.d("HUH", "already called");
                        getLoaderManager().initLoader(0, null, VisitsFragmentTest.this).forceLoad();
                        alreadyCalled = false;
                    }

                    rv.setHasFixedSize(true);
                    // The adapter begins with the empty data_list, so the grid shows nothing until
                    // onLoadFinished swaps in an adapter that holds the loaded people.
                    mAdapter = new FavouritesAdapter(data_list, getActivity());
                    rv.setAdapter(mAdapter);

                    // No item animator and an emptied recycled pool, so cards from an earlier
                    // adapter are not reused or animated into the new one.
                    rv.setItemAnimator(null);

                    rv.getRecycledViewPool().clear();
                    mAdapter.notifyDataSetChanged();
                }
            }, delay);


            // Six spans per row. Items take 2 spans, three to a row, except every tenth item,
            // which takes all 6.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, positions 0 to 8 fill three rows of three, position 9 fills a
                    // row alone, and positions 10 to 18 repeat the pattern. A negative position
                    // gives a negative remainder and reaches the throw.
                    switch (position % 10) {
                        case 9:
                            return 6;
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            return 2;
                    }
                    throw new IllegalStateException("internal error");
                }
            });
            rv.setLayoutManager(layoutManager);
            // Records that the view has been built. The next onCreateView then returns the kept
            // rootView, and hiding the tab may destroy the loader.
            me.setCalledP(true);
        }
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_grid, container, false);
        return rootView;

    }

    /**
     * Returning false from supportsPredictiveItemAnimations makes RecyclerView skip the
     * predictive-animation layout pass.
     */
    private static class LinearCustomManager extends LinearLayoutManager {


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
            return false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
        if (mIsVisibleToUser && getContext() != null) {
            Me me;
            me = new Me(getActivity());
            me.loadId();


            // Asks for the location permissions only when neither fine nor coarse is granted, and
            // hides the grid meanwhile. If either permission is granted, the grid is shown.
            if (ContextCompat.checkSelfPermission(getContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(),
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Request missing location permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        0);

                if (rv != null) {
                    rv.setVisibility(View.GONE);
                }

            } else {
                // With permission granted but no view built yet there is nothing to load into, so
                // the method returns before scheduling a load.
                if (rv == null) {
                    return;
                } else {
                    rv.setVisibility(View.VISIBLE);
                }
            }

            final int delay = 500; //milliseconds

            // After 500 ms, starts loader 0 if no load is marked as running. Otherwise it shows
            // the no-visits text and starts nothing.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isAdded()) return;
                    if (!alreadyCalled) {

                        getLoaderManager().initLoader(0, null, VisitsFragmentTest.this).forceLoad();
                    } else {
                        Log.d("HUH", "already called");
                        status.setText(R.string.no_visits);
                        status.setVisibility(View.VISIBLE);
                    }
                }
            }, delay);

        } else if (getContext() != null) {

            Me me;
            me = new Me(getContext());


            boolean loadCalledP =me.loadCalledP();

            // Only after the view has been built: clears the shared flag and destroys loader 0.
            // The next showing then creates a new loader.
            if (loadCalledP) {
                alreadyCalled = false;
                getLoaderManager().destroyLoader(0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new client is built and connected on every start, and onStop disconnects it, so
        // location callbacks only arrive while the fragment is started.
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
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Connection established. Fetching location ..");

        // Asks for an update about every 1000 ms at balanced power accuracy.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Without fine location, the permission is requested only when no rationale needs to be
        // shown. In either case no updates are registered on this connection.
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Uses request code MY_PERMISSIONS_ACCESS_FINE_LOCATION (199). setUserVisibleHint uses
            // 0 for its own request.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_ACCESS_FINE_LOCATION);

            }
        } else {
            // Registers this fragment as a listener, and then a second anonymous listener with the
            // same request. The last known location is requested, but its result is not used.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);

            LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();

                    // Both checks match only a fix of exactly 0.0, 0.0. The second one overwrites
                    // the longitude, so 14.4f is what stays. A nonzero fix is not saved here.
                    if (latitude == 0.0 && longitude == 0.0) {
                        me.saveLatitude(50f);

                        me.saveLongtitude(14f);
                    }
                    if (latitude == 0.0 && longitude == 0.0) {
                        me.saveLatitude(50f);

                        me.saveLongtitude(14.4f);
                    }
                }
            });
        }
    }

    /**
     * GoogleApiClient.ConnectionCallbacks
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "GoogleApiClient connection has been suspend");
        // Reconnects at once on suspension. onConnected then runs again and registers its location
        // listeners again.
        googleApiClient.connect();


    }

    /**
     * GoogleApiClient.OnConnectionFailedListener
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient connection has failed");

    }

    @Override
    public void onLocationChanged(Location location) {

        // As in the anonymous listener, coordinates are saved only for a 0.0, 0.0 fix, and then as
        // the fixed values 50f and 14.4f.
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        if (latitude == 0.0 && longitude == 0.0) {
            me.saveLatitude(50f);

            me.saveLongtitude(14.4f);
        }
    }


    /**
     * Both request codes hold 199. Only MY_PERMISSIONS_ACCESS_FINE_LOCATION is used in the code
     * shown.
     */
    static final int REQUEST_LOCATION = 199;
    static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 199;

    /**
     * Synchronized on the fragment, and it replaces any client held before. It needs an attached
     * activity, because getActivity is passed to the builder.
     */
    synchronized public void buildGoogleApiClient() {
        this.googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<People>> loader) {


    }

    // This is called when a new Loader needs to be created.  This
// sample only has one Loader with no arguments, so it is simple.
    @Override
    public Loader<ArrayList<People>> onCreateLoader(int i, Bundle bundle) {

        // The user id is read when the loader is created. Since initLoader reuses loader 0, a
        // later id change is seen only after the loader is destroyed.
        Me me = new Me(getActivity());
        String id = me.loadId();
         // The loader keeps the activity and the status view. Those references last as long as the
         // loader does, which is until destroyLoader(0) runs.
         return  new AppListLoader(getActivity(), id, status);
    }





    /**
     * Posts the toast to the UI thread, so it can be called from any thread. Any exception, such
     * as from a null activity, is printed instead of thrown.
     */
    private void makeToast(final String message) {
        try {
            getActivity().runOnUiThread(new Runnable() {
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
        Me me;
        me = new Me(getActivity());
        me.loadId();
        // Sets the flag before starting so repeated swipes do nothing. It goes back to false when
        // the load ends, or when the tab is hidden after the view was built.
        if (!alreadyCalled) {
            alreadyCalled = true;
            getLoaderManager().initLoader(0, null, VisitsFragmentTest.this).forceLoad();
        } else {
            Log.d("HUH", "already called");
        }
        // The spinner is stopped straight away, so it does not show whether the load is still
        // running.
        swipeLayout.setRefreshing(false);
    }

    /**
     * Static nested loader, so it holds no reference to the fragment. It reaches the fragment's
     * state only through the static alreadyCalled flag.
     */
    public static class AppListLoader extends AsyncTaskLoader<ArrayList<People>> {

        private String id;
        private Activity context;
        private ArrayList<People> the_list;
        private TextView statusView;

        public AppListLoader(Activity context, String id, TextView statusView) {
            super(context);
            this.id = id;
            the_list = new ArrayList<People>();
            this.context = context;
            this.statusView =  statusView;
        }

        @Override
        public ArrayList<People> loadInBackground() {
        // When there is no network, it returns null at once. onLoadFinished then shows the
        // no-visits text.
        if (!CheckNetwork.isNetworkAvailable(context)) {
            alreadyCalled = false;
            return null;
        } else {

            // The response cache lives in the Facebook SDK's cache directory and is capped at 10 *
            // 1024 * 1024 = 10,485,760 bytes.
            Cache cache = new Cache(FacebookSdk.getCacheDir(), 10 * 1024 * 1024);
            // Timeouts are long: 10 minutes to connect, 10 to write and 30 to read. A stalled
            // request can hold the worker thread for that long.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.MINUTES)
                    .retryOnConnectionFailure(true)
                    .writeTimeout(10, TimeUnit.MINUTES)
                    .readTimeout(30, TimeUnit.MINUTES)
                    .cache(cache)
                    .build();

            Request request;
            Me me;
            me = new Me(context);
            // The stored token is sent as the raw Authorization header value. The id passed in at
            // construction is appended to the visits path as the _id query parameter.
            request = new Request.Builder()
                    .addHeader("Authorization", me.loadToken())
                    .url(Me.BASE_URL + "api/user/visits?_id=" + id).build();

            try {
                Response response = client.newCall(request).execute();
                //parse JSON
                JSONArray array = new JSONArray(response.body().string());

                // A fresh list for each load, so running the same loader again neither appends to
                // earlier results nor changes the list the grid already shows.
                the_list = new ArrayList<People>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // _id is the only field read with getString without a has check. An entry
                    // without it throws, and the whole load returns null.
                    String _id = object.getString("_id");
                    String about_text;
                    // Every optional text field falls back to "" when it is absent, and the
                    // numeric fields below fall back to 0. A present value of the wrong type still
                    // throws.
                    if (object.has("about")) {
                        about_text = object.getString("about");
                    } else {
                        about_text = "";
                    }
                    String first_name;
                    if (object.has("first_name")) {
                        first_name = object.getString("first_name");
                    } else {
                        first_name = "";
                    }

                    String picture;
                    if (object.has("picture")) {
                        picture = object.getString("picture");
                    } else {
                        picture = "";
                    }
                    String picture1;
                    if (object.has("picture1")) {
                        picture1 = object.getString("picture1");
                    } else {
                        picture1 = "";
                    }
                    String picture2;
                    if (object.has("picture2")) {
                        picture2 = object.getString("picture2");
                    } else {
                        picture2 = "";
                    }
                    String picture3;
                    if (object.has("picture3")) {
                        picture3 = object.getString("picture3");
                    } else {
                        picture3 = "";
                    }
                    String picture4;
                    if (object.has("picture4")) {
                        picture4 = object.getString("picture4");
                    } else {
                        picture4 = "";
                    }

                    String email;
                    if (object.has("email")) {
                        email = object.getString("email");
                    } else {
                        email = "";
                    }

                    String birthday;
                    if (object.has("birthday")) {
                        birthday = object.getString("birthday");
                    } else {
                        birthday = "";
                    }

                    String startDate;
                    if (object.has("startDate")) {
                        startDate = object.getString("startDate");
                    } else {
                        startDate = "";
                    }

                    String endDate;
                    if (object.has("endDate")) {
                        endDate = object.getString("endDate");
                    } else {
                        endDate = "";
                    }
                    String startDateSearch;
                    if (object.has("startDateSearch")) {
                        startDateSearch = object.getString("startDateSearch");
                    } else {
                        startDateSearch = "";
                    }

                    String endDateSearch;
                    if (object.has("endDateSearch")) {
                        endDateSearch = object.getString("endDateSearch");
                    } else {
                        endDateSearch = "";
                    }

                    String location;
                    if (object.has("location")) {
                        location = object.getString("location");
                    } else {
                        location = "";
                    }


                    String search;
                    if (object.has("search")) {
                        search = object.getString("search");
                    } else {
                        search = "";
                    }

                    String androidID;
                    if (object.has("androidID")) {
                        androidID = object.getString("androidID");
                    } else {
                        androidID = "";
                    }
                    String iosID;
                    if (object.has("iosID")) {
                        iosID = object.getString("iosID");
                    } else {
                        iosID = "";
                    }

                    String lat;
                    if (object.has("lat")) {
                        lat = object.getString("lat");
                    } else {
                        lat = "";
                    }

                    String payableAndroid;
                    if (object.has("payableAndroid")) {
                        payableAndroid = object.getString("payableAndroid");
                    } else {
                        payableAndroid = "";
                    }

                    int paytimeAndroid;
                    if (object.has("paytimeAndroid")) {
                        paytimeAndroid = object.getInt("paytimeAndroid");
                    } else {
                        paytimeAndroid = 0;
                    }

                    String education;
                    if (object.has("education")) {
                        education = object.getString("education");
                    } else {
                        education = "";
                    }
                    String work;
                    if (object.has("work")) {
                        work = object.getString("work");
                    } else {
                        work = "";
                    }
                    String hobbies;
                    if (object.has("hobbies")) {
                        hobbies = object.getString("hobbies");
                    } else {
                        hobbies = "";
                    }

                    String online;
                    if (object.has("online")) {
                        online = object.getString("online");
                    } else {
                        online = "";
                    }
                    int distanceInteger;
                    if (object.has("distance")) {
                        distanceInteger = object.getInt("distance");
                    } else {
                        distanceInteger = 0;
                    }


                    int number1;
                    if (object.has("number1")) {
                        number1 = object.getInt("number1");
                    } else {
                        number1 = 0;
                    }
                    int number2;
                    if (object.has("number2")) {
                        number2 = object.getInt("number2");
                    } else {
                        number2 = 0;
                    }
                    int number3;
                    if (object.has("number3")) {
                        number3 = object.getInt("number3");
                    } else {
                        number3 = 0;
                    }

                    String gender_text;
                    if (object.has("gender")) {
                        gender_text = object.getString("gender");
                    } else {
                        gender_text = "";
                    }
                    Boolean gender;
                    // Only the exact text "male" gives true. Any other value, or a missing gender,
                    // gives false.
                    if (gender_text.equals("male")) {
                        gender = true;
                    } else {
                        gender = false;
                    }
                    String textMessage;
                    // When present, message must be an object holding message, seen and time
                    // strings. The same object is read once for each of the three fields.
                    if (object.has("message")) {
                        textMessage = object.getJSONObject("message").getString("message");

                    } else {
                        textMessage = "";
                    }
                    String seenMessage;
                    if (object.has("message")) {
                        seenMessage = object.getJSONObject("message").getString("seen");

                    } else {
                        seenMessage = "";
                    }

                    String timeMessage;
                    if (object.has("message")) {
                        timeMessage = object.getJSONObject("message").getString("time");

                    } else {
                        timeMessage = "";
                    }

                    Boolean seen;
                    if (seenMessage != "") {
                        seen = Boolean.parseBoolean(seenMessage);
                    } else {
                        seen = false;
                    }


                    List<String> block = new ArrayList<>();
                    //array of people that this person blocked

                    if (object.has("block")) {
                        JSONArray blockArray = object.getJSONArray("block");
                        for (int k = 0; k < blockArray.length(); k++) {

                            String blockThis = blockArray.getString(k);

                            block.add(blockThis);
                        }

                    }
                    People people = new People(_id, about_text, first_name, picture, picture1, picture2, picture3, picture4, email, birthday, education, work, hobbies, location, androidID, iosID, lat,
                            search, startDate, endDate, startDateSearch, endDateSearch, block, online, gender, payableAndroid, paytimeAndroid, context);

                    people.setMessage(textMessage);
                    people.setMessageSeen(seen);
                    people.setTime(timeMessage);
                    // Integer division drops the remainder. For example, 2500 gives 2 and 999
                    // gives 0.
                    people.setDistance(distanceInteger / 1000);
                    people.setNumber1(number1);
                    people.setNumber2(number2);
                    people.setNumber3(number3);
                    me = new Me(getContext());
                    the_list.add(people);
                }

                // Sorts descending by the number People.onlineSeconds gives for each online value.
                Collections.sort(the_list, new Comparator<People>() {
                    @Override
                    public int compare(People a, People b) {
                        // Starts at 1, so if onlineSeconds throws for either person, a is placed
                        // after b.
                        int compare = 1;
                        try {
                            String aOnline = a.getOnline();
                            String bOnline = b.getOnline();

                            // most recently online first
                            long numericAOnline = People.onlineSeconds(aOnline);
                            long numericBOnline = People.onlineSeconds(bOnline);

                            if (numericAOnline > numericBOnline) {
                                compare = -1;
                            } else if (numericAOnline < numericBOnline) {
                                compare = 1;
                            } else if (numericAOnline == numericBOnline) {
                                compare = 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return compare;
                    }
                });


                // The flag is cleared before returning, so a new swipe may start another load even
                // before onLoadFinished runs.
                alreadyCalled = false;
                return the_list;


            } catch (JSONException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            }
            // Reached after any caught exception. The results parsed so far are discarded and null
            // is returned.
            alreadyCalled = false;
            return null;

        }


    }


}
    /**
     * Runs on the main thread when loader 0 delivers. A null result, from no network or a failed
     * request, only shows the no-visits text.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<People>> loader,
                               final ArrayList<People> data) {
        if (data == null) {
            status.setText(R.string.no_visits);
            status.setVisibility(View.VISIBLE);
        } else {
            final int size = data.size();

            // The grid is updated after 100 ms. Any exception inside, such as from a detached
            // fragment, is printed instead of thrown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (data == null) {
                        String message = getResources().getString(R.string.error_internet);
                        makeToast(message);
                    }
                    try {
                        if (rv != null) {
                            rv.getRecycledViewPool().clear();

                            // A new adapter wraps the delivered list itself. With
                            // removeAndRecycleExistingViews set to true, swapAdapter drops the old
                            // adapter's views before the new one binds.
                            FavouritesAdapter adapter = new FavouritesAdapter(data, getActivity());


                            rv.swapAdapter(adapter, true);
                        }
                        // An empty list shows the no-visits text. A non-empty list hides it, which
                        // clears a message left by an earlier failed load.
                        if (size == 0) {
                            status.setText(R.string.no_visits);
                            status.setVisibility(View.VISIBLE);
                        }
                        if (size != 0) {
                            status.setText(R.string.no_visits);
                            status.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);

        }


    }
}
