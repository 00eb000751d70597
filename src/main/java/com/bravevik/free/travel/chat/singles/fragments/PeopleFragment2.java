/*
 * Shows a swipeable stack of people cards and sends a yes or no review for each swipe. A static
 * alreadyCalled flag gates the loads started through the LoaderManager: onCreateView,
 * setUserVisibleHint and onRefresh start loader 0 only while it is false and set it to true, and
 * onLoadFinished clears it. AppListLoader posts the user's id, stored position and filter settings
 * to the server in the background and turns the JSON array into People sorted by distance. Its
 * deliverResult fills the shared CardItemAdapter into cardStackView and reveals the buttons after
 * one second. The card callbacks wired in setup read people back out of that same adapter by
 * index.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.activities.DetailActivity;
import com.bravevik.free.travel.chat.singles.internals.CardStackView;
import com.bravevik.free.travel.chat.singles.internals.SwipeDirection;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.models.Settings;
import com.bravevik.free.travel.chat.singles.requests.ReviewRequest;
import com.bravevik.free.travel.chat.singles.utils.CheckNetwork;
import com.bravevik.free.travel.chat.singles.utils.Me;

import im.delight.android.location.SimpleLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleFragment2 extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<ArrayList<People>>,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {


    RecyclerView rv;
    SwipeRefreshLayout swipeLayout;
    private Context context;
    private View rootView;
    private Me me;
    /**
     * Public and static, so one value is shared by every instance of this fragment.
     */
    public static int pos;
    /**
     * Request code passed with the single fine-location permission requests in onCreateView and
     * onConnected.
     */
    static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 199;
    /**
     * Static load guard shared by all instances. It is true while a LoaderManager load for loader
     * 0 is pending and false once onLoadFinished runs. setUserVisibleHint also resets it after
     * asking for permissions, or when the page is hidden and Me.loadCalledP() is true.
     */
    public static Boolean alreadyCalled = false;
    /**
     * Last value passed to setUserVisibleHint.
     */
    private boolean mIsVisibleToUser;
    private SimpleLocation location;
    private CardStackView cardStackView;
    /**
     * Replaced on each onCreateLoader and onLoadFinished. The swipe and click callbacks always
     * read items from whichever adapter is current.
     */
    private CardItemAdapter adapter;
    /**
     * Public so code holding this fragment can reach the swipe buttons. deliverResult toggles
     * their visibility.
     */
    public ImageButton  buttonNo,buttonYes;
    private TextView status;
    protected static final String TAG = "LocationOnOff";
    private GoogleApiClient googleApiClient;
    /**
     * Holds the same value as MY_PERMISSIONS_ACCESS_FINE_LOCATION.
     */
    final static int REQUEST_LOCATION = 199;
    private LocationRequest locationRequest;
    private LocationManager locationManager;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new Me(getActivity());
        // rootView is kept across calls, so the layout is inflated only the first time. On later
        // calls the same view tree is returned and the first-load block below is skipped.
        boolean firstView = rootView == null;
        if (firstView) {
            rootView = inflater.inflate(R.layout.fragment_people2, container, false);
        }

        // setup() assigns cardStackView, which the first loader and the swipe buttons below use.
        setup();
        // Stores this fragment in a static field on DetailActivity.
        DetailActivity.myActivity = this;
        // Asks for fine location only when it is not granted and Android does not want a rationale
        // shown. If a rationale is due, nothing is requested here.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            }
        }

        buttonNo = rootView.findViewById(R.id.buttonNo);
        buttonYes = rootView.findViewById(R.id.buttonYes);
        status = rootView.findViewById(R.id.status_text);
        swipeLayout = rootView.findViewById(R.id.swipe_container);
        // This fragment's onRefresh handles pull-to-refresh.
        swipeLayout.setOnRefreshListener(this);

        // The first loader is created once the views it fills are looked up.
        if (firstView) {
            if(!alreadyCalled) {
                alreadyCalled = true;

                // If the loader has already started, onContentChanged forces a load at once.
                // Otherwise it sets the content-changed flag that onStartLoading reads when the
                // loader starts.
                getLoaderManager().initLoader(0, null, this).onContentChanged();
            }else{
                // A load is already pending, so none is started.
                Log.d("HUH","already called");
            }
        }

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard blocks swipes while no adapter exists or it has no cards.
                if (adapter != null && adapter.getCount() != 0) {
                    // An x offset of -8000 pushes the top card far off the left edge. This
                    // triggers onCardSwiped with Left and so a "no" review.
                    cardStackView.swipe(new Point(-8000, 0), SwipeDirection.Left);
                }
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null && adapter.getCount() != 0) {
                    // Same as the No button, but mirrored to the right, which sends a "yes"
                    // review.
                    cardStackView.swipe(new Point(8000, 0), SwipeDirection.Right);
                }
            }
        });
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
        if (mIsVisibleToUser  && getContext() != null) {
            Me me = new Me(getActivity());
            me.loadId();
            // status is set by onCreateView, so this branch expects the view to exist already.
            status.setText(R.string.loading_cards2);
            if (!alreadyCalled) {
                alreadyCalled = true;
                if (cardStackView  != null) {
                    // Hides the stack while loading. deliverResult makes it visible again one
                    // second after data arrives.
                    cardStackView.setVisibility(View.GONE);
                }

                // Permissions are requested only when both fine and coarse location are missing.
                // Holding either one is enough to load.
                if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {


                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
                    // No load was started, so the guard is cleared. The next time the page is
                    // shown, it tries again.
                    alreadyCalled = false;


                }else{
                    // forceLoad starts the fetch even if initLoader returned an existing loader
                    // that already has data.
                    getLoaderManager().initLoader(0, null, this).forceLoad();
                }
            } else {
                Log.d("HUH", "already called");
            }


        } else {
            if(getContext() != null) {
                Me me = new Me(getContext());
                // Only when Me.loadCalledP() is true does hiding the page clear the guard and
                // destroy loader 0. Showing the page again then builds a new loader through
                // onCreateLoader.
                if (me.loadCalledP()) {

                    alreadyCalled = false;
                    getLoaderManager().destroyLoader(0);
                }
            }
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Connection established. Fetching location ..");
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            }
        } else {
            // Registers this fragment as a listener, so onLocationChanged below receives each
            // update.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            // Read location updates
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new com.google.android.gms.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // Fall back to a default position when no real fix is available
                    if (latitude == 0 && longitude == 0) {
                        me.saveLatitude(50.0f);
                        me.saveLongtitude(14.0f);
                    }
                    if (latitude == 0 && longitude == 0) {
                        me.saveLatitude(50.0f);
                        me.saveLongtitude(14.4f);
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "GoogleApiClient connection has been suspend");
        // Reconnects right away on suspension. Once connected again, onConnected registers the
        // update listeners again.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient connection has failed");
    }

    @Override
    public void onLocationChanged(Location location) {

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if (latitude == 0 && longitude == 0) {
            me.saveLatitude(50.0f);
            me.saveLongtitude(14.4f);
        }
    }

    /**
     * Creates the location client with this fragment as both connection and failure callback and
     * connects at once. The outcome arrives later in onConnected or onConnectionFailed.
     */
    public synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    /**
     * Posts the toast to the UI thread, so it can be called from background threads. If the
     * fragment has no activity, the resulting exception is caught and printed, and no toast is
     * shown.
     */
    private void makeToast(final String message){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        Me me = new Me(getActivity());
        me.loadId();
        if(!alreadyCalled) {
            alreadyCalled = true;


            getLoaderManager().initLoader(0, null, this).forceLoad();
        }else{

            Log.d("HUH","already called");
        }
        swipeLayout.setRefreshing(false);
    }


    @Override
    public Loader<ArrayList<People>> onCreateLoader(int id, Bundle args) {
        Me me = new Me(getActivity());
        String id_me = me.loadId();
        adapter = new CardItemAdapter(getActivity(),cardStackView);
        return new PeopleFragment2.AppListLoader(getActivity(), id_me, cardStackView,adapter,status,buttonNo,buttonYes);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<People>> loader, ArrayList<People> data) {
        alreadyCalled = false;
        try {
            Me me = new Me(getActivity());
            String id_me = me.loadId();
            adapter = new CardItemAdapter(getActivity(), cardStackView);
            // This loader's deliverResult fills cardStackView again through a fresh adapter. It
            // is started directly, not through the LoaderManager.
            new AppListLoader(getActivity(), id_me, cardStackView, adapter, status, buttonNo, buttonYes).forceLoad();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<People>> loader) {


    }

    @Override
    public void onStop() {

        super.onStop();
    }

    private void setup() {

        cardStackView = rootView.findViewById(R.id.activity_main_card_stack_view);
        cardStackView.setCardEventListener(new CardStackView.CardEventListener() {
            @Override
            public void onCardDragging(float percentX, float percentY) {
                Log.d("CardStackView", "onCardDragging");
            }

            @Override
            public void onCardSwiped(SwipeDirection direction) {
                Log.d("CardStackView", "onCardSwiped: " + direction.toString());
                Log.d("CardStackView", "topIndex: " + cardStackView.getTopIndex());
                try {
                    People people = adapter.getItem(cardStackView.getTopIndex()-1);
                    Log.d("CardStackView","peopel: " + people.getFirst_name());
                    // Compares the enum's name string, so the case labels must match the
                    // SwipeDirection constant names exactly.
                    switch (direction.toString()){
                        case "Left": new ReviewRequest(getActivity(),new Me(getContext()).loadMe().get_id(),people.get_id(),"no").makeRequest();
                            if(adapter.getCount() == cardStackView.getTopIndex()){
                                    status.setText(R.string.no_people);}
                            break;
                        case "Right": new ReviewRequest(getActivity(),new Me(getContext()).loadMe().get_id(),people.get_id(),"yes").makeRequest();
                            if(adapter.getCount() == cardStackView.getTopIndex()){
                                status.setText(R.string.no_people);}
                            break;
                        default:break;
                    }
                }catch (Exception e ){e.printStackTrace();}
            }

            @Override
            public void onCardReversed() {
                Log.d("CardStackView", "onCardReversed");
            }

            @Override
            public void onCardMovedToOrigin() {
                Log.d("CardStackView", "onCardMovedToOrigin");
            }

            @Override
            public void onCardClicked(int index) {
                Log.d("CardStackView", "onCardClicked: " + index);
                try {
                    People people = adapter.getItem(index);
                    Intent intent =  new Intent(getContext(), DetailActivity.class);
                    // Extra keys are prefixed with DetailActivity's qualified name. The receiver
                    // has to read exactly these keys.
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.name",people.getFirst_name());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture",people.getPicture());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture1",people.getPicture1());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture2",people.getPicture2());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture3",people.getPicture3());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture4",people.getPicture4());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.birthday",people.getUser_birthday());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.about",people.getAbout());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.id",people.get_id());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.education",people.getEducation());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.online",people.getOnline());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.work",people.getWork());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.hobbies",people.getHobbies());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.gender",people.getGender());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.androidID",people.getAndroidID());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.iosID",people.getIosID());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.latitude",people.getlatitude());
                    intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.location",people.getLocation());
                    // Started from the fragment's context without extra flags, so it opens on top
                    // of this activity.
                    getContext().startActivity(intent);
                }catch (Exception e){e.printStackTrace();}
            }

        });
    }

    /**
     * Returns a new adapter for the given list bound to cardStackView, without touching the
     * adapter field.
     */
    private CardItemAdapter createAdapter(List<People> peoples) {
        CardItemAdapter adapter = new CardItemAdapter(getActivity(),cardStackView);
        adapter.addAll(peoples);
        return adapter;
    }


    /**
     * Fetches and parses the list of people off the main thread. On the main thread, it pushes the
     * result straight into the views it was given. It is static and receives the activity, views
     * and adapter through its constructor instead of reaching into the fragment.
     */
    public static class AppListLoader extends AsyncTaskLoader<ArrayList<People>> {
        private String id;
        private ArrayList<People> the_list;
        private Activity context;
        private CardStackView cardStackView;
        private CardItemAdapter adapter;
        private TextView statusView;
        private ImageButton buttonNo,buttonYes;


        public AppListLoader(Activity context, String id, CardStackView cardStackView, CardItemAdapter adapter, TextView statusView, ImageButton buttonNo, ImageButton buttonYes) {
            super(context);
            this.id = id;
            // Reused by every load of this instance. It is cleared before each parse, so results
            // do not build up.
            the_list = new ArrayList<People>();
            this.context = context;
            this.cardStackView = cardStackView;
            this.adapter = adapter;
            this.statusView = statusView;
            this.buttonNo =buttonNo;
            this.buttonYes =buttonYes;
        }


        @Override
        protected void onStartLoading() {
            if (takeContentChanged())
                forceLoad();
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }


        @Override
        public ArrayList<People> loadInBackground() {
            if(CheckNetwork.isNetworkAvailable(context)){} else{return null;}
            // An empty form body is the fallback. If building the JSON below throws, the request
            // is sent with no JSON fields.
            RequestBody formBody = new FormBody.Builder()
                    .build();


            try {
                Me me = new Me(context);
                JSONObject postdata = new JSONObject();

                postdata.put("_id", id);
                // Uses the stored position, or 50 and 14.4 when none is stored. These are the same
                // values the location callbacks save for a 0,0 fix.
                if(me.loadLatitude() != null) {
                    postdata.put("lat", me.loadLatitude());
                }else{postdata.put("lat", 50);}
                if(me.loadLongtitude() != null) {
                    postdata.put("long", me.loadLongtitude());
                }else{postdata.put("long", 14.4);}

                postdata.put("birthday", me.loadMe().getUser_birthday());

                Settings settings = me.loadSettings();
                if (settings != null) {

                    // A gender filter is sent only when exactly one of men and women is chosen.
                    // With both or neither, the key is left out.
                    if (settings.getMen() && !settings.getWomen()) {
                        postdata.put("gender", "male");
                    }
                    // A language of "--" means no locale filter.
                    if(settings.getLanguage() != null && !settings.getLanguage().equals("--")) {
                        postdata.put("locale", settings.getLanguage());
                    }
                    if (!settings.getMen() && settings.getWomen()) {
                        postdata.put("gender", "female");
                    }
                    // The age range is sent only when it differs from the 15 to 80 default.
                    // Example: 18 to 80 sends age=true, ageTop=80 and ageDown=18.
                    if (settings.getAgeTop() != 80 || settings.getAgeDown() != 15) {
                        postdata.put("age", true);
                        postdata.put("ageTop", settings.getAgeTop());
                        postdata.put("ageDown", settings.getAgeDown());
                    }
                    // The distance range is sent only when it differs from the 0 to 1000 default.
                    // Each bound is multiplied by 1000, so a top of 50 is posted as 50000.
                    if (settings.getDistanceTop() != 1000 || settings.getDistanceDown() != 0) {

                        postdata.put("distanceTop", settings.getDistanceTop() * 1000);
                        postdata.put("distanceDown", settings.getDistanceDown() * 1000);
                    }

                }

                formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        postdata.toString());


            } catch (Exception e) {e.printStackTrace();}
            OkHttpClient client = new OkHttpClient();
            // post(formBody) replaces the empty body set by method(), so the JSON built above is
            // what is sent. The user's id goes both in the query string and in the body.
            Request request = new Request.Builder()
                    .addHeader("Authorization", new Me(context).loadToken())
                    .method("POST", RequestBody.create(null, new byte[0]))
                    .post(formBody)
                    .url(Me.BASE_URL + "api/user/relate2?_id="+id)
                    .build();


            try {
                // Runs synchronously because loadInBackground already runs on a worker thread.
                Response response = client.newCall(request).execute();
                JSONArray jsonArray = null;
                // The Root Array
                jsonArray = new JSONArray(response.body().string());
                the_list.clear();

                // Each array element becomes one People. A missing key keeps the empty or zero
                // default declared below. Only _id is required: if it is missing, getString throws
                // and the whole load returns null.
                for (int i = 0; i < jsonArray.length(); i++) {

                    // Get the Object at the index i
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // For obtaining the values int the Object corresponding to the key
                    String id = obj.getString("_id");
                    String about = "";
                    String first_name = "";
                    String picture = "";
                    String picture1 = "";
                    String picture2 = "";
                    String picture3 = "";
                    String picture4 = "";
                    String email = "";
                    String user_birthday = "";
                    String startDate = "";
                    String endDate = "";
                    String startDateSearch = "";
                    String endDateSearch = "";
                    String location = "";
                    String search = "";
                    String androidID = "";
                    String iosID = "";
                    String lat = "";
                    String payable = "";
                    int paytime = 0;
                    String education ="";
                    String work ="";
                    String hobbies ="";
                    String online ="";
                    int distance = 0;
                    int number1 = 0;
                    int number2 = 0;
                    int number3 = 0;
                    Boolean gender = false;
                    String message ="";
                    String seen ="";
                    String time ="";
                    Boolean value_seen = false;
                    List<String> block = new ArrayList<String>();

                    if (obj.has("about")) {
                        about = obj.getString("about");
                    }
                    if (obj.has("first_name")) {
                        first_name = obj.getString("first_name");
                    }
                    if (obj.has("picture")) {
                        picture = obj.getString("picture");
                    }

                    if (obj.has("picture1")) {
                        picture1 = obj.getString("picture1");
                    }
                    if (obj.has("picture2")) {
                        picture2 = obj.getString("picture2");
                    }
                    if (obj.has("picture3")) {
                        picture3 = obj.getString("picture3");
                    }
                    if (obj.has("picture4")) {
                        picture4 = obj.getString("picture4");
                    }
                    if (obj.has("email")) {
                        email = obj.getString("email");
                    }
                    if (obj.has("birthday")) {
                        user_birthday = obj.getString("birthday");
                    }
                    if (obj.has("startDate")) {
                        startDate = obj.getString("startDate");
                    }
                    if (obj.has("endDate")) {
                        endDate = obj.getString("endDate");
                    }
                    if (obj.has("startDateSearch")) {
                        startDateSearch = obj.getString("startDateSearch");
                    }
                    if (obj.has("endDateSearch")) {
                        endDateSearch = obj.getString("endDateSearch");
                    }
                    if (obj.has("location")) {
                        location = obj.getString("location");
                    }
                    if (obj.has("search")) {
                        search = obj.getString("search");
                    }
                    if (obj.has("androidID")) {
                        androidID = obj.getString("androidID");
                    }
                    if (obj.has("iosID")) {
                        iosID = obj.getString("iosID");
                    }
                    if (obj.has("lat")) {
                        lat = obj.getString("lat");
                    }
                    if (obj.has("payableAndroid")) {
                        payable = obj.getString("payableAndroid");
                    }
                    if (obj.has("paytimeAndroid")) {
                        paytime = obj.getInt("paytimeAndroid");
                    }
                    if (obj.has("education")) {
                        education = obj.getString("education");
                    }
                    if (obj.has("work")) {
                        work = obj.getString("work");
                    }
                    if (obj.has("hobbies")) {
                        hobbies = obj.getString("hobbies");
                    }
                    if (obj.has("online")) {
                        online = obj.getString("online");
                    }
                    if (obj.has("distance")) {
                        distance = obj.getInt("distance");
                    }
                    if (obj.has("number1")) {
                        number1 = obj.getInt("number1");
                    }
                    if (obj.has("number2")) {
                        number2 = obj.getInt("number2");
                    }
                    if (obj.has("number3")) {
                        number3 = obj.getInt("number3");
                    }

                    if (obj.has("gender")) {
                        // Only the exact string "male" gives true. Any other value gives false.
                        gender = obj.getString("gender").equals("male");
                    }
                    // message
                    if (obj.has("message")) {
                        // When present, message must be an object with message, seen and time
                        // strings. If any of them is missing, the whole load fails.
                        message = obj.getJSONObject("message").getString("message");
                    }

                    if (obj.has("message")) {
                        seen = obj.getJSONObject("message").getString("seen");
                    }

                    if (obj.has("message")) {
                        time = obj.getJSONObject("message").getString("time");
                    }

                    if (seen != "") {
                        // parseBoolean yields true only for "true", ignoring case. Any other text
                        // gives false.
                        value_seen = Boolean.parseBoolean(seen);
                    }


                    if (obj.has("block")) {
                        JSONArray jsonObjectBlocks = obj.getJSONArray("block");
                        for (int j = 0; j < jsonObjectBlocks.length(); j++) {
                            block.add(jsonObjectBlocks.getString(j));
                        }
                    }
                    People people = new People(id,about,first_name,picture,picture1,picture2,picture3,picture4,email,user_birthday,education,work,hobbies,location,androidID,iosID,lat,search,startDate,endDate,startDateSearch,endDateSearch,block,online,gender,payable,paytime,context);
                    people.setMessage(message);
                    people.setMessageSeen(value_seen);
                    people.setTime(time);
                    // Integer division by 1000 reverses the factor applied to the distance range
                    // above. Example: 2500 becomes 2, and anything under 1000 becomes 0, so people
                    // closer than that tie at the front after sorting.
                    people.setDistance(distance/1000);
                    people.setNumber1(number1);
                    people.setNumber2(number2);
                    people.setNumber3(number3);
                    new Me(getContext());


                    the_list.add(people);

                }



                // Nearest people first
                Collections.sort(the_list, new Comparator<People>() {
                    @Override
                    public int compare(People peopleA, People peopleB) {
                        try {
                            if (peopleA.getDistance() < peopleB.getDistance()) return -1;
                            else if (peopleA.getDistance() > peopleB.getDistance()) return 1;
                            else return 0;

                        } catch (Exception e) {
                            e.printStackTrace();
                            return 1;
                        }

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();

                return null;

            } catch (IOException e) {

                e.printStackTrace();
                return null;
            }catch (Exception e) {

                    e.printStackTrace();
                return null;
                }



            return the_list;
        }

        /**
         * Called when there is new data to deliver to the client.  The
         * super class will take care of delivering it; the implementation
         * here just adds a little more logic.
         *
         * @param listOfApps
         */
        @Override
        public void deliverResult(final ArrayList<People> listOfApps) {

            // Runs on the main thread. The list is added to the adapter the fragment also holds,
            // so the card callbacks see the same items. A null result leaves the stack untouched.
            if(cardStackView != null && adapter != null && listOfApps != null){
                adapter.addAll(listOfApps);
                final int size = listOfApps.size();
                cardStackView.setAdapter(adapter);

                // After one second, the stack and buttons are shown and the status is cleared.
                // With zero people, both buttons are hidden again. The message is chosen by
                // whether the stored position is exactly 0,0.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cardStackView.setVisibility(View.VISIBLE);
                        buttonNo.setVisibility(View.VISIBLE);
                        buttonYes.setVisibility(View.VISIBLE);
                        statusView.setText("");
                        if(size == 0) {
                            Me me = new Me(context);
                            if(me.loadLatitude()== 0 && me.loadLongtitude() == 0){
                                statusView.setText(R.string.no_people_first);
                            }else {
                                statusView.setText(R.string.no_people);
                            }
                            buttonNo.setVisibility(View.GONE);
                            buttonYes.setVisibility(View.GONE);
                        }
                    }
                }, 1000);


            }

            // Always hands the result on, including null, so the LoaderManager calls
            // onLoadFinished every time.
            super.deliverResult(listOfApps);
        }




    }

    /**
     * A LinearLayoutManager whose constructors only pass through, and which turns off predictive
     * item animations.
     */
    private static class LinearCustomManager extends LinearLayoutManager {

        public LinearCustomManager(Context context) {
            super(context);
        }

        public LinearCustomManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public LinearCustomManager(Context context, @Nullable AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // Returning false tells RecyclerView not to run predictive add or remove animations
            // with this layout.
            return false;
        }
    }

}
