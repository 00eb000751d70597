/*
 * Shows a two-column grid of matched users that a background loader fetches from the server. The
 * loader posts this user's id, stored position, birthday and filter settings as JSON, then parses
 * the JSON array it gets back into Matches sorted by online value. Loads start from view creation,
 * pull-to-refresh, the fragment becoming visible, and socket messages addressed to this user. The
 * static alreadyCalled flag, shared by these paths and by the loader, decides whether another
 * start is made, and it is cleared when a load finishes or resets. A Google API client, connected
 * in onStart and disconnected in onStop, receives location updates and writes a fixed default
 * position through Me only when a fix reads 0,0.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.models.Matches;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.models.Settings;
import com.bravevik.free.travel.chat.singles.utils.CheckNetwork;
import com.bravevik.free.travel.chat.singles.utils.Me;

import im.delight.android.location.SimpleLocation;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the loader callback for loader id 0 and as the Google API connection and
 * location listener, so it is passed as "this" to both.
 */
public class MatchFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<Matches>>,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Tag for the location and Google API client log lines.
     */
    protected static final String TAG = "LocationOnOff";
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    /**
     * Request code passed to requestPermissions in onConnected; it has the same value, 199, as
     * MY_PERMISSIONS_ACCESS_FINE_LOCATION.
     */
    static final int REQUEST_LOCATION = 199;
    private AdView mAdView;

    /**
     * Last value given to setUserVisibleHint; the delayed runnable there reads it again, so a tab
     * hidden within the 50 ms delay is not made visible.
     */
    private boolean mIsVisibleToUser;
    /**
     * Set by the socket listener to the sender id of the latest chat message addressed to this
     * user; public static, so readable from outside this class.
     */
    public static String bold = "";
    /**
     * Text of that same message, set together with bold.
     */
    public static String boldMessage = "";
    public static int pos;
    private TextView status;
    private WebView URL1;
    /**
     * Static, so it is shared by every instance and written by AppListLoader on its background
     * thread; while true, refresh and view creation skip starting loader 0.
     */
    public static Boolean alreadyCalled = false;
    /**
     * Assigned in onCreateView; the location callbacks and onLoadFinished use it, so they rely on
     * the view having been created first.
     */
    private Me me;
    private SimpleLocation location;
    private LocationManager locationManager;
    GridLayoutManager gridLayoutManager;
    LinearCustomManager linearCustomManager;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private Context context;

    // Declare a new variable for the RecyclerView
    RecyclerView rv;
    SwipeRefreshLayout swipeLayout;

    /**
     * Only feeds the first, empty adapter; onLoadFinished later builds a new adapter over the
     * delivered list instead of filling this one.
     */
    private ArrayList<Matches> data_list;
    MatchAdapter matchAdapter;

    private View rootView;

    private TextView header;
    private TextView header2;
    private TextView header3;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;

    static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 199;


    private InterstitialAd mInterstitialAd;
    private Button btn_rate;
    private Socket socket;
    /**
     * This user's id from the stored profile, compared with the recipient of each incoming socket
     * message.
     */
    private String myId;


    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        me = new Me(getActivity());
        // Inflate the layout for this fragment
        if (!me.loadCalledC() || rootView == null) {
            // The tree is rebuilt when the stored called flag is false or no view is cached yet;
            // otherwise the cached rootView, with its adapter, listeners and socket, is returned
            // unchanged at the end.
            rootView = inflater.inflate(R.layout.fragment_matches, container, false);
            rv = rootView.findViewById(R.id.rv_recycler_view2);
            rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            // The stored profile must be present here, because its id is read right away for
            // socket filtering.
            People meloaded = me.loadMe();
            myId = meloaded.get_id();

            // StartLoader does not consult alreadyCalled, so a start is queued here even when the
            // check below skips its own start.
            StartLoader();


            header = rootView.findViewById(R.id.header_text);
            header.setText(R.string.header_vibe);
            header.setTextColor(getResources().getColor(R.color.grey_900));
            header2 = rootView.findViewById(R.id.header_text2);
            header2.setText(R.string.header_vibe2);

            header3 = rootView.findViewById(R.id.header_text3);
            header3.setText(R.string.update);

            status = rootView.findViewById(R.id.status_text);
            status.setText(R.string.loading_cards);

            swipeLayout = rootView.findViewById(R.id.swipe_container);
            swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
            // A pull starts a load only when no start is pending. It sets the flag first, so a
            // second pull before onLoadFinished only logs, and the spinner runs until
            // onLoadFinished or onLoaderReset stops it.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    new Me(getActivity()).loadId();
                    if (!alreadyCalled) {

                        alreadyCalled = true;
                        StartLoader();
                    } else {

                        Log.d("HUH", "already called");
                    }
                    new Me(getActivity()).loadSettings();
                }
            });

            // Create an empty data source
            data_list = new ArrayList<>();

            rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            rv.setHasFixedSize(true);

            // Initialize the adapter and link it to the RecyclerView
            matchAdapter = new MatchAdapter(data_list, getActivity());

            if (!alreadyCalled) {

                alreadyCalled = true;
                // initLoader reuses an existing loader with id 0 if there is one, and forceLoad
                // starts a new background load even when a cached result exists.
                getLoaderManager().initLoader(0, null, this).forceLoad();
            } else {

                Log.d("HUH", "already called");
            }
            rv.setAdapter(matchAdapter);
            int count = data_list.size();


            Handler handler = new Handler();
            // Shows the grid 10 ms after creation, whatever visibility was set before.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rv.setVisibility(View.VISIBLE);
                }
            }, 10);


            try {
                // A rebuilt view replaces this instance's socket, so the old one is disconnected
                // first and its listener stops sending.
                if (socket != null) {
                    socket.disconnect();
                }
                // IO.socket only parses the address here, and it throws URISyntaxException if
                // BASE_URL is not a valid URI; no connection is made until connect().
                socket = IO.socket(Me.BASE_URL);
                // This listener runs on the socket's own thread. Fields missing from the payload
                // default to empty strings. Only messages addressed to this user's id trigger a
                // reload, and only while the fragment is attached and the stored socket screen is
                // "chat".
                socket.on("server:message", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // Messages can arrive after the fragment is detached, when getActivity
                        // returns null and Me cannot be built.
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonObject = (JSONObject) args[0];

                            String recipient = "";
                            String user = "";
                            String username = "";
                            String message = "";

                            if (jsonObject.has("recipient")) {
                                recipient = jsonObject.getString("recipient");
                            }

                            if (jsonObject.has("user")) {
                                user = jsonObject.getString("user");
                            }

                            if (jsonObject.has("username")) {
                                username = jsonObject.getString("username");
                            }

                            if (jsonObject.has("message")) {
                                message = jsonObject.getString("message");
                            }
                            if (recipient.equals(myId)) {
                                String socketFragment = new Me(getActivity()).loadSocket();
                                if (socketFragment.equals("chat")) {
                                    // Set before the load is queued, so refresh and view creation
                                    // do not start a second one; onLoadFinished or the loader
                                    // clears it.
                                    alreadyCalled = true;
                                    bold = user;
                                    boldMessage = message;

                                    // Loader calls must run on the main thread. isAdded is checked
                                    // again because the fragment can be detached between posting
                                    // and running.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAdded()) return;
                                            getLoaderManager().initLoader(0, null, MatchFragment.this).forceLoad();

                                        }
                                    });
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Connecting after the listener is registered means no early message arrives
                // without a handler.
                socket.connect();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Persisting true makes later onCreateView calls that find a cached rootView skip the
            // rebuild; setUserVisibleHint reads the same flag to decide whether to destroy loader
            // 0.
            me.setCalledC(true);

        }
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_blank, container, false);

        return rootView;
    }


    /**
     * Queues the start of loader 0 on the calling thread's looper with no delay, so it runs after
     * the current lifecycle call returns; it checks neither alreadyCalled nor isAdded.
     */
    public void StartLoader() {


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().initLoader(0, null, MatchFragment.this).forceLoad();


            }
        }, 0);

    }


    /**
     * A pager calls this as tab visibility changes, possibly before onCreateView, when rv and
     * status are still null and no load starts. The visible path waits 50 ms, shows or hides the
     * grid by permission, and then starts a fresh load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.mIsVisibleToUser = isVisibleToUser;
        if (rv != null) {
            rv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }

        if (this.mIsVisibleToUser && getContext() != null) {
            if (status != null) {

                new Me(getActivity()).loadId();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Hide the list when no location permission has been granted
                        int hasLocationPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);

                        // The grid is hidden only when both fine and coarse location are denied;
                        // either grant is enough to show it, provided the tab is still visible
                        // after the delay.
                        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            rv.setVisibility(View.GONE);

                        } else if ((rv != null) && mIsVisibleToUser && (getContext() != null)) {
                            rv.setVisibility(View.VISIBLE);

                        }

                        // Cleared before the start below, and if the stored called flag is true
                        // the old loader 0 is destroyed first, so each visible pass starts a fresh
                        // loader whose result is delivered.
                        alreadyCalled = false;
                        if (getContext() != null) {
                            // Reads the persisted flag written at the end of view creation.
                            Boolean isCalled = new Me(getContext()).loadCalledC();

                            if (isCalled == true) {
                                alreadyCalled = false;
                                getLoaderManager().destroyLoader(0);
                            }
                        }
                        if (!alreadyCalled) {

                            alreadyCalled = true;
                            getLoaderManager().initLoader(0, null, MatchFragment.this).forceLoad();
                        } else {

                            Log.d("HUH", "already called");
                        }

                    }
                }, 50);


            }

        }

    }

    // Every time the fragment starts, connect to the location service
    @Override
    public void onStart() {
        super.onStart();

        //start location service
        buildGoogleApiClient();
    }

    /**
     * Pairs with the connect in onStart; each onStart builds a new client, so the one disconnected
     * here is not reused.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * The socket is closed only when the fragment itself is destroyed, not when its view is, so
     * the listener stays active across view rebuilds and relies on its getActivity check.
     */
    @Override
    public void onDestroy() {
        if (socket != null) {
            socket.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Once connected with google api, get the location
        Log.d(TAG, "Connection established. Fetching location ..");
        // Asks for an update about every second, at balanced power accuracy.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Without fine location it asks for it only when no rationale is due, which is the case on
        // the first request or after the user chose not to be asked again. Otherwise nothing is
        // requested and no updates start. The result goes to the activity, not to this fragment.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // request permission
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION);
            }
        } else {

            // Two listeners are registered on the same request, this fragment and the anonymous
            // one below, and both write to Me only for a 0,0 fix.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
            LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            LocationServices.FusedLocationApi.requestLocationUpdates(
                                            googleApiClient,
                                            mLocationRequest,
                                            new LocationListener() {
                                                @Override
                                                public void onLocationChanged(Location location) {
                                                    // Coordinates are boxed; comparing them with 0
                                                    // unboxes them, so a fix at exactly 0,0 is the only
                                                    // case that writes.
                                                    Double latitude2 = location.getLatitude();
                                                    Double longtitude2 = location.getLongitude();

                                                    // Fall back to a default position when no fix is available
                                                    if (latitude2 == 0 && longtitude2 == 0) {
                                                        Float lat = (float) 50;
                                                        Float lng = (float) 14.0;
                                                        me.saveLatitude(lat);
                                                        me.saveLongtitude(lng);
                                                    }
                                                    // Same condition as the block above, so for a 0,0
                                                    // fix both run in turn, and the stored longitude
                                                    // ends at 14.4 after first being set to 14.0.
                                                    if (latitude2 == 0 && longtitude2 == 0) {
                                                        Float lat = (float) 50;
                                                        Float lng = (float) 14.4;
                                                        me.saveLatitude(lat);
                                                        me.saveLongtitude(lng);
                                                    }

                                                }
                                            });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

        // Reconnects at once; onConnected then registers the location requests again.
        Log.i(TAG, "GoogleApiClient connection has been suspend");
        googleApiClient.connect();
    }

    /**
     * Only logs, so no location updates start and the stored position stays as it was.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // You can show user a dialog to ask for permissions using connectionResult.startResolutionForResult() //
        Log.i(TAG, "GoogleApiClient connection has failed");

    }

    @Override
    public void onLocationChanged(Location location) {
        // Non-zero fixes are not stored here; only a 0,0 fix writes the fixed default, 50 and 14.4
        // as floats.
        Double latitude2 = location.getLatitude();
        Double longtitude2 = location.getLongitude();


        // Fall back to a default position when no fix is available
        if (latitude2 == 0 && longtitude2 == 0) {
            Float lat = (float) 50;
            Float lng = (float) 14.4;
            me.saveLatitude(lat);
            me.saveLongtitude(lng);
        }

    }


    /**
     * Builds a fresh client with this fragment as its connection and failure listener on every
     * call; connect is asynchronous and ends in onConnected or onConnectionFailed.
     */
    public synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    // Show toast
    private void makeToast(String message) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Context context = getActivity();
                    CharSequence text = message;
                    int duration = Toast.LENGTH_SHORT;

                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user id is read once, when the loader is created. initLoader then reuses this loader and
     * its id until destroyLoader(0) in setUserVisibleHint forces a new one.
     */
    @Override
    public Loader<ArrayList<Matches>> onCreateLoader(int id, Bundle args) {
        Me me = new Me(getActivity());
        String userId = me.loadId();

        new AppListLoader(getActivity(), userId).forceLoad();
        return new AppListLoader(getActivity(), userId);
    }


    @Override
    public void onLoadFinished(final Loader<ArrayList<Matches>> loader, final ArrayList<Matches> data) {
        // Cleared before the null check, so a failed or offline load, which delivers null, still
        // lets the next refresh start a load.
        alreadyCalled = false;


        if (data == null) {
            return;
        }

        final int count = data.size();
        Handler handler = new Handler();
        // Runs on the main thread 10 ms later. The catch-all re-enables pull-to-refresh if any
        // view access throws, for example after the view is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<Matches> list = data;
                try {
                    rv.setLayoutManager(new GridLayoutManager(getContext(), 2));

                    if (rv != null) {

                        // A new adapter over the delivered list replaces the old one on every
                        // delivery.
                        matchAdapter = new MatchAdapter(data, getActivity());

                        Me me = new Me(getActivity());
                        String userId= me.loadId();

                        new AppListLoader(getActivity(), userId).forceLoad();

                        matchAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                            }
                        });

                        rv.setAdapter(matchAdapter);
                        // Created once and kept in the field for later deliveries.
                        if (gridLayoutManager == null) {
                            gridLayoutManager = new GridLayoutManager(getContext(), 2);
                        }

                        rv.setLayoutManager(gridLayoutManager);

                        rv.setHasFixedSize(true);

                        // Stops the refresh spinner and allows the next pull.
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                    }

                    rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));

                    // An empty result picks its message from the stored position: when latitude
                    // and longitude are both 0, no_people_first is shown; any other stored
                    // position shows no_best.
                    if (count == 0) {

                        if (me.loadLatitude() == 0 && me.loadLongtitude() == 0) {
                            status.setText(R.string.no_people_first);
                            status.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(true);
                        } else {
                            status.setText(R.string.no_best);
                            status.setVisibility(View.VISIBLE);


                            swipeLayout.setEnabled(true);

                        }


                    }

                    // A non-empty result hides the status text so only the grid shows.
                    if (count != 0) {
                        status.setText(R.string.no_best);
                        status.setVisibility(View.GONE);
                        swipeLayout.setEnabled(true);

                        Me me = new Me(getActivity());
                        String userId= me.loadId();

                        new AppListLoader(getActivity(), userId).forceLoad();


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    swipeLayout.setEnabled(true);
                }
            }
        }, 10);
    }


    /**
     * Called when a previously created loader is being reset, and thus
     * making its data unavailable.  The application should at this point
     * remove any references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<Matches>> loader) {
        try {

            // destroyLoader(0) in setUserVisibleHint can lead here; clearing the flag lets the
            // next start go ahead.
            alreadyCalled = false;

            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);

                swipeLayout.setEnabled(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            swipeLayout.setEnabled(true);

        }
    }

    /**
     * Stops the refresh indicator and its animation when the fragment pauses; a load that is still
     * running is not cancelled here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (swipeLayout != null) {

            swipeLayout.setRefreshing(false);

            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }

    }
    // AsyncTask loader

    public static class AppListLoader extends AsyncTaskLoader<ArrayList<Matches>> {


        // We hold a reference to the Loader’s data here.

        private ArrayList<Matches> the_list;
        /**
         * Activity used for the network check, for Me, and as the context of each Matches item.
         */
        private Activity context;

        public AppListLoader(Activity context, String userId) {


            super(context);

            // The user id is sent both as "_id" in the JSON body and in the query string.
            id = userId;

            the_list = new ArrayList<>();

            this.context = context;


        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {

            // A first start does not load by itself; a load only runs after a content change,
            // which is why every initLoader call in the fragment is followed by forceLoad.
            if (takeContentChanged()) {
                // When the observer detects a change, it should call onContentChanged()
                // on the Loader, which will cause the next call to takeContentChanged()
                // to return true. If this is ever the case, we force a new load.
                forceLoad();
            }


        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        /**
         * Set once in the constructor; every load by this loader uses this id.
         */
        private String id;
        private TextView statusView;


        /**
         * Runs on the loader's background thread. It returns null when offline or when any step
         * fails, and otherwise the parsed list in sorted order.
         */
        @Override
        public ArrayList<Matches> loadInBackground() {

            // Null here makes onLoadFinished return right after clearing alreadyCalled.
            if (!CheckNetwork.isNetworkAvailable(context)) {


                return null;
            } else {
                // An empty form body is the default; if building the JSON throws, this empty body
                // is still posted.
                RequestBody formBody = new FormBody.Builder().build();
                try {

                    Me me = new Me(context);

                    JSONObject json = new JSONObject();

                    json.put("_id", id);
                    // A null stored latitude is sent as 50 and a null longitude as 14.4; stored
                    // zeros are sent as they are.
                    if (me.loadLatitude() != null) {
                        json.put("lat", me.loadLatitude());
                    } else {
                        json.put("lat", 50);
                    }

                    if (me.loadLongtitude() != null) {
                        json.put("long", me.loadLongtitude());
                    } else {
                        json.put("long", 14.4);
                    }


                    json.put("birthday", me.loadMe().getUser_birthday());

                    Settings settings = me.loadSettings();

                    if(settings!=null) {
                        // A gender key is sent only when exactly one of men and women is set; for
                        // example, men true and women false sends "male", while both or neither
                        // send no key.
                        if (settings.getMen() == true && settings.getWomen() == false) {
                            json.put("gender", "male");
                        }
                        // The locale is sent unless the stored language is null or "--".
                        if (settings.getLanguage() != null && !settings.getLanguage().equals("--")) {

                            json.put("locale", settings.getLanguage());

                        }
                        if (settings.getMen() == false && settings.getWomen() == true) {
                            json.put("gender", "female");
                        }
                        // The age keys are sent only when the range differs from 18 to 80; for
                        // example, 18 to 60 sends age true, ageTop 60 and ageDown 18.
                        if (settings.getAgeTop() != 80 || settings.getAgeDown() != 18) {
                            json.put("age", true);
                            json.put("ageTop", settings.getAgeTop());
                            json.put("ageDown", settings.getAgeDown());
                        }
                        // Distance bounds are multiplied by 1000 and sent only when the range
                        // differs from 0 to 350; for example, a top of 100 sends distanceTop
                        // 100000.
                        if (settings.getDistanceTop() != 350 || settings.getDistanceDown() != 0) {
                            json.put("distanceTop", settings.getDistanceTop() * 1000);
                            json.put("distanceDown", settings.getDistanceDown() * 1000);
                        }
                    }
                    // Replaces the empty form body with the JSON text as an application/json body.
                    formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());


                } catch (Exception e) {
                    e.printStackTrace();
                }

                Cache cache = new Cache(FacebookSdk.getCacheDir(), 10 * 1024 * 1024);

                // A new client is built for each load, with a 10-minute connect and write timeout,
                // a 30-minute read timeout, and retries on connection failure.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.MINUTES)
                        .retryOnConnectionFailure(true)
                        .writeTimeout(10, TimeUnit.MINUTES)
                        .readTimeout(30, TimeUnit.MINUTES)
                        .build();
                Settings settings = new Me(context).loadSettings();
                String url = Me.BASE_URL + "api/user/relate_no?_id=" + id;

                // The stored token is sent as the Authorization header without changes. The later
                // post(formBody) replaces the empty body given to method(), so the JSON is what is
                // sent.
                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .method("POST",
                                RequestBody.create(null, new byte[0]))
                        .post(formBody)
                        .url(url)
                        .build();
                try {
                    // A blocking call on the loader thread. The whole body is read as a string and
                    // must be a JSON array; any other reply throws, is caught below, and null is
                    // returned.
                    Response response = client.newCall(request).execute();
                    JSONArray jsonArray = new JSONArray(response.body().string());

                    // Cleared from this background thread as soon as a response is parsed, before
                    // onLoadFinished runs on the main thread.
                    MatchFragment.alreadyCalled = false;

                    the_list.clear();

                    // A new list for each load, so an earlier result already handed to an adapter
                    // is not changed by this load.
                    the_list = new ArrayList<>();


                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject object = jsonArray.getJSONObject(x);

                        // "_id" is required; an entry without it throws, which aborts the whole
                        // load and returns null.
                        String _id = object.getString("_id"); // Get_Id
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
                        String education = object.has("education") ? object.getString("education") : "";
                        String work = object.has("work") ? object.getString("work") : "";
                        String hobbies = object.has("hobbies") ? object.getString("hobbies") : "";
                        String online = object.has("online") ? object.getString("online") : "";
                        String android_id = object.has("androidID") ? object.getString("androidID") : "";
                        String ios_id = object.has("iosID") ? object.getString("iosID") : "";
                        // The numeric fields default to 0 when absent but throw, aborting the
                        // load, when present and not numeric.
                        int distance = object.has("distance") ? object.getInt("distance") : 0;
                        int number1 = object.has("number1") ? object.getInt("number1") : 0;
                        int number2 = object.has("number2") ? object.getInt("number2") : 0;
                        int number3 = object.has("number3") ? object.getInt("number3") : 0;
                        String gender = object.has("gender") ? object.getString("gender") : "";
                        // True only for the exact value "male"; any other value, or none, gives
                        // false.
                        Boolean the_gender = gender.equals("male") ? true : false;
                        // When "message" is present it must be an object holding a "message"
                        // string, or the load aborts.
                        String message = object.has("message") ? object.getJSONObject("message").getString("message") : "";


                        String rec="";
                        if(object.has("message")) {
                            rec = object.getJSONObject("message").has("recipient") ? object.getJSONObject("message").getString("recipient") : "";
                        }



                        String seen="";
                        if(object.has("message")){
                            // When a message object is present, its "seen" and "time" must also be
                            // present, or getString throws and the load aborts.
                            seen = object.has("message")?object.getJSONObject("message").getString("seen"):"";
                        }

                        String time="";
                        if(object.has("message")){
                            time = object.has("message")?object.getJSONObject("message").getString("time"):"";
                        }
                        Boolean isSeen = false;

                        // parseBoolean gives true only for "true" in any letter case, so an absent
                        // message or any other seen value leaves isSeen false.
                        if (seen != ""){
                            isSeen = Boolean.parseBoolean(seen);
                        }


                        Boolean isFirst = false;
                        if(!rec.equals(_id)){
                            isFirst = true;
                        }


                        // The blocked ids are copied in their array order; an absent "block" key
                        // gives an empty list.
                        List<String> blocks = new ArrayList<>();
                        if (object.has("block")) {
                            JSONArray array2 = object.getJSONArray("block");
                            for (int p = 0; p < array2.length(); p++) {
                                String blocked = array2.getString(p);

                                blocks.add(blocked);

                            }

                        }




                        Matches matches = new Matches(_id, about, first_name,picture,picture1, picture2,picture3,picture4,email,birthday,education,work,hobbies
                                ,location,android_id,ios_id,search,startDate,endDate,startDateSearch,endDateSearch,blocks,online, the_gender,context);

                        matches.setMessage(message);

                        matches.setMessageSeen(isSeen);
                        matches.setTime(time);
                        // Integer division truncates: a distance of 2500 becomes 2, and anything
                        // under 1000 becomes 0.
                        matches.setDistance(distance / 1000);

                        matches.setNumber1(number1);
                        matches.setNumber2(number2);
                        matches.setNumber3(number3);
                        matches.setOnline(online);

                        the_list.add((matches));

                    }

                    // Sorted by the "online" value read as an integer, highest first. A value that
                    // is missing or not an integer counts as the oldest, so it sorts last.
                    Collections.sort(the_list, new Comparator<Matches>() {
                        @Override
                        public int compare(Matches t1, Matches t2) {

                            String value1="";
                            String value2="";
                            long seconds1 = 1;
                            long seconds2 = 2;
                            try {
                                value1 = t1.getOnline();
                                value2 = t2.getOnline();
                                seconds1 = People.onlineSeconds(value1);
                                seconds2 = People.onlineSeconds(value2);
                            } catch (Exception e){
                                e.printStackTrace();
                                return 1;
                            }


                            // For example, values of 300 and 120 give -1, placing t1 first; equal
                            // values keep their relative order, since Collections.sort is stable.
                            return seconds1 > seconds2 ? -1 : (seconds1 < seconds2) ? 1 : 0; // higher online value first
                        }
                    });

                    return the_list;

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after every path, including the successful return, and stops the thread
                    // pool of this per-load client; no other load shares it.
                    client.dispatcher().executorService().shutdown();
                }
            }
            // Reached only after one of the exceptions above was caught, so onLoadFinished
            // receives null.
            return null;
        }
    }


    /**
     * A linear layout manager that reports no support for predictive item animations, so
     * RecyclerView runs no pre-layout pass for them.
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


}
