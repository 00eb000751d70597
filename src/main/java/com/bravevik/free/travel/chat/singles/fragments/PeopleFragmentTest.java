/*
 * Shows a grid of people fetched from the server, and keeps a device location stored for those
 * requests. onCreate connects a Google location client. Its listeners store coordinates through
 * Me, and each load reads them back into its request body. onCreateView builds the view tree once
 * and reuses it. Delayed runnables there and in setUserVisibleHint, and onRefresh, force loader 0:
 * an AppListLoader that chooses one of four list endpoints, posts the user's filters, parses the
 * reply into People and sorts them. onLoadFinished swaps a new adapter onto the grid and sets the
 * status text, while the static alreadyCalled and users_all are shared by the fragment, the loader
 * thread and the Volley response.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.Manifest;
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

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.activities.HomeActivity;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.models.Settings;
import com.bravevik.free.travel.chat.singles.utils.CheckNetwork;
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the swipe listener, the loader callbacks, the Google API connection
 * callbacks and the location listener. Every registration in this class therefore passes this, and
 * all those callbacks share the fields below.
 */
public class PeopleFragmentTest extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<ArrayList<People>>,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Request code handed to requestPermissions in onConnected. The answer to the location
     * permission request carries this value back to the activity's permission callback.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Alias of REQUEST_LOCATION, so both names hold the same request code, 199.
     */
    static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = REQUEST_LOCATION;
    /**
     * The people grid. It is created in onCreateView, so callbacks that can run before or after a
     * view exists check it for null.
     */
    RecyclerView rv;
    /**
     * Pull-to-refresh container whose gesture calls onRefresh. onRefresh turns the spinner off at
     * once.
     */
    SwipeRefreshLayout swipeLayout;

    /**
     * This flag is static, so all instances and the loader thread share one value. onRefresh sets
     * it before forcing a load. It is cleared when the loader ends, with a list or null (no network
     * or any failure), and when the page is hidden after a first load. While it is set, onRefresh
     * only logs.
     */
    public static Boolean alreadyCalled = false;

    /**
     * Location client. It is built and connected in onCreate, reconnected after a suspension and
     * disconnected in onDestroy.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Preferences helper set on each onCreateView. Both location listeners write coordinates
     * through it, and each load reads them back through its own Me instance.
     */
    public Me me;
    /**
     * First adapter, set by the delayed runnable in onCreateView over the empty data_list.
     * onLoadFinished later swaps in new adapters without updating this field.
     */
    private PeopleAdapterTest mAdapter;
    /**
     * Empty list given to the first adapter, so the grid exists before any data arrives. Loaded
     * lists go to new adapters, never into this list.
     */
    private ArrayList<People> data_list;
    /**
     * Shows the loading text until the first load finishes. It then shows no_people for a null or
     * empty result, or is hidden for a non-empty one.
     */
    private TextView status;
    /**
     * Privacy mode, read by the loader thread and written by the Volley response on the main
     * thread, hence volatile. It starts as "all" and becomes "true" or "false" after a privacy
     * response carrying data. The loader chooses its endpoint from it.
     */
    public static volatile String users_all = "all";
    /**
     * Log tag for the location client callbacks.
     */
    protected static final String TAG = "LocationOnOff";
    private TextView header;
    private Context context;
    private static final int CONTENT_TYPE = 1;
    private static final int AD_TYPE = 0;
    private AdView mAdView;
    /**
     * Kept after the first inflation, so later onCreateView calls return the same view tree with
     * its grid, adapter and listeners still attached.
     */
    private View rootView;
    /**
     * Last value passed to setUserVisibleHint.
     */
    private boolean mIsVisibleToUser;

    /**
     * Builds the location client as soon as the fragment is created. onAttach has already run, so
     * getActivity gives the builder a context.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildGoogleApiClient();
    }

    /**
     * Makes sure loader 0 exists as soon as an activity is attached. onContentChanged forces a
     * load if the loader is started; otherwise it marks the content as changed, so the next start
     * loads. A list can therefore be requested before any view is shown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getLoaderManager().initLoader(0, null, PeopleFragmentTest.this).onContentChanged();
    }

    /**
     * Builds the grid, status text and first load schedule on the first call, and returns the
     * cached tree on later calls.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Fresh helper bound to the current activity. The location listeners write through this
        // field.
        me = new Me(getActivity());
        // Builds the view tree when Me's stored flag is off or no view is cached. After the first
        // build the flag is on and rootView is set, so later calls skip straight to returning the
        // cached view.
        if (!me.loadCalledP() || rootView == null) {
             rootView = inflater.inflate(R.layout.fragment_grid, container, false);
             rv = rootView.findViewById(R.id.rv_recycler_view);
             swipeLayout = rootView.findViewById(R.id.swipe_container);
             swipeLayout.setOnRefreshListener(this);
             me.loadId();
             // Starts the adapter with an empty list; results arrive later through onLoadFinished.
             data_list = new ArrayList<>();

             status = rootView.findViewById(R.id.status_text);
             // Loading text stays visible until onLoadFinished replaces it with no_people or hides
             // it.
             status.setText(R.string.loading);
             status.setVisibility(View.VISIBLE);
             header = rootView.findViewById(R.id.header_text);
             header.setText(R.string.people_last_online);
             // Starts the mobile ads SDK with the app's identifier string before any ad view is
             // used.
             MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
            Handler handler = new Handler();
             // Waits 500 ms on the main thread, then starts a load and attaches the first adapter.
             // The load starts only while alreadyCalled is off, so a swipe-triggered load that is
             // already running is not restarted.
             new Handler().postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     // The fragment may have been detached during the delay. getLoaderManager and
                     // getActivity need it attached.
                     if (!isAdded()) return;
                     if (!alreadyCalled) {
                         // initLoader returns the existing loader 0 when there is one, so
                         // forceLoad restarts that same AppListLoader with the id it was built
                         // with.
                         getLoaderManager().initLoader(0, null, PeopleFragmentTest.this).forceLoad();
                         // The flag ends cleared here, so an onRefresh after this point can force
                         // another load.
                         alreadyCalled = false;
                     } else {
                         Log.d("HUH", "already called");
                     }
                     // Item changes do not alter the RecyclerView's own size, so adapter updates
                     // skip re-measuring it.
                     rv.setHasFixedSize(true);
                     mAdapter = new PeopleAdapterTest(data_list, getActivity());
                     rv.setAdapter(mAdapter);
                     // With no item animator, replacing the adapter updates cells without change
                     // animations.
                     rv.setItemAnimator(null);
                     // Drops cached view holders, so none left from an earlier adapter are reused
                     // for this one.
                     rv.getRecycledViewPool().clear();
                     mAdapter.notifyDataSetChanged();
                 }
             }, 500);
             // Six spans per row: a span size of 2 puts three cells in a row, and 6 fills the
             // whole row.
             GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);

             // Every tenth item spans the full row, the others take a third of it
             layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                 @Override
                 public int getSpanSize(int position) {
                     // Example: positions 9 and 19 leave remainder 9 and get span 6, while
                     // position 23 leaves 3 and gets span 2. Positions 0 to 8 fill three rows of
                     // three cells, then position 9 takes a row alone.
                     switch(position % 10)
                     {
                         case 0:
                         case 1: return 2;
                         case 2: return 2;
                         case 3: return 2;
                         case 4: return 2;
                         case 5: return 2;
                         case 6: return 2;
                         case 7: return 2;
                         case 8: return 2;
                         case 9: return 6;
                     }
                     // Reached only for a negative position: Java's % keeps the sign, and a
                     // negative remainder matches no case.
                     throw new IllegalStateException("internal error");

                 }
             });

             rv.setLayoutManager(layoutManager);
             // Stores the built flag in Me. With rootView cached, the next onCreateView returns
             // the existing view instead of inflating again.
             me.setCalledP(true);
        }
        // Returns the cached view, whether it was just built or kept from an earlier call.
        if (rootView != null) {
            return rootView;
        }
        else {
            rootView = inflater.inflate(R.layout.fragment_grid, container, false);
            return rootView;
        }
    }


    /**
     * Reacts to the pager showing or hiding this page. When visible, it forces loader 0 after 500
     * ms on either branch and leaves alreadyCalled cleared. When hidden after the first view
     * build, it destroys loader 0.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.mIsVisibleToUser = isVisibleToUser;

        if (this.mIsVisibleToUser) {
            // The hint can arrive before the fragment is attached. Without a context, no load is
            // scheduled for this showing.
            if(getContext() != null) {
                // Local helper for this call, separate from the field that the location listeners
                // use.
                final Me me = new Me(getActivity());
                me.loadId();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Skips the load when the fragment was detached during the 500 ms delay.
                        if (!isAdded()) return;
                        if (!alreadyCalled) {
                            getLoaderManager().initLoader(0, null, PeopleFragmentTest.this).forceLoad();
                            alreadyCalled = false;
                        } else {
                            Log.d("HUH", "already called");
                            // This branch only adds a log line; the same forced load runs as in
                            // the branch above.
                            getLoaderManager().initLoader(0, null, PeopleFragmentTest.this).forceLoad();
                            alreadyCalled = false;
                        }
                    }
                }, 500
                );
        }
        } else if(getContext() != null && new Me(getContext()).loadCalledP()){
            alreadyCalled = false;
            // Destroying loader 0 drops its instance and data. The next initLoader then calls
            // onCreateLoader again, which reads the user id anew.
            getLoaderManager().destroyLoader(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client built in onCreate is released here, which also drops its location updates.
        if (googleApiClient != null) googleApiClient.disconnect();
        // The cards' socket closes as the grid lets them go.
        if (rv != null) rv.setAdapter(null);
    }

    /**
     * Runs once the location client connects. When fine location is granted, it requests updates
     * every second at balanced power accuracy. Otherwise it asks for the permission, unless a
     * rationale is due, and registers no updates on this connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Connection established. Fetching location ..");

        LocationRequest mLocationRequest = LocationRequest.create();
        // Both intervals are 1000 ms, so updates arrive no faster than once a second.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Without the fine location grant, no updates are registered now. Updates start only when
        // onConnected runs again after the grant.
        if ( ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {

            if ( ActivityCompat.shouldShowRequestPermissionRationale( getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION )) {

            } else {
                // Asks for the permission on the activity with request code 199, so the answer
                // goes to the activity's permission callback.
                ActivityCompat.requestPermissions( getActivity(),
                        new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                        MY_PERMISSIONS_ACCESS_FINE_LOCATION );
            }
        } else {
            // Registers this fragment's onLocationChanged for the request built above.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,mLocationRequest,this);
            LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // A second listener on the same request. When a fix is exactly 0,0, its first block
            // stores 50.0 and 14.0, and its second overwrites them with 50.0 and 14.4, so the
            // stored pair ends as 50.0, 14.4. Any other fix leaves the stored values as they were.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, new LocationListener() {
               @Override
               public void onLocationChanged(Location location) {
                   Double lat = location.getLatitude();
                   Double lon = location.getLongitude();
                   if(lat == 0 && lon == 0){
                       Float latT = 50.00f;
                       Float longT = 14.00f;
                       me.saveLatitude(latT);
                       me.saveLongtitude(longT);
                   }
                   if(lat == 0 && lon == 0){
                       Float latT = 50.00f;
                       Float longT = 14.4f;
                       me.saveLatitude(latT);
                       me.saveLongtitude(longT);
                   }
               }
            });
        }
    }

    /**
     * Reconnects at once. A successful reconnect runs onConnected again, which registers updates
     * anew.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "GoogleApiClient connection has been suspend");
        googleApiClient.connect();
    }

    /**
     * Only logs; this callback never calls connect again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient connection has failed");
    }

    /**
     * Stores coordinates only when a fix is exactly 0,0, and then as 50.0 and 14.4. Other fixes
     * change nothing stored, so loads keep sending earlier stored values or the loader's own
     * defaults.
     */
    @Override
    public void onLocationChanged(Location location) {
        Double lat = location.getLatitude();
        Double lon = location.getLongitude();
        if(lat == 0 && lon == 0){
            Float latT = 50.00f;
            Float longT = 14.4f;
            me.saveLatitude(latT);
            me.saveLongtitude(longT);
        }
    }

    /**
     * Leaves the grid alone. After destroyLoader, the last swapped-in adapter keeps showing its
     * list until the next load finishes.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<People>> loader) {

    }

    /**
     * Builds the client with the fused location API and this fragment as its callbacks. It then
     * starts an asynchronous connect, which ends in onConnected or onConnectionFailed.
     */
    public synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * Linear layout manager that reports no support for predictive item animations, so a
     * RecyclerView using it skips predictive animations.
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

    /**
     * Shows a short toast from any thread by posting it to the UI thread. When the fragment has no
     * activity, the exception is caught and printed, and no toast appears.
     */
    private void makeToast(final String stringToDisplay) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), stringToDisplay, Toast.LENGTH_SHORT).show();
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Swipe handler. loadId's result is not used here, because an existing loader 0 keeps the id
     * it was built with. The spinner is turned off at once rather than when the load ends.
     */
    @Override
    public void onRefresh() {
        final Me me = new Me(getActivity());
        me.loadId();
        if (!alreadyCalled) {
            alreadyCalled = true;
            getLoaderManager().initLoader(0, null, this).forceLoad();
        } else {
            Log.d("HUH", "already called");
        }
        swipeLayout.setRefreshing(false);
    }

    /**
     * Called by initLoader only when loader 0 does not exist yet. The id read here therefore stays
     * with that loader until destroyLoader removes it.
     */
    @Override
    public Loader<ArrayList<People>> onCreateLoader(int i, Bundle bundle) {
        final Me me = new Me(getActivity());
        String id = me.loadId();
        return new AppListLoader(getActivity(), id, status);
    }

    /**
     * A null result means there was no network or the request failed: the status shows no_people
     * and the grid keeps what it had. Otherwise, after 100 ms, a new adapter over data replaces
     * the current one and the status is shown or hidden by size.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<People>> loader, final ArrayList<People> data) {
        if (data == null) {
            status.setText(R.string.no_people);
            status.setVisibility(View.VISIBLE);
        } else {
            // Size is captured now for use in the delayed runnable.
            final int size = data.size();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(data == null){
                        makeToast(getResources().getString(R.string.error_internet));
                        makeToast(String.valueOf(me.loadSettings().getAgeTop()));
                        makeToast(String.valueOf(me.loadSettings().getAgeDown()));
                    }
                    // Anything thrown while swapping adapters or updating the status is printed
                    // and dropped.
                    try {
                    if(rv != null) {
                        // Clears cached holders first, so the new adapter binds fresh views.
                        rv.getRecycledViewPool().clear();
                        // Passing true makes RecyclerView recycle all current views rather than
                        // keep them for the new adapter.
                        rv.swapAdapter(new PeopleAdapterTest(
                                data, getActivity()), true);
                    }
                    // An empty list shows no_people; a non-empty one hides the status. Example: 0
                    // people shows the message, 12 people hide it.
                    if(size == 0){
                        status.setText(R.string.no_people);
                        status.setVisibility(View.VISIBLE);
                        final Me me = new Me(getActivity());
                    }
                    if(size != 0){
                        status.setText(R.string.no_people);
                        status.setVisibility(View.GONE);
                        final Me me = new Me(getActivity());
                    }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                }
            }, 100);


        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * This loader does the list request on a background thread. It returns the sorted people, or
     * null when there is no network or when the request or parsing fails. Each load returns a
     * new list.
     */
    public static class AppListLoader extends AsyncTaskLoader<ArrayList<People>> {

        /**
         * Activity used for the network check, the Volley queue and each Me instance.
         */
        private Activity context;
        /**
         * User id fixed at construction. It is sent in the JSON body as _id and in the list URL's
         * query.
         */
        private String id;
        private TextView statusView;
        /**
         * Starts empty and is reassigned on each parse, never cleared. A failed load therefore
         * returns null while an earlier list may still sit here.
         */
        private ArrayList<People> the_list;

        /**
         * Captures the id and status view at creation. A reused loader keeps both until it is
         * destroyed.
         */
        public AppListLoader(Activity context, String id, TextView statusView) {
            super(context);

            this.id = id;
            the_list = new ArrayList<People>();
            this.context = context;
            this.statusView = statusView;
        }

        /**
         * This is where the bulk of our work is done.  This function is
         * called in a background thread and should generate a new set of
         * data to be published by the loader.
         */
        @Override
        public ArrayList<People> loadInBackground() {
            // onLoadFinished then shows no_people without touching the grid. No request is built
            // on this path.
            if (!CheckNetwork.isNetworkAvailable(context)) {
                alreadyCalled = false;
                return null;
            }

            // Empty form body, used if building the JSON body below throws, so the POST still goes
            // out.
            RequestBody body = new FormBody.Builder().build();
            try {
                Me me = new Me(context);
                JSONObject jobj = new JSONObject();
                // The JSON body carries the user id, coordinates and birthday and, when settings
                // exist, the search filters.
                jobj.put("_id", id);
                // Stored coordinates are sent when present; otherwise latitude 50 and longitude
                // 14.4 are sent.
                if(me.loadLatitude() != null){
                    jobj.put("lat", me.loadLatitude());
                } else {
                    jobj.put("lat", 50);
                }
                if(me.loadLongtitude() != null){
                    jobj.put("long", me.loadLongtitude());
                } else {
                    jobj.put("long", 14.4);
                }
                // A null profile from loadMe throws into the catch below, and the empty form body
                // is then what gets posted.
                jobj.put("birthday", me.loadMe().getUser_birthday());
                Settings setting = me.loadSettings();
                // With no stored settings, only id, coordinates and birthday are sent, and no
                // filter key appears.
                if(setting != null) {
                    // gender is sent only when exactly one of men or women is chosen. Men alone
                    // gives male and women alone gives female; both or neither send no gender key.
                    if (setting.getMen() && !setting.getWomen()) {
                        jobj.put("gender", "male");
                    }
                    // Locale is left out when it is unset or set to "--".
                    if (setting.getLanguage() != null && !setting.getLanguage().equals("--")) {
                        jobj.put("locale", setting.getLanguage());
                    }
                    if (!setting.getMen() && setting.getWomen()) {
                        jobj.put("gender", "female");
                    }
                    // The age filter is sent only when the range differs from 18 to 80. Example:
                    // ageDown 18 with ageTop 60 sends age true, ageTop 60 and ageDown 18, while 18
                    // with 80 sends nothing.
                    if (setting.getAgeTop().longValue() != 80 || setting.getAgeDown().longValue() != 18) {
                        jobj.put("age", true);
                        jobj.put("ageTop", setting.getAgeTop());
                        jobj.put("ageDown", setting.getAgeDown());
                    }
                    // The distance filter is sent only when the range differs from 0 to 350, with
                    // each bound multiplied by 1000. Example: 0 to 100 sends distanceDown 0 and
                    // distanceTop 100000.
                    if (setting.getDistanceTop().longValue() != 350 || setting.getDistanceDown().longValue() != 0) {
                        jobj.put("distanceTop", setting.getDistanceTop().longValue() * 1000);
                        jobj.put("distanceDown", setting.getDistanceDown().longValue() * 1000);
                    }
                }

                // Replaces the empty form body with the JSON text as UTF-8 application/json.
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jobj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            OkHttpClient client;
            // Paid flag read from stored defaults. It may be null, which the endpoint checks below
            // treat as not paid.
            String monthly_paid = HomeActivity.getDefaults("monthly_paid", getContext());

            // Current time in epoch seconds, compared with the profile's paytimeAndroid; a paytime
            // later than now counts as paid.
            long date = System.currentTimeMillis() / 1000L;
            final Me me = new Me(getContext());
            // Second paid flag from the stored profile; only the exact string "true" counts.
            String payable = me.loadMe().getPayableAndroid();

            // A new OkHttp client is built for each load, with 30 s limits for connect, write and
            // read and retry on connection failure.
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // A new Volley queue is created for each load and stopped once it has finished. Its response
            // updates users_all for later loads, not for this one.
            RequestQueue queue = Volley.newRequestQueue(context);
            queue.addRequestFinishedListener(finished -> queue.stop());
            // Privacy lookup whose answer sets users_all for later loads.
            String url = Me.BASE_URL + "api/user/user/privacy?_id=5ed24f597c213e044cc020c8";
            // Snapshot of the value this load uses to choose its endpoint, compared in the
            // response to detect a change.
            final String usersAllBefore = users_all;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            // A response without data changes nothing. A missing android_travel
                            // counts as "all"; "all" sets users_all to "true", and any other
                            // string sets it to "false".
                            if(object.has("data")){
                                try {
                                    JSONObject data = object.getJSONObject("data");
                                    String all = "all";
                                    if(data.has("android_travel")){
                                        all = data.getString("android_travel");
                                    }
                                    if(String.valueOf(all).equals("all")){
                                        users_all = "true";
                                    } else {
                                        users_all = "false";
                                    }
                                    // This load went by the earlier value; load again by the new one.
                                    if (!users_all.equals(usersAllBefore)) onContentChanged();
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed privacy request is only printed, and users_all keeps its
                            // value.
                            error.printStackTrace();
                        }
                    }) {


                        /**
                         * Passing some request headers
                         */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Sends the stored token as Authorization, as the list requests below
                            // also do.
                            HashMap<String, String> headers = new HashMap<>();
                            final Me me = new Me(context);
                            headers.put("Authorization", me.loadToken());
                            return headers;
                        }
                    };
            // Queued asynchronously; the list request below does not wait for it.
            queue.add(jsonObjectRequest);
            // The list endpoint is chosen from users_all and the paid state. The privacy request
            // queued just above is asynchronous, so this check sees the value left by an earlier
            // response, or the initial "all". "all" equals neither "true" nor "false", so the
            // first load goes to the final else branch; the answer then loads again if it differs.
            if (String.valueOf(users_all).equals("true") && (String.valueOf(payable).equals("true") || (monthly_paid != null && monthly_paid.equals("true")) || me.loadMe().getPaytimeAndroid() > date)) {
                // The empty body given to method is replaced by post(body), so the JSON built
                // above is what is sent, with the token header and the user id in the query.
                Request postRequest = new Request.Builder().addHeader("Authorization", new Me(context).loadToken()).method("POST", RequestBody.create(null, new byte[0])).post(body).url(Me.BASE_URL + "api/user/relate_no_all_universal?_id=" + id).build();
                okhttp3.Response response;
                try {
                    // Runs synchronously on the loader thread. The whole response body is read as
                    // a string and must parse as a JSON array, or the load ends with null.
                    response = client.newCall(postRequest).execute();
                    JSONArray arr = new JSONArray(response.body().string());
                    // The loader instance is reused across forceLoad calls. Each load fills a fresh
                    // list, so the one the grid on screen holds is left alone.
                    the_list = new ArrayList<>();
                    // Each element needs _id, while the other fields default to an empty string or
                    // 0. A missing _id, or a non-numeric value in an int field, throws and fails
                    // the whole load.
                    for(int i=0; i<arr.length(); i++)
                    {
                        JSONObject objInside = arr.getJSONObject(i);
                        String _id = objInside.getString("_id");

                        String about = (objInside.has("about")) ? objInside.getString("about") : "";
                        String first_name = (objInside.has("first_name")) ? objInside.getString("first_name") : "";
                        String picture = (objInside.has("picture")) ? objInside.getString("picture") : "";
                        String picture1 = (objInside.has("picture1")) ? objInside.getString("picture1") : "";
                        String picture2 = (objInside.has("picture2")) ? objInside.getString("picture2") : "";
                        String picture3 = (objInside.has("picture3")) ? objInside.getString("picture3") : "";
                        String picture4 = (objInside.has("picture4")) ? objInside.getString("picture4") : "";
                        String email = (objInside.has("email")) ? objInside.getString("email") : "";
                        String birthday = (objInside.has("birthday")) ? objInside.getString("birthday") : "";
                        String startDate = (objInside.has("startDate")) ? objInside.getString("startDate") : "";
                        String endDate = (objInside.has("endDate")) ? objInside.getString("endDate") : "";
                        String startDateSearch = (objInside.has("startDateSearch")) ? objInside.getString("startDateSearch") : "";
                        String endDateSearch = (objInside.has("endDateSearch")) ? objInside.getString("endDateSearch") : "";
                        String location = (objInside.has("location")) ? objInside.getString("location") : "";
                        String search = (objInside.has("search")) ? objInside.getString("search") : "";
                        String android = (objInside.has("androidID")) ? objInside.getString("androidID") : "";
                        String ios = (objInside.has("iosID")) ? objInside.getString("iosID") : "";
                        String vip = (objInside.has("vip")) ? objInside.getString("vip") : "";
                        String lat = (objInside.has("lat")) ? objInside.getString("lat") : "";
                        String payableAndroid = (objInside.has("payableAndroid")) ? objInside.getString("payableAndroid") : "";
                        int paytimeAndroid = (objInside.has("paytimeAndroid")) ? objInside.getInt("paytimeAndroid") : 0;
                        String education = (objInside.has("education")) ? objInside.getString("education") : "";
                        String work = (objInside.has("work")) ? objInside.getString("work") : "";
                        String hobbies = (objInside.has("hobbies")) ? objInside.getString("hobbies") : "";
                        String online = (objInside.has("online")) ? objInside.getString("online") : "";
                        int distance = (objInside.has("distance")) ?  objInside.getInt("distance") : 0;
                        int number1 = (objInside.has("number1")) ? objInside.getInt("number1") : 0;
                        int number2 = (objInside.has("number2")) ? objInside.getInt("number2") : 0;
                        int number3 = (objInside.has("number3")) ? objInside.getInt("number3") : 0;
                        String gender = (objInside.has("gender")) ? objInside.getString("gender") : "";
                        String language = (objInside.has("locale")) ? objInside.getString("locale") : "";

                        // Once a message object is present, its message, seen and time keys are
                        // all required; a missing one fails the load.
                        String message = (objInside.has("message")) ? objInside.getJSONObject("message").getString("message") : "";
                        String messageSeenString = (objInside.has("message")) ? objInside.getJSONObject("message").getString("seen") : "";
                        String time = (objInside.has("message")) ? objInside.getJSONObject("message").getString("time") : "";
                        // seen is true only when the text is "true" in any letter case; anything
                        // else gives false.
                        Boolean seen = false;
                        if (messageSeenString != "") {
                            seen = Boolean.parseBoolean(messageSeenString);
                        }

                        List<String> blocks = new ArrayList<>();

                        if(objInside.has("block")) {
                            JSONArray arrBlock = objInside.getJSONArray("block");
                            for (int j = 0; j<arrBlock.length(); j++) {
                                blocks.add(arrBlock.getString(j));
                            }
                        }
                        // Only the exact string male marks a man; female, empty or any other value
                        // gives false.
                        Boolean is_men = (gender.equals("male")) ? true : false;

                        People single_person_new = new People(_id, about, first_name, picture, picture1, picture2, picture3, picture4, email, birthday, education, work, hobbies, location, android, ios, lat, search, startDate, endDate, startDateSearch, endDateSearch, blocks, online, is_men,payableAndroid, paytimeAndroid,context);
                        single_person_new.setMessage(message);
                        single_person_new.setMessageSeen(seen);
                        single_person_new.setTime(time);
                        // Integer division: 2500 becomes 2 and 999 becomes 0.
                        single_person_new.setDistance(distance/1000);
                        single_person_new.setNumber1(number1);
                        single_person_new.setNumber2(number2);
                        single_person_new.setNumber3(number3);
                        the_list.add(single_person_new);
                    }

                    // Larger onlineSeconds values come first. Equal values compare as 0, and
                    // Collections.sort is stable, so ties keep the server's order. Example: 300
                    // sorts before 120.
                    Collections.sort(the_list, new Comparator<People>() {
                        @Override
                        public int compare(People o1, People o2) {
                            String o1online = o1.getOnline();
                            String o2online = o2.getOnline();
                            long o1time = People.onlineSeconds(o1online);
                            long o2time = People.onlineSeconds(o2online);
                            // Every branch of the if below overwrites this starting value.
                            int compareResult = 1;
                            try{
                                if(o1time > o2time){
                                    compareResult = -1;
                                } else if (o1time < o2time) {
                                    compareResult = 1;
                                } else {
                                    compareResult = 0;
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            return compareResult;
                        }
                    });
                } catch (JSONException e) {
                    // On any failure while requesting or parsing, the grid keeps its earlier list
                    // and the status shows no_people.
                    e.printStackTrace();
                    alreadyCalled = false;
                    return  null;
                } catch (IOException e) {
                    e.printStackTrace();
                    alreadyCalled = false;
                    return  null;
                } catch (Exception e){
                    e.printStackTrace();
                    alreadyCalled = false;
                    return  null;
                }
                // Success also clears the flag, so the next swipe can force a load.
                alreadyCalled = false;
                return the_list;
            } else if (String.valueOf(users_all).equals("true") && !String.valueOf(payable).equals("true") && !(monthly_paid != null && monthly_paid.equals("true")) && !(me.loadMe().getPaytimeAndroid() > date)) {
                // Reached when privacy is true and nothing counts as paid: payable is not "true",
                // monthly_paid is not "true" and paytime is not in the future. Example: payable
                // false, monthly_paid null and paytime 0 land here. Only the list endpoint differs
                // from the branch above.
                Request postRequest = new Request.Builder().addHeader("Authorization", new Me(context).loadToken()).method("POST", RequestBody.create(null, new byte[0])).post(body).url(Me.BASE_URL + "api/user/relate_no_universal?_id=" + id).build();
                okhttp3.Response response;
                try {
                    // Blocks the loader thread until the reply arrives or the 30 s limits run out.
                    response = client.newCall(postRequest).execute();
                    JSONArray arr = new JSONArray(response.body().string());
                    the_list = new ArrayList<>();
                    for(int i=0; i<arr.length(); i++)
                    {
                        JSONObject objInside = arr.getJSONObject(i);
                        String _id = objInside.getString("_id");

                        // Fields are read with the same defaults as in the first branch, field for
                        // field.
                        String about = (objInside.has("about")) ? objInside.getString("about") : "";
                        String first_name = (objInside.has("first_name")) ? objInside.getString("first_name") : "";
                        String picture = (objInside.has("picture")) ? objInside.getString("picture") : "";
                        String picture1 = (objInside.has("picture1")) ? objInside.getString("picture1") : "";
                        String picture2 = (objInside.has("picture2")) ? objInside.getString("picture2") : "";
                        String picture3 = (objInside.has("picture3")) ? objInside.getString("picture3") : "";
                        String picture4 = (objInside.has("picture4")) ? objInside.getString("picture4") : "";
                        String email = (objInside.has("email")) ? objInside.getString("email") : "";
                        String birthday = (objInside.has("birthday")) ? objInside.getString("birthday") : "";
                        String startDate = (objInside.has("startDate")) ? objInside.getString("startDate") : "";
                        String endDate = (objInside.has("endDate")) ? objInside.getString("endDate") : "";
                        String startDateSearch = (objInside.has("startDateSearch")) ? objInside.getString("startDateSearch") : "";
                        String endDateSearch = (objInside.has("endDateSearch")) ? objInside.getString("endDateSearch") : "";
                        String location = (objInside.has("location")) ? objInside.getString("location") : "";
                        String search = (objInside.has("search")) ? objInside.getString("search") : "";
                        String android = (objInside.has("androidID")) ? objInside.getString("androidID") : "";
                        String ios = (objInside.has("iosID")) ? objInside.getString("iosID") : "";
                        String vip = (objInside.has("vip")) ? objInside.getString("vip") : "";
                        String lat = (objInside.has("lat")) ? objInside.getString("lat") : "";
                        String payableAndroid = (objInside.has("payableAndroid")) ? objInside.getString("payableAndroid") : "";
                        int paytimeAndroid = (objInside.has("paytimeAndroid")) ? objInside.getInt("paytimeAndroid") : 0;
                        String education = (objInside.has("education")) ? objInside.getString("education") : "";
                        String work = (objInside.has("work")) ? objInside.getString("work") : "";
                        String hobbies = (objInside.has("hobbies")) ? objInside.getString("hobbies") : "";
                        String online = (objInside.has("online")) ? objInside.getString("online") : "";
                        int distance = (objInside.has("distance")) ?  objInside.getInt("distance") : 0;
                        int number1 = (objInside.has("number1")) ? objInside.getInt("number1") : 0;
                        int number2 = (objInside.has("number2")) ? objInside.getInt("number2") : 0;
                        int number3 = (objInside.has("number3")) ? objInside.getInt("number3") : 0;
                        String gender = (objInside.has("gender")) ? objInside.getString("gender") : "";
                        String language = (objInside.has("locale")) ? objInside.getString("locale") : "";

                        String message = (objInside.has("message")) ? objInside.getJSONObject("message").getString("message") : "";
                        String messageSeenString = (objInside.has("message")) ? objInside.getJSONObject("message").getString("seen") : "";
                        String time = (objInside.has("message")) ? objInside.getJSONObject("message").getString("time") : "";
                        Boolean seen = false;
                        if (messageSeenString != "") {
                            seen = Boolean.parseBoolean(messageSeenString);
                        }

                        List<String> blocks = new ArrayList<>();

                        if(objInside.has("block")) {
                            JSONArray arrBlock = objInside.getJSONArray("block");
                            for (int j = 0; j<arrBlock.length(); j++) {
                                blocks.add(arrBlock.getString(j));
                            }
                        }
                        Boolean is_men = (gender.equals("male")) ? true : false;

                        People single_person_new = new People(_id, about, first_name, picture, picture1, picture2, picture3, picture4, email, birthday, education, work, hobbies, location, android, ios, lat, search, startDate, endDate, startDateSearch, endDateSearch, blocks, online, is_men,payableAndroid, paytimeAndroid,context);
                        single_person_new.setMessage(message);
                        single_person_new.setMessageSeen(seen);
                        single_person_new.setTime(time);
                        // Same integer division as above: 1500 becomes 1.
                        single_person_new.setDistance(distance/1000);
                        single_person_new.setNumber1(number1);
                        single_person_new.setNumber2(number2);
                        single_person_new.setNumber3(number3);
                        the_list.add(single_person_new);
                    }
                    // Same ordering as above: larger onlineSeconds first, ties in server order.
                    Collections.sort(the_list, new Comparator<People>() {
                        @Override
                        public int compare(People o1, People o2) {
                            String o1online = o1.getOnline();
                            String o2online = o2.getOnline();
                            long o1time = People.onlineSeconds(o1online);
                            long o2time = People.onlineSeconds(o2online);
                            int compareResult = 1;
                            try{
                                if(o1time > o2time){
                                    compareResult = -1;
                                } else if (o1time < o2time) {
                                    compareResult = 1;
                                } else {
                                    compareResult = 0;
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            return compareResult;
                        }
                    });
                } catch (JSONException e) {
                    // As in the first branch, a failure returns null, and the grid keeps its
                    // earlier list.
                    e.printStackTrace();
                    alreadyCalled = false;
                    return  null;
                } catch (IOException e) {
                    e.printStackTrace();
                    alreadyCalled = false;
                    return  null;
                } catch (Exception e){
                    e.printStackTrace();
                    alreadyCalled = false;
                    return  null;
                }
                // A sorted list, possibly empty, goes to onLoadFinished, which shows no_people for
                // size 0.
                alreadyCalled = false;
                return the_list;
            } else if (String.valueOf(users_all).equals("false") && (String.valueOf(payable).equals("true") || (monthly_paid != null && monthly_paid.equals("true")) || me.loadMe().getPaytimeAndroid() > date)) {
                // Reached when privacy is false and any of the three paid checks holds. Example:
                // users_all "false" with monthly_paid "true" lands here even though payable is
                // false.
                Request postRequest = new Request.Builder().addHeader("Authorization", new Me(context).loadToken()).method("POST", RequestBody.create(null, new byte[0])).post(body).url(Me.BASE_URL + "api/user/relate_no_all_travel?_id=" + id).build();
                okhttp3.Response response;
                try {
                    // Synchronous call; its reply must again be a JSON array of people.
                    response = client.newCall(postRequest).execute();
                    JSONArray arr = new JSONArray(response.body().string());
                    the_list = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject objInside = arr.getJSONObject(i);
                        String _id = objInside.getString("_id");

                        String about = (objInside.has("about")) ? objInside.getString("about") : "";
                        String first_name = (objInside.has("first_name")) ? objInside.getString("first_name") : "";
                        String picture = (objInside.has("picture")) ? objInside.getString("picture") : "";
                        String picture1 = (objInside.has("picture1")) ? objInside.getString("picture1") : "";
                        String picture2 = (objInside.has("picture2")) ? objInside.getString("picture2") : "";
                        String picture3 = (objInside.has("picture3")) ? objInside.getString("picture3") : "";
                        String picture4 = (objInside.has("picture4")) ? objInside.getString("picture4") : "";
                        String email = (objInside.has("email")) ? objInside.getString("email") : "";
                        String birthday = (objInside.has("birthday")) ? objInside.getString("birthday") : "";
                        String startDate = (objInside.has("startDate")) ? objInside.getString("startDate") : "";
                        String endDate = (objInside.has("endDate")) ? objInside.getString("endDate") : "";
                        String startDateSearch = (objInside.has("startDateSearch")) ? objInside.getString("startDateSearch") : "";
                        String endDateSearch = (objInside.has("endDateSearch")) ? objInside.getString("endDateSearch") : "";
                        String location = (objInside.has("location")) ? objInside.getString("location") : "";
                        String search = (objInside.has("search")) ? objInside.getString("search") : "";
                        String android = (objInside.has("androidID")) ? objInside.getString("androidID") : "";
                        String ios = (objInside.has("iosID")) ? objInside.getString("iosID") : "";
                        String vip = (objInside.has("vip")) ? objInside.getString("vip") : "";
                        String lat = (objInside.has("lat")) ? objInside.getString("lat") : "";
                        String payableAndroid = (objInside.has("payableAndroid")) ? objInside.getString("payableAndroid") : "";
                        int paytimeAndroid = (objInside.has("paytimeAndroid")) ? objInside.getInt("paytimeAndroid") : 0;
                        String education = (objInside.has("education")) ? objInside.getString("education") : "";
                        String work = (objInside.has("work")) ? objInside.getString("work") : "";
                        String hobbies = (objInside.has("hobbies")) ? objInside.getString("hobbies") : "";
                        String online = (objInside.has("online")) ? objInside.getString("online") : "";
                        // A missing distance stays 0, so the person shows distance 0 after the
                        // division below.
                        int distance = (objInside.has("distance")) ? objInside.getInt("distance") : 0;
                        int number1 = (objInside.has("number1")) ? objInside.getInt("number1") : 0;
                        int number2 = (objInside.has("number2")) ? objInside.getInt("number2") : 0;
                        int number3 = (objInside.has("number3")) ? objInside.getInt("number3") : 0;
                        String gender = (objInside.has("gender")) ? objInside.getString("gender") : "";
                        String language = (objInside.has("locale")) ? objInside.getString("locale") : "";

                        String message = (objInside.has("message")) ? objInside.getJSONObject("message").getString("message") : "";
                        String messageSeenString = (objInside.has("message")) ? objInside.getJSONObject("message").getString("seen") : "";
                        String time = (objInside.has("message")) ? objInside.getJSONObject("message").getString("time") : "";
                        Boolean seen = false;
                        if (messageSeenString != "") {
                            seen = Boolean.parseBoolean(messageSeenString);
                        }

                        List<String> blocks = new ArrayList<>();

                        if (objInside.has("block")) {
                            JSONArray arrBlock = objInside.getJSONArray("block");
                            for (int j = 0; j < arrBlock.length(); j++) {
                                blocks.add(arrBlock.getString(j));
                            }
                        }
                        Boolean is_men = (gender.equals("male")) ? true : false;

                        People single_person_new = new People(_id, about, first_name, picture, picture1, picture2, picture3, picture4, email, birthday, education, work, hobbies, location, android, ios, lat, search, startDate, endDate, startDateSearch, endDateSearch, blocks, online, is_men, payableAndroid, paytimeAndroid, context);
                        single_person_new.setMessage(message);
                        single_person_new.setMessageSeen(seen);
                        single_person_new.setTime(time);
                        single_person_new.setDistance(distance / 1000);
                        single_person_new.setNumber1(number1);
                        single_person_new.setNumber2(number2);
                        single_person_new.setNumber3(number3);
                        the_list.add(single_person_new);
                    }
                    // Sorted by the same onlineSeconds order as the other branches.
                    Collections.sort(the_list, new Comparator<People>() {
                        @Override
                        public int compare(People o1, People o2) {
                            String o1online = o1.getOnline();
                            String o2online = o2.getOnline();
                            long o1time = People.onlineSeconds(o1online);
                            long o2time = People.onlineSeconds(o2online);
                            int compareResult = 1;
                            try {
                                if (o1time > o2time) {
                                    compareResult = -1;
                                } else if (o1time < o2time) {
                                    compareResult = 1;
                                } else {
                                    compareResult = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return compareResult;
                        }
                    });
                } catch (JSONException e) {
                    // Any failure ends this load with null, and the status then shows no_people.
                    e.printStackTrace();
                    alreadyCalled = false;
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    alreadyCalled = false;
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    alreadyCalled = false;
                    return null;
                }
                // The result goes to onLoadFinished, which swaps it in after 100 ms.
                alreadyCalled = false;
                return the_list;
            } else {
                // Covers privacy false with nothing counting as paid. Example: users_all "false",
                // payable "false", monthly_paid null and paytime 0 post to this endpoint.
                Request postRequest = new Request.Builder().addHeader("Authorization", new Me(context).loadToken()).method("POST", RequestBody.create(null, new byte[0])).post(body).url(Me.BASE_URL + "api/user/relate_no_travel?_id=" + id).build();
                okhttp3.Response response;
                try {
                    response = client.newCall(postRequest).execute();
                    // The reply must be a JSON array; an object or an error page throws into the
                    // catches below.
                    JSONArray arr = new JSONArray(response.body().string());
                    the_list = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject objInside = arr.getJSONObject(i);
                        String _id = objInside.getString("_id");

                        String about = (objInside.has("about")) ? objInside.getString("about") : "";
                        String first_name = (objInside.has("first_name")) ? objInside.getString("first_name") : "";
                        String picture = (objInside.has("picture")) ? objInside.getString("picture") : "";
                        String picture1 = (objInside.has("picture1")) ? objInside.getString("picture1") : "";
                        String picture2 = (objInside.has("picture2")) ? objInside.getString("picture2") : "";
                        String picture3 = (objInside.has("picture3")) ? objInside.getString("picture3") : "";
                        String picture4 = (objInside.has("picture4")) ? objInside.getString("picture4") : "";
                        String email = (objInside.has("email")) ? objInside.getString("email") : "";
                        String birthday = (objInside.has("birthday")) ? objInside.getString("birthday") : "";
                        String startDate = (objInside.has("startDate")) ? objInside.getString("startDate") : "";
                        String endDate = (objInside.has("endDate")) ? objInside.getString("endDate") : "";
                        String startDateSearch = (objInside.has("startDateSearch")) ? objInside.getString("startDateSearch") : "";
                        String endDateSearch = (objInside.has("endDateSearch")) ? objInside.getString("endDateSearch") : "";
                        String location = (objInside.has("location")) ? objInside.getString("location") : "";
                        String search = (objInside.has("search")) ? objInside.getString("search") : "";
                        String android = (objInside.has("androidID")) ? objInside.getString("androidID") : "";
                        String ios = (objInside.has("iosID")) ? objInside.getString("iosID") : "";
                        String vip = (objInside.has("vip")) ? objInside.getString("vip") : "";
                        String lat = (objInside.has("lat")) ? objInside.getString("lat") : "";
                        String payableAndroid = (objInside.has("payableAndroid")) ? objInside.getString("payableAndroid") : "";
                        int paytimeAndroid = (objInside.has("paytimeAndroid")) ? objInside.getInt("paytimeAndroid") : 0;
                        String education = (objInside.has("education")) ? objInside.getString("education") : "";
                        String work = (objInside.has("work")) ? objInside.getString("work") : "";
                        String hobbies = (objInside.has("hobbies")) ? objInside.getString("hobbies") : "";
                        String online = (objInside.has("online")) ? objInside.getString("online") : "";
                        int distance = (objInside.has("distance")) ? objInside.getInt("distance") : 0;
                        int number1 = (objInside.has("number1")) ? objInside.getInt("number1") : 0;
                        int number2 = (objInside.has("number2")) ? objInside.getInt("number2") : 0;
                        int number3 = (objInside.has("number3")) ? objInside.getInt("number3") : 0;
                        String gender = (objInside.has("gender")) ? objInside.getString("gender") : "";
                        String language = (objInside.has("locale")) ? objInside.getString("locale") : "";

                        String message = (objInside.has("message")) ? objInside.getJSONObject("message").getString("message") : "";
                        String messageSeenString = (objInside.has("message")) ? objInside.getJSONObject("message").getString("seen") : "";
                        String time = (objInside.has("message")) ? objInside.getJSONObject("message").getString("time") : "";
                        Boolean seen = false;
                        if (messageSeenString != "") {
                            seen = Boolean.parseBoolean(messageSeenString);
                        }

                        List<String> blocks = new ArrayList<>();

                        if (objInside.has("block")) {
                            JSONArray arrBlock = objInside.getJSONArray("block");
                            for (int j = 0; j < arrBlock.length(); j++) {
                                blocks.add(arrBlock.getString(j));
                            }
                        }
                        // is_men follows the same exact-match rule as in the other branches.
                        Boolean is_men = (gender.equals("male")) ? true : false;

                        People single_person_new = new People(_id, about, first_name, picture, picture1, picture2, picture3, picture4, email, birthday, education, work, hobbies, location, android, ios, lat, search, startDate, endDate, startDateSearch, endDateSearch, blocks, online, is_men, payableAndroid, paytimeAndroid, context);
                        single_person_new.setMessage(message);
                        single_person_new.setMessageSeen(seen);
                        single_person_new.setTime(time);
                        // Same integer division: 3999 becomes 3.
                        single_person_new.setDistance(distance / 1000);
                        single_person_new.setNumber1(number1);
                        single_person_new.setNumber2(number2);
                        single_person_new.setNumber3(number3);
                        the_list.add(single_person_new);
                    }
                    // Same ordering as the other branches: larger onlineSeconds first, ties kept
                    // in server order.
                    Collections.sort(the_list, new Comparator<People>() {
                        @Override
                        public int compare(People o1, People o2) {
                            String o1online = o1.getOnline();
                            String o2online = o2.getOnline();
                            long o1time = People.onlineSeconds(o1online);
                            long o2time = People.onlineSeconds(o2online);
                            int compareResult = 1;
                            try {
                                if (o1time > o2time) {
                                    compareResult = -1;
                                } else if (o1time < o2time) {
                                    compareResult = 1;
                                } else {
                                    compareResult = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return compareResult;
                        }
                    });
                } catch (JSONException e) {
                    // On failure the grid keeps its earlier list and the status shows no_people.
                    e.printStackTrace();
                    alreadyCalled = false;
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    alreadyCalled = false;
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    alreadyCalled = false;
                    return null;
                }
                // Returns the sorted list; onLoadFinished swaps it in after 100 ms.
                alreadyCalled = false;
                return the_list;
            }
        }
    }

}
