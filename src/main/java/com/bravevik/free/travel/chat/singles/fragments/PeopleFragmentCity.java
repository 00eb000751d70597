/*
 * Shows a three-column grid of people returned by the server for the user's stored id and
 * coordinates, with swipe-to-refresh and location tracking through Google Play services. Loader id
 * 0 drives loading: onAttach, onCreateView, setUserVisibleHint and onRefresh start it,
 * AppListLoader fetches and parses a JSON array off the main thread, and onLoadFinished swaps a
 * new adapter into the grid. The static alreadyCalled flag is set by onRefresh and cleared on
 * every exit from loadInBackground. While it is set, refresh, view creation and becoming visible
 * do not force another load. The location client is built in onCreate and, once connected with
 * permission, writes coordinates through Me only for a fix at exactly zero latitude and longitude;
 * the loader sends whatever coordinates Me holds.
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

import com.google.android.gms.ads.AdView;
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
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleFragmentCity extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<ArrayList<People>>, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Provides the entry point to Google Play services.
     */
    private GoogleApiClient googleApiClient;
    protected static final String TAG = "LocationOnOff";
    static final int REQUEST_LOCATION = 199;
    /**
     * Request code sent with the fine-location permission request in onConnected; it has the same
     * value as REQUEST_LOCATION.
     */
    static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 199;
    private boolean mIsVisibleToUser;
    SwipeRefreshLayout swipeLayout;
    private ArrayList<People> data_list;
    RecyclerView rv;
    /**
     * Static, so one flag is shared by every instance of this fragment; only onRefresh sets it to
     * true, and the loader clears it.
     */
    public static Boolean alreadyCalled = false;
    private Context context;
    private TextView header;
    private View rootView;

    private AdView mAdView;
    private TextView status;
    /**
     * Only the first adapter holds data_list; each finished load installs a new adapter with its
     * own list.
     */
    private PeopleAdapterTest mAdapter;
    /**
     * Created in onCreateView; both location listeners write coordinates through it.
     */
    private Me me;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so getActivity() has an activity here; the connection completes
        // later through onConnected or onConnectionFailed.
        buildGoogleApiClient();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LoaderManager mLoaderManager = LoaderManager.getInstance(this);
        // initLoader reuses loader 0 if it exists, otherwise creates it through onCreateLoader;
        // onContentChanged then loads at once if the loader is started, or marks the content
        // changed so loading happens when it starts.
        mLoaderManager.initLoader(0, null, PeopleFragmentCity.this).onContentChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        me = new Me(getActivity());
        // The view is built once and then reused: a later call that finds rootView set, with
        // loadCalledP true, returns the same tree without re-inflating or resetting the adapter.
        if (!me.loadCalledP() || rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_grid, container, false);
            rv = rootView.findViewById(R.id.rv_recycler_view);
            swipeLayout = rootView.findViewById(R.id.swipe_container);
            swipeLayout.setOnRefreshListener(this);
            me.loadId();
            data_list = new ArrayList<>();
            status = rootView.findViewById(R.id.status_text);
            status.setText(R.string.loading);
            status.setVisibility(View.VISIBLE);
            // Loads unless onRefresh has set the shared flag and its load has not yet finished.
            if (!alreadyCalled) {
                LoaderManager mLoaderManager = LoaderManager.getInstance(this);
                mLoaderManager.initLoader(0, null, this).forceLoad();
                alreadyCalled = false;
            } else Log.d("HUH", "already called");


            rv.setHasFixedSize(true);

            mAdapter = new PeopleAdapterTest(data_list, getActivity());
            rv.setAdapter(mAdapter);
            // With no item animator, swapping adapters redraws cells without change animations.
            rv.setItemAnimator(null);
            rv.getRecycledViewPool().clear();
            mAdapter.notifyDataSetChanged();
            GridLayoutManager manager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
            rv.setLayoutManager(manager);
            // Marks the layout as built, so later calls with rootView still set take the reuse
            // path.
            me.setCalledP(true);
        }
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_grid, container, false);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
        // getContext() is null while the fragment is detached; in that case neither branch touches
        // the loader.
        if (mIsVisibleToUser && getContext() != null) {
            new Me(getActivity()).loadId();
            if (!alreadyCalled) {
                LoaderManager mLoaderManager = LoaderManager.getInstance(this);
                mLoaderManager.initLoader(0, null, PeopleFragmentCity.this).forceLoad();
                alreadyCalled = false;
            } else Log.d("HUH", "already called");
        } else {
            if (getContext() != null) {
                Me me = new Me(getContext());
                // Hiding the page clears the flag and destroys loader 0, so the next visible call
                // builds a fresh loader through onCreateLoader and loads again.
                if (me.loadCalledP()) {
                    alreadyCalled = false;
                    LoaderManager mLoaderManager = LoaderManager.getInstance(this);
                    mLoaderManager.destroyLoader(0);
                }
            }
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
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "Connection established. Fetching location ..");
        // Asks for a fix every second at balanced power, and none faster; the request is used only
        // if fine location is already granted.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(1000);        // 1 second, in milliseconds
        mLocationRequest.setFastestInterval(1000); // 1 second, in milliseconds
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Without the permission, no updates are registered in this call; the request dialog is
        // shown only when no rationale is due.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // Asking user if explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                // An explanation would be due here; the permission is not requested.
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            }
        } else {
            // Both this fragment and the anonymous listener below are registered, so each fix
            // reaches two handlers.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient, mLocationRequest, this);
            LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, new com.google.android.gms.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Double lat = location.getLatitude();
                    Double lng = location.getLongitude();
                    // Trace for a fix at exactly 0.0, 0.0: this block saves 50.0 and 14.0, then
                    // the identical test below overwrites the longitude with 14.4. Any other fix
                    // saves nothing.
                    if (lat == 0.0 && lng == 0.0) {
                        Float lati = 50.0f;
                        Float longi = 14f;
                        me.saveLatitude(lati);
                        me.saveLongtitude(longi);
                    }
                    if (lat == 0.0 && lng == 0.0) {
                        Float lati = 50.0f;
                        Float longi = 14.4f;
                        me.saveLatitude(lati);
                        me.saveLongtitude(longi);
                    }
                }
            });
        }
    }

    /**
     * Callback that fires when the location changes.
     */
    @Override
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // Only a fix of exactly zero latitude and longitude changes what Me stores. Real fixes
        // leave the stored coordinates unchanged, so the loader keeps sending those.
        if (lat == 0.0 && lng == 0.0) {
            Float lati = 50.0f;
            Float longi = 14.4f;
            me.saveLatitude(lati);
            me.saveLongtitude(longi);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "GoogleApiClient connection has been suspend");
        // Reconnects at once; a successful reconnect runs onConnected again.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failures are only logged; nothing here retries the connection.
        Log.i(TAG, "GoogleApiClient connection has failed");
    }

    /**
     * Creating google api client object
     */
    public synchronized void buildGoogleApiClient() {
        // Registers this fragment for both connection callbacks, then connects asynchronously;
        // synchronized makes concurrent callers build one at a time on this fragment's lock.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    private void makeToast(final String message) {
        // getActivity() is null once the fragment is detached; the resulting NullPointerException
        // is caught below, so a late toast is dropped instead of crashing.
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
        new Me(getActivity()).loadId();
        if (!alreadyCalled) {
            // Setting the flag before forcing the load makes a second swipe, and the other entry
            // points, skip loading until loadInBackground clears the flag on its way out.
            alreadyCalled = true;
            LoaderManager mLoaderManager = LoaderManager.getInstance(this);
            mLoaderManager.initLoader(0, null, PeopleFragmentCity.this).forceLoad();
            // The spinner stops right away rather than when data arrives; onLoadFinished stops it
            // again after the swap.
            swipeLayout.setRefreshing(false);
        } else {
            Log.d("HUH", "already called");
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public Loader<ArrayList<People>> onCreateLoader(int id, Bundle args) {
        // The id is read only when the loader is created, so a loader kept by initLoader keeps
        // that id until setUserVisibleHint destroys it.
        String myId = new Me(getActivity()).loadId();
        return new AppListLoader(getActivity(), myId, status);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<People>> loader, ArrayList<People> data) {
        // A null result means no network, or a request or parse that failed; the grid keeps its
        // previous contents.
        if (data == null) return;
        final ArrayList<People> finalData = data;
        final int size = finalData.size();
        Handler handler = new Handler();
        // Posting with zero delay on this thread's Handler defers the swap until the current
        // callback has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finalData == null)
                    makeToast(getResources().getString(R.string.error_internet));
                try {
                    if (rv != null) {
                        rv.getRecycledViewPool().clear();
                        // Clearing the recycled pool first keeps cells bound to the old list from
                        // being reused; swapAdapter with true then drops the old views.
                        rv.swapAdapter(new PeopleAdapterTest(finalData, getActivity()), true);
                        swipeLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<People>> loader) {
        try {
            // Stops the spinner when the loader is reset, for example when setUserVisibleHint
            // destroys it.
            if (swipeLayout != null) swipeLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Linear layout manager whose override below tells RecyclerView not to run predictive item
     * animations.
     */
    private static class LinearCustomManager extends LinearLayoutManager {

        public LinearCustomManager(Context context) {
            super(context);
        }

        public LinearCustomManager(Context context, int orientation,
                                   boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public LinearCustomManager(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it keeps the activity, user id and status
     * view given at construction, and AsyncTaskLoader runs loadInBackground off the main thread.
     */
    public static class AppListLoader extends AsyncTaskLoader<ArrayList<People>> {

        private String id;
        private Activity context;
        private TextView statusView;
        private ArrayList<People> the_list;

        public AppListLoader(Activity activity, String id, TextView status) {
            super(activity);
            this.id = id;
            the_list = new ArrayList<>();
            this.context = activity;
            this.statusView = status;

        }

        @Override
        public ArrayList<People> loadInBackground() {
            // Every return path out of this method, success or failure, clears alreadyCalled. With
            // no network, no request is made and the result is null.
            if (!CheckNetwork.isNetworkAvailable(context)) {
                alreadyCalled = false;
                return null;
            }
            Me me = new Me(context);
            Float latitude = me.loadLatitude();
            Float longtitude = me.loadLongtitude();
            String myToken = new Me(context).loadToken();
            OkHttpClient client = new OkHttpClient();

            // The token goes into the Authorization header as stored. With id u1, latitude 48.2
            // and longitude 16.3, the URL is BASE_URL followed by
            // api/user/hotel?_id=u1&lat=48.2&long=16.3.
            Request request = new Request.Builder()
                    .addHeader("Authorization", myToken)
                    .url(Me.BASE_URL + "api/user/hotel?_id=" + id + "&lat=" + latitude + "&long=" + longtitude)
                    .build();

            Response response = null;

            try {
                response = client.newCall(request).execute();

                // The body must be a JSON array; any other shape throws JSONException, and the
                // load returns null.
                JSONArray array = new JSONArray(response.body().string());
                alreadyCalled = false;
                // Each load fills a fresh list, so the one the grid on screen holds is left alone.
                the_list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    // _id is the only required key, and a missing one fails the whole load. Other
                    // keys default to an empty string, or to 0 for paytimeAndroid.
                    String _id = obj.getString("_id");
                    String about = obj.has("about") ? obj.getString("about") : "";
                    String first_name = obj.has("first_name") ? obj.getString("first_name") : "";
                    String picture = obj.has("picture") ? obj.getString("picture") : "";
                    String picture1 = obj.has("picture1") ? obj.getString("picture1") : "";
                    String picture2 = obj.has("picture2") ? obj.getString("picture2") : "";
                    String picture3 = obj.has("picture3") ? obj.getString("picture3") : "";
                    String picture4 = obj.has("picture4") ? obj.getString("picture4") : "";
                    String email = obj.has("email") ? obj.getString("email") : "";
                    String birthday = obj.has("birthday") ? obj.getString("birthday") : "";
                    String startDate = obj.has("startDate") ? obj.getString("startDate") : "";
                    String endDate = obj.has("endDate") ? obj.getString("endDate") : "";
                    String startDateSearch = obj.has("startDateSearch") ? obj.getString("startDateSearch") : "";
                    String endDateSearch = obj.has("endDateSearch") ? obj.getString("endDateSearch") : "";
                    String location = obj.has("location") ? obj.getString("location") : "";
                    String androidID = obj.has("androidID") ? obj.getString("androidID") : "";
                    String iosID = obj.has("iosID") ? obj.getString("iosID") : "";
                    String lat = obj.has("lat") ? obj.getString("lat") : "";
                    String payableAndroid = obj.has("payableAndroid") ? obj.getString("payableAndroid") : "";
                    int paytimeAndroid = obj.has("paytimeAndroid") ? obj.getInt("paytimeAndroid") : 0;
                    String gender = obj.has("gender") ? obj.getString("gender") : "";
                    Boolean sex = false;
                    // Only the exact lowercase string male sets sex to true; any other value, or a
                    // missing gender, gives false.
                    if (gender.equals("male")) sex = true;
                    String search = obj.has("search") ? obj.getString("search") : "";
                    String education = obj.has("education") ? obj.getString("education") : "";
                    String work = obj.has("work") ? obj.getString("work") : "";
                    String hobbies = obj.has("hobbies") ? obj.getString("hobbies") : "";
                    String online = obj.has("online") ? obj.getString("online") : "";
                    // A message object, when present, must carry message, seen and time, or the
                    // whole load fails.
                    String snippet = obj.has("message") ? obj.getJSONObject("message").getString("message") : "";
                    String messageSeen = obj.has("message") ? obj.getJSONObject("message").getString("seen") : "";
                    String time = obj.has("message") ? obj.getJSONObject("message").getString("time") : "";
                    Boolean seen = false;
                    // Without a message object, messageSeen is the same empty literal, so seen
                    // stays false. Otherwise parseBoolean yields true only for true, in any letter
                    // case.
                    if (messageSeen != "") seen = Boolean.parseBoolean(messageSeen);
                    List<String> a_block = new ArrayList<String>();
                    if (obj.has("block")) {
                        JSONArray blockArray = obj.getJSONArray("block");
                        for (int y = 0; y < blockArray.length(); y++) {
                            a_block.add(blockArray.getString(y));
                        }
                    }
                    People friend = new People(_id, about, first_name, picture, picture1, picture2, picture3, picture4, email, birthday, education, work, hobbies, location, androidID, iosID, lat, search, startDate,
                            endDate, startDateSearch, endDateSearch, a_block, online, sex, payableAndroid, paytimeAndroid, context);
                    friend.setMessage(snippet);
                    friend.setMessageSeen(seen);
                    friend.setTime(time);

                    Boolean isBlocked = false;
                    // An entry is left out when its _id is in the current user's own block list,
                    // which is re-read from Me for each entry.
                    List<String> block = me.loadMe().getBlock();
                    for (int s = 0; s < block.size(); s++) {
                        if (block.get(s).equals(_id)) isBlocked = true;
                    }

                    if (!isBlocked) {
                        the_list.add(friend);
                    }

                }
                // Duplicate entries are kept. An empty array gives an empty, non-null list, which
                // onLoadFinished shows as an empty grid.
                return the_list;

            } catch (JSONException e) {
                // All three catches act alike: they log, clear the flag and return null, which
                // onLoadFinished ignores.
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

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner so it is not left running when the page returns; the null check covers
        // a pause before onCreateView has built the layout.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
    }
}
