/*
 * Shows, in a grid, the users returned by the server's likes endpoint for the current user, and
 * keeps location updates running through Google Play services. onCreateView builds the grid once
 * and starts loader 0 after 500 ms; showing the page reloads it, hiding it destroys it, and a
 * swipe forces a reload, with the static alreadyCalled flag stopping overlapping swipes.
 * AppListLoader fetches and parses the list off the main thread and sorts it by online value.
 * onLoadFinished swaps in a new adapter and shows or hides the status text. onStart connects a
 * location client and onStop disconnects it; a fix of exactly 0,0 is replaced by fallback
 * coordinates stored through Me.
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
 * Serves as its own refresh listener, loader callbacks and location callbacks, so all of them work
 * on the same fields: rv, status and me.
 */
public class LikesFragmentTest extends Fragment implements
    SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<ArrayList<People>>
    , GoogleApiClient.ConnectionCallbacks
    , GoogleApiClient.OnConnectionFailedListener, LocationListener
{

  /**
   * Set only when onCreateView builds the full layout; setUserVisibleHint and onLoadFinished check
   * it for null because they can run while no view exists.
   */
  RecyclerView rv;
  private GoogleApiClient googleApiClient;
  SwipeRefreshLayout swipeLayout;
  /**
   * Kept across onCreateView calls so a recreated view returns the same tree, with its grid and
   * adapter, instead of inflating again.
   */
  private View rootView;
  private LikesAdapter mAdapter;
  /**
   * Nothing in this class adds to it; it only seeds the first adapter so the grid has a list to
   * bind before a load finishes.
   */
  private ArrayList<People> data_list;
  /**
   * Assigned in onCreateView; both location listeners write fallback coordinates through it.
   */
  private Me me;
  /**
   * Set to the no-likes text when a load fails or returns an empty list, and hidden once a
   * non-empty list arrives.
   */
  private TextView status;
  private TextView header;
  protected static final String TAG = "LocationOnOff";
  static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 199;
  /**
   * Request code for the fine-location request made in onConnected; setUserVisibleHint asks with
   * code 0 instead.
   */
  static final int REQUEST_LOCATION = 199;
  private Context context;
  /**
   * Static, so it is shared by every instance and by AppListLoader. onRefresh sets it to true. The
   * delayed runnable in onCreateView, a hide in setUserVisibleHint, and every finished load set it
   * back to false.
   */
  public static Boolean alreadyCalled = false;
  private AdView mAdView;
  public LikesFragmentTest() {
    // Required empty public constructor
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    me = new Me(getActivity());
    // Inflate the layout for this fragment
    if (!me.loadCalledP() || rootView == null) {

      rootView = inflater.inflate(R.layout.fragment_grid, container, false);
      rv= rootView.findViewById(R.id.rv_recycler_view);
      swipeLayout = rootView.findViewById(R.id.swipe_container);
      swipeLayout.setOnRefreshListener(this);
      me.loadId();


      data_list = new ArrayList<>();

      status = rootView.findViewById(R.id.status_text);
      header = rootView.findViewById(R.id.header_text);
      header.setText(R.string.header_likes);
      MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");


      final Handler handler3 = new Handler();
      final Runnable r3 = new Runnable() {
        public void run() {
          // The fragment may have been detached during the 500 ms wait, and getLoaderManager
          // throws on a fragment that is not added.
          if (!isAdded()) return;
          // Both branches start loader 0 and clear the flag; the else only logs. initLoader
          // returns the live loader 0 if there is one, and forceLoad makes it fetch again either
          // way, so a swipe in progress does not block this first load.
          if (!alreadyCalled) {
            getLoaderManager().initLoader(0, null, LikesFragmentTest.this).forceLoad();
            alreadyCalled = false;
          } else{
            Log.d("HUH", "already called");
            getLoaderManager().initLoader(0, null, LikesFragmentTest.this).forceLoad();
            alreadyCalled = false;
          }

          rv.setHasFixedSize(true);

          // This adapter shows data_list; a finished load is displayed by swapping in a new
          // adapter in onLoadFinished, not by filling this list.
          mAdapter = new LikesAdapter(data_list, getActivity());
          rv.setAdapter(mAdapter);
          // Item animations are off and the recycled view pool is emptied, so this first bind
          // inflates fresh item views.
          rv.setItemAnimator(null);
          rv.getRecycledViewPool().clear();
          mAdapter.notifyDataSetChanged();
        }
      };
      // The Handler is bound to the main thread that calls onCreateView, so the load and adapter
      // setup run there 500 ms after the view is returned.
      handler3.postDelayed(r3, 500);

      // every tenth item spans the full row, the others take a third of it
      GridLayoutManager manager = new GridLayoutManager(getActivity(), 6);
      manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          switch (position % 10) {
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
            case 9:
              return 6;
            default:
              // position % 10 lies in 0..9 for any position that is not negative, so only a
              // negative position reaches this.
              throw new IllegalStateException("internal error");
          }
        }
      });
      rv.setLayoutManager(manager);

      // Once stored, later onCreateView calls reuse rootView, and hiding the page in
      // setUserVisibleHint destroys the loader.
      me.setCalledP(true);
    }

    //if already loaded Reuse the view
    if (rootView != null) {

      // Returning the kept view skips re-inflating, so its grid, adapter and pending load stay in
      // place.
      return rootView;
    }

    rootView = inflater.inflate(R.layout.fragment_grid, container,false);
    return rootView;
  }
  /**
   * Last value passed to setUserVisibleHint; read only inside it.
   */
  private boolean mIsVisibleToUser;
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    mIsVisibleToUser = isVisibleToUser;
    if (mIsVisibleToUser && getContext() != null ) {

      Me me = new Me(getActivity());
      me.loadId();
      // Asks only when neither fine nor coarse location is granted; with either one the grid is
      // shown.
      if (ContextCompat.checkSelfPermission(getContext(),
        Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(),
        Manifest.permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {

        // Asked with request code 0; the grid stays hidden until a later show finds a permission
        // granted. A load is still scheduled below.
        ActivityCompat.requestPermissions(getActivity(),
          new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
          0);
        if (rv != null) {
          rv.setVisibility(View.GONE);
        }

      } else {
        // With permission but no view yet there is nothing to show or reload, so the method
        // returns before scheduling a load.
        if (rv == null) {
          return;
        }
        rv.setVisibility(View.VISIBLE);
      }



      final Handler handler3 = new Handler();
      final Runnable r3 = new Runnable() {
        public void run() {
          if (!isAdded()) return;
          // Unlike the onCreateView runnable, this one does not load while a swipe holds the flag;
          // it shows the no-likes text and leaves the flag for the running load to clear.
          if (!alreadyCalled) {
            getLoaderManager().initLoader(0, null, LikesFragmentTest.this).forceLoad();
          } else{
            Log.d("HUH", "already called");
            status.setText(R.string.no_likes);
            status.setVisibility(View.VISIBLE);

          }
        }
      };
      handler3.postDelayed(r3, 500);
    } else if (getContext() != null && new Me(getContext()). loadCalledP()) {
      alreadyCalled = false;
      getLoaderManager().destroyLoader(0);
    }

  }


  @Override
  public void onStart() {
    super.onStart();
    // Each start builds and connects a new client; connecting leads to onConnected, and onStop
    // disconnects it.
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

  /**
   * Asks for updates every second at balanced power, but only with fine-location permission.
   * Without it the permission is requested unless a rationale should be shown, and no updates
   * start on this connection.
   */
  @Override
  public void onConnected(Bundle bundle) {

    Log.d(TAG, "Connection established. Fetching location ..");

    // Create the LocationRequest object
    LocationRequest locationRequest = LocationRequest.create();

    // Set the update interval
    locationRequest.setInterval(1000);

    // Set the fastest update interval
    locationRequest.setFastestInterval(1000);

    // Set balanced power mode
    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    // Check for permission to access Location
    if (ContextCompat.checkSelfPermission(getActivity(),
      Manifest.permission.ACCESS_FINE_LOCATION)
      != PackageManager.PERMISSION_GRANTED) {

      // When a rationale should be shown nothing is requested or displayed, so updates stay off
      // until a later connection finds the permission granted.
      if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
        Manifest.permission.ACCESS_FINE_LOCATION)) {

        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(getActivity(),
          new String []
            {
              Manifest.permission.ACCESS_FINE_LOCATION
            },
          REQUEST_LOCATION);
      }

    } else {
      // Request location updates
      LocationServices.FusedLocationApi.
        requestLocationUpdates(googleApiClient, locationRequest, this);
      LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
      // A second listener on the same request, so both it and this fragment receive each update.
      LocationServices.FusedLocationApi.
        requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
          @Override
          public void onLocationChanged(Location location) {
            double lat = location.getLatitude(); // get latitude
            double lon = location.getLongitude(); // get longitude
            // Only a fix of exactly 0,0 is written, and the second check matches the same fix, so
            // the stored longitude ends as 14.40. Any other fix is not stored here.
            if (lat == 0.0 && lon == 0.0) {
              me.saveLatitude((float) 50.00);
              me.saveLongtitude((float) 14.00);
            }
            if (lat == 0.0 && lon == 0.0) {
              me.saveLatitude((float) 50.00);
              me.saveLongtitude((float) 14.40);
            }
          }
        });
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
    Log.i(TAG, "GoogleApiClient connection has been suspend");
    // Reconnects at once; the reconnection calls onConnected, which registers the listeners again.
    googleApiClient.connect();
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.i(TAG, "GoogleApiClient connection has failed");
  }

  @Override
  public void onLocationChanged(Location location) {

    double lat = location.getLatitude(); // get latitude
    double lon = location.getLongitude(); // get longitude

    // Same rule as the anonymous listener: only an exact 0,0 fix is replaced and stored; real
    // fixes are ignored here.
    if (lat == 0.0 && lon == 0.0) {
      me.saveLatitude((float) 50.00);
      me.saveLongtitude((float) 14.40);
    }
  }
  /**
   * Each call replaces the field, so onStop disconnects the client from the latest onStart. The
   * client gets this fragment for both callbacks and only the location API.
   */
  synchronized public void buildGoogleApiClient() {

    googleApiClient = new GoogleApiClient.Builder(getActivity())
      .addConnectionCallbacks(this)
      .addOnConnectionFailedListener(this)
      .addApi(LocationServices.API)
      .build();
    googleApiClient.connect();
  }




  /**
   * Posts the toast to the UI thread so it can be called from a background thread; with no
   * activity, getActivity().runOnUiThread throws NullPointerException, which the catch prints and
   * swallows.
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
    // The flag stays true until the load ends, so swipes meanwhile only log.
    if (!alreadyCalled) {
      alreadyCalled = true;
      getLoaderManager().initLoader(0, null, LikesFragmentTest.this).forceLoad();
    } else{
      Log.d("HUH", "already called");

    }
    // The spinner stops at once rather than when the load ends; the grid changing is the only sign
    // a load finished.
    swipeLayout.setRefreshing(false);
  }

  @Override
  public Loader<ArrayList<People>> onCreateLoader(int i, Bundle bundle) {
    Me me = new Me(getActivity());
    final String my_id = me.loadId();
    return new AppListLoader(getActivity(), my_id, status);
  }

  @Override
  public void onLoadFinished(Loader<ArrayList<People>> loader, final ArrayList<People> data) {
    // A null result comes from no network or a failed fetch or parse, and shows the no-likes text
    // at once; a list, even an empty one, is shown 100 ms later.
    if (data == null) {
      status.setText(R.string.no_likes);
      status.setVisibility(View.VISIBLE);
      return;
    }


    final int size = data.size();
    final Handler handler = new Handler();
    final Runnable r = new Runnable() {
      public void run() {

        if (data == null)
        {
          makeToast(getResources().getString(R.string.error_internet));

        }

        try {

          if (rv != null) { //safety check
            rv.getRecycledViewPool().clear();
            // A new adapter over the loaded list replaces the current one; passing true removes
            // and recycles the current item views.
            rv.swapAdapter(new LikesAdapter(data,
              getActivity()), true);
          }
          // An empty list shows the no-likes text; a non-empty one sets the same text but hides
          // it.
          if (size == 0) {
            status.setText(R.string.no_likes);
            status.setVisibility(View.VISIBLE);
          }
          if (size != 0) {
            status.setText(R.string.no_likes);
            status.setVisibility(View.GONE);
          }
        }catch (Exception e) {
          // Any exception while rebinding is printed and otherwise ignored, leaving the grid and
          // status as they were.
          e.printStackTrace();
        }
      }
    };
    handler.postDelayed(r, 100);

  }
  @Override
  public void onPause() {
    super.onPause();

  }



  /**
   * The adapter keeps showing the last list when the loader is reset.
   */
  @Override
  public void onLoaderReset(Loader<ArrayList<People>> loader) {

  }

  /**
   * Static, so the loader holds no reference to the fragment. Each parse fills a fresh the_list,
   * so the list an adapter already shows is never changed.
   */
  public static class AppListLoader extends AsyncTaskLoader<ArrayList<People>> {

    // We hold a reference to the Loader's data here.

    private ArrayList<People> the_list;
    /**
     * Sent as the _id query parameter of the likes request.
     */
    private String id;
    private Activity context;
    private TextView statusView;

    /**
     * the_list starts empty so it is not null before the first parse.
     */
    public AppListLoader(Activity context, String my_id, TextView statusView) {

      super(context);
      id = my_id;
      the_list = new ArrayList<>();
      this.context = context;
      this.statusView = statusView;
    }

    /**
     * This is where the bulk of our work is done. This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override
    public ArrayList<People> loadInBackground() {
      // Without network it returns null at once and clears the flag, so onLoadFinished shows the
      // no-likes text and the next swipe can load again.
      if (!CheckNetwork.isNetworkAvailable(context)) {
        alreadyCalled = false;
        return null;
      }

      // A 10 MiB OkHttp response cache in the Facebook SDK's cache directory; repeated requests
      // can be served from it when the response headers allow.
      int cacheSize = 10 * 1024 * 1024; // 10 MiB
      Cache cache = new Cache(FacebookSdk.getCacheDir(), cacheSize);

      // A new client is built for each load; with these timeouts a stalled request can hold the
      // loader, and the flag, for many minutes.
      OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.MINUTES)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.MINUTES)
        .readTimeout(30, TimeUnit.MINUTES)
        .cache(cache)
        .build();
      String link = Me.BASE_URL + "api/user/likes?_id=" + id;

      Me me = new Me(context);
      // The stored token is sent unchanged as the Authorization header value.
      Request r = new Request.Builder()
        .addHeader("Authorization", me.loadToken())
        .url(link)
        .build();

      Response response = null;
      try {
        response = client.newCall(r).execute();
        // The body must be a JSON array of user objects; anything else throws JSONException,
        // caught below, and the load returns null.
        String result = response.body().string();
        JSONArray array = new JSONArray(result);
        the_list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
          JSONObject obj = array.getJSONObject(i);
          // _id is required: getString throws when it is missing, which fails the whole load.
          String _id = obj.getString("_id");
          String about, first_name, picture, picture1,
            picture2, picture3, picture4, email, birthday,
            education, work, location, lat, search,
            startDate, endDate, startDateSearch, endDateSearch, online, androidId, iosId,
            payableAndroid, hobbies, gender;

          int number1, number2, number3, paytimeAndroid, distance;

          // Other fields are optional: a missing string becomes "" and a missing number 0, but a
          // present value that getInt cannot read as a number still throws.
          about = obj.has("about") ? obj.getString("about") : "";
          first_name = obj.has("first_name") ? obj.getString("first_name") : "";
          picture = obj.has("picture") ? obj.getString("picture") : "";
          picture1 = obj.has("picture1") ? obj.getString("picture1") : "";
          picture2 = obj.has("picture2") ? obj.getString("picture2") : "";
          picture3 = obj.has("picture3") ? obj.getString("picture3") : "";
          picture4 = obj.has("picture4") ? obj.getString("picture4") : "";
          email = obj.has("email") ? obj.getString("email") : "";
          birthday = obj.has("birthday") ? obj.getString("birthday") : "";
          startDate = obj.has("startDate") ? obj.getString("startDate") : "";
          endDate = obj.has("endDate") ? obj.getString("endDate") : "";
          startDateSearch = obj.has("startDateSearch") ? obj.getString("startDateSearch") : "";
          endDateSearch = obj.has("endDateSearch") ? obj.getString("endDateSearch") : "";
          location = obj.has("location") ? obj.getString("location") : "";
          search = obj.has("search") ? obj.getString("search") : "";



          androidId = obj.has("androidID") ? obj.getString("androidID") : "";
          iosId = obj.has("iosID") ? obj.getString("iosID") : "";

          lat = obj.has("lat") ? obj.getString("lat") : "";
          payableAndroid = obj.has("payableAndroid") ? obj.getString("payableAndroid") : "";

          paytimeAndroid = obj.has("paytimeAndroid") ? obj.getInt("paytimeAndroid") : 0;


          education = obj.has("education") ? obj.getString("education") : "";
          work = obj.has("work") ? obj.getString("work") : "";
          hobbies = obj.has("hobbies") ? obj.getString("hobbies") : "";
          online = obj.has("online") ? obj.getString("online") : "";
          distance = obj.has("distance") ? obj.getInt("distance") : 0;

          number1 = obj.has("number1") ? obj.getInt("number1") : 0;
          number2 = obj.has("number2") ? obj.getInt("number2") : 0;
          number3 = obj.has("number3") ? obj.getInt("number3") : 0;
          gender = obj.has("gender") ? obj.getString("gender") : "";
          Boolean is_male;
          // Only the exact value male gives true; any other value, or none, gives false.
          if (gender.equals("male")) {
            is_male = true;
          } else {
            is_male = false;
          }

          String message = "";
          String seenString = "";
          String time = "";


          // message, seen and time come from a nested message object; when it exists, each of the
          // three keys must exist too or getString throws.
          message =  obj.has("message") ? obj.getJSONObject("message").getString("message") : "";
          seenString = obj.has("message") ? obj.getJSONObject("message").getString("seen") : "";
          time =  obj.has("message") ? obj.getJSONObject("message").getString("time") : "";

          boolean seen;
          seen = seenString != "" ? Boolean.parseBoolean(seenString) : false;

          List<String> block;
          //loading block
          block = new ArrayList<>();
          // The block array is read as strings; when it is missing the list stays empty.
          if(obj.has("block")) {
            JSONArray blockArray =  obj.getJSONArray("block");
            for(int j = 0; j < blockArray.length(); j++)
            {
              block.add(blockArray.getString(j));
            }
          }

          People p = new People(_id, about, first_name, picture, picture1, picture2, picture3, picture4, email,
            birthday, education, work, hobbies, location, androidId, iosId, lat, search, startDate,
            endDate, startDateSearch, endDateSearch, block, online, is_male, payableAndroid, paytimeAndroid,
            context);

          p.setMessage(message);
          p.setMessageSeen(seen);
          p.setTime(time);
          // Integer division: 2500 becomes 2 and 999 becomes 0.
          p.setDistance(distance / 1000);
          p.setNumber1(number1);
          p.setNumber2(number2);
          p.setNumber3(number3);
          new Me(getContext());
          the_list.add(p);
        }
        // Larger People.onlineSeconds values come first; equal values keep their server order, as
        // Collections.sort is stable.
        Collections.sort(the_list, new Comparator<People>() { //sort by online
          public int compare(People o1, People o2) {
            try {
              String online1 = o1.getOnline();
              String online2 = o2.getOnline();

              long online1_parsed = People.onlineSeconds(online1);
              long online2_parsed = People.onlineSeconds(online2);


              if (online1_parsed > online2_parsed) {
                return -1;
              } else if (online1_parsed < online2_parsed) {
                return 1;
              } else return 0;
            } catch (Exception e) {
              e.printStackTrace();
            }
            return 1;
          }
        });

      } catch (JSONException e) {
        // All three catches print, clear the flag and return null, so any failure while fetching
        // or parsing reaches onLoadFinished as null.
        e.printStackTrace();
        alreadyCalled = false;
        return null;
      } catch (IOException e) {
        e.printStackTrace();
        alreadyCalled = false;
        return null;
      } catch(Exception e) {
        e.printStackTrace();
        alreadyCalled = false;
        return null;
      }

      // The flag is cleared here, as on every failure path, so the next swipe can start a load.
      alreadyCalled = false;
      return the_list;
    }
  }
  /**
   * A LinearLayoutManager that reports no support for predictive item animations, so RecyclerView
   * skips the pre-layout pass those animations need.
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
