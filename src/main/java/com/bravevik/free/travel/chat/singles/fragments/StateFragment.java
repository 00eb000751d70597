/*
 * Holds a settings screen for match filters (men or women, one of three intent switches, an age
 * range, a distance range and a language) and, under it, a map centred on coordinates stored on
 * the device. Every control change writes the whole filter set through saveSettings; onCreateView
 * first restores the stored values into the controls, using defaults where a value is missing. The
 * map view gets its lifecycle calls forwarded from the fragment's own callbacks. onStart builds
 * and connects a GoogleApiClient, and its onConnected callback asks for location permission or
 * starts location updates. Those updates store fallback coordinates through the field me, which
 * onCreateView sets; onCreateView runs before onStart in the fragment lifecycle.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyvet.materialrangebar.RangeBar;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.activities.ProfileActivity2;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.models.Settings;
import com.bravevik.free.travel.chat.singles.utils.Me;

import im.delight.android.location.SimpleLocation;

import java.util.HashMap;

/**
 * The fragment registers itself in three roles: as the language spinner's listener, as the
 * GoogleApiClient connection callbacks, and as a fused location listener.
 */
public class StateFragment extends Fragment implements AdapterView.OnItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    SwipeRefreshLayout swipeLayout;

    MapView mMapView;
    private GoogleMap googleMap;
    private GoogleApiClient googleApiClient;
    private Me me;
    private Button imgMyLocation;
    private SimpleLocation location;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private People people;
    /**
     * The age and distance bounds are boxed and stay null until onCreateView restores them;
     * saveSettings replaces any that are still null with its own defaults.
     */
    private Long ageTop;
    private Long ageDown;
    private Long distanceTop;
    private Long distanceDown;
    private TextView ageDownTV;
    private TextView ageTopTV;
    private TextView distanceDownTV;
    private TextView distanceTopTV;
    /**
     * These flags mirror the five switches and are filled in from stored settings in onCreateView.
     */
    private Boolean men;
    private Boolean women;
    private Boolean sex;
    private Boolean love;
    private Boolean friendship;
    private TextView showText;
    private Spinner spinner;
    /**
     * Holds a language code, "en", "po" or "--", which onItemSelected derives from the spinner
     * label.
     */
    private String language;
    public static Boolean alreadyCalled = false;

    protected static final String TAG = "LocationOnOff";
    private AutoCompleteTextView autocomplete;
    private HashMap<Marker, EventInfo> eventMarkerMap;
    private AdView mAdView;
    private TextView endLocation;
    private TextView startLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationManager locationManager;
    private InterstitialAd mInterstitialAd;
    private TextView status;
    /**
     * Both request codes are 199, so onRequestPermissionsResult handles a result in the same case
     * whichever constant was used for the request.
     */
    static final int REQUEST_LOCATION = 199;
    static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 199;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

            }
        }
        // Only the location clients are created here; the permission requests themselves are made
        // later, from onMapReady and onConnected.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If the fragment still holds a previously created view, that view is detached from its
        // parent before a new layout is inflated.
        if (getView() != null) {
            ViewGroup parent = (ViewGroup) getView().getParent();
            if (parent != null)
                parent.removeView(getView());
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_state, container, false);
        me = new Me(getContext());
        // The signed-in profile loaded here is kept in people. The field me is kept for the
        // location listeners, which store the fallback coordinates through it.
        this.people = me.loadMe();

        //initialize
        imgMyLocation = v.findViewById(R.id.imgMyLocation);
        ageTopTV = v.findViewById(R.id.ageTop);
        ageDownTV = v.findViewById(R.id.ageDown);
        distanceTopTV = v.findViewById(R.id.distanceTop);
        distanceDownTV = v.findViewById(R.id.distanceDown);
        spinner = v.findViewById(R.id.spinner);
        // The spinner lists the labels in menu_pref_language, and the fragment receives selections
        // through onItemSelected.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.menu_pref_language, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);



        //ranges
        RangeBar rangeBar = v.findViewById(R.id.rangebar);

        //listeners
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                // The pins can cross, so the pin with the higher index supplies the top value. For
                // example, left index 5 with value "40" and right index 2 with value "25" give
                // ageTop 40 and ageDown 25. Long.parseLong throws if a pin value is not
                // whole-number text.
                if (leftPinIndex>rightPinIndex) {
                    ageTop = Long.parseLong(leftPinValue);
                    ageDown = Long.parseLong(rightPinValue);
                    ageDownTV.setText(ageDown.toString());
                    ageTopTV.setText(ageTop.toString());
                    saveSettings();
                } else {
                    ageDown = Long.parseLong(leftPinValue);
                    ageTop = Long.parseLong(rightPinValue);
                    ageDownTV.setText(ageDown.toString());
                    ageTopTV.setText(ageTop.toString());
                    saveSettings();
                }
            }
        });

        RangeBar rangeBarDistance = v.findViewById(R.id.rangebardistance);

        rangeBarDistance.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                if (leftPinIndex>rightPinIndex) {
                    distanceTop = Long.parseLong(leftPinValue);
                    distanceDown = Long.parseLong(rightPinValue);
                    distanceDownTV.setText(distanceDown.toString());
                    // A top distance of exactly 350 is labelled "350+", but the stored value stays
                    // 350.
                    if (distanceTop == 350) {
                        distanceTopTV.setText(distanceTop.toString() + "+");
                    } else {
                        distanceTopTV.setText(distanceTop.toString());
                    }

                    saveSettings();
                } else {
                    distanceDown = Long.parseLong(leftPinValue);
                    distanceTop = Long.parseLong(rightPinValue);
                    distanceDownTV.setText(distanceDown.toString());
                    if (distanceTop == 350) {
                        distanceTopTV.setText(distanceTop.toString() + "+");
                    } else {
                        distanceTopTV.setText(distanceTop.toString());
                    }
                    saveSettings();
                }
            }
        });

        //switchers
        SwitchCompat menOnly = v.findViewById(R.id.menOnly);
        SwitchCompat womenOnly = v.findViewById(R.id.womenOnly);

        menOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                men = isChecked;
                saveSettings();
            }
        });

        womenOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                women = isChecked;
                saveSettings();
            }
        });

        SwitchCompat sexOnly = v.findViewById(R.id.sexOnly);
        SwitchCompat loveOnly = v.findViewById(R.id.loveOnly);
        SwitchCompat friendshipOnly = v.findViewById(R.id.friendshipOnly);

        sexOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only one of the three intent switches can be on. Checking one unchecks the other
                // two, and each switch that actually changes runs its own listener, which clears
                // its flag and saves. A single tap can therefore call saveSettings up to three
                // times.
                if (isChecked) {
                    loveOnly.setChecked(false);
                    friendshipOnly.setChecked(false);
                }
                sex = isChecked;
                saveSettings();
            }
        });

        loveOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sexOnly.setChecked(false);
                    friendshipOnly.setChecked(false);
                }
                love = isChecked;
                saveSettings();

            }
        });

        friendshipOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sexOnly.setChecked(false);
                    loveOnly.setChecked(false);
                }
                friendship = isChecked;
                saveSettings();

            }
        });

        //load preferences
        Me globalSettings = new Me(getActivity());
        Settings oldSettings = globalSettings.loadSettings();

        // Each switch is restored as on only when the stored value is non-null and true; a missing
        // settings object or a null value leaves it off.
        if (oldSettings != null && oldSettings.getMen() != null && oldSettings.getMen()==true) {
            menOnly.setChecked(true);
            men = true;
        } else {
            menOnly.setChecked(false);
            men = false;
        }

        if (oldSettings != null && oldSettings.getWomen() != null && oldSettings.getWomen()==true) {
            womenOnly.setChecked(true);
            women = true;
        } else {
            womenOnly.setChecked(false);
            women = false;
        }

        if (oldSettings != null && oldSettings.getSex() != null && oldSettings.getSex()==true) {
            sexOnly.setChecked(true);
            sex = true;
        } else {
            sexOnly.setChecked(false);
            sex = false;
        }

        if (oldSettings != null && oldSettings.getLove() != null && oldSettings.getLove()==true) {
            loveOnly.setChecked(true);
            love = true;
        } else {
            loveOnly.setChecked(false);
            love = false;
        }

        if (oldSettings != null && oldSettings.getFriendship() != null && oldSettings.getFriendship()==true) {
            friendshipOnly.setChecked(true);
            friendship = true;
        } else {
            friendshipOnly.setChecked(false);
            friendship = false;
        }

        // When no lower age is stored, the lower age defaults to 18.
        if (oldSettings != null && oldSettings.getAgeDown() != null) {
            ageDown = oldSettings.getAgeDown();
            ageDownTV.setText(ageDown.toString());
        } else {
            ageDown = 18l;
            ageDownTV.setText(ageDown.toString());
        }

        // The stored code is turned back into a spinner label, "en" to "English" and "po" to
        // "Portuguese", and any other code to "--". The spinner is then moved to that label's
        // position in the same array resource.
        if (oldSettings != null && oldSettings.getLanguage() != null) {
            language = oldSettings.getLanguage();
            String languageStr = "--";
            switch(language){
                case "en": languageStr = "English"; break;
                case "po": languageStr = "Portuguese"; break;
                default: languageStr = "--"; break;
            }

            ArrayAdapter adapterMyLang = ArrayAdapter.createFromResource(getActivity(),
                    R.array.menu_pref_language, android.R.layout.simple_spinner_item);
            int spinnerPosition = adapterMyLang.getPosition(languageStr);
            spinner.setSelection(spinnerPosition);
        } else {
            language = "--";
        }

        // When no upper age is stored, the upper age defaults to 80.
        if (oldSettings != null && oldSettings.getAgeTop() != null) {
            ageTop = oldSettings.getAgeTop();
            ageTopTV.setText(ageTop.toString());
        } else {
            ageTop = 80l;
            ageTopTV.setText(ageTop.toString());
        }
        // The pins are placed through checkBoundaries, so a stored value outside the bar's tick
        // range is moved to one end of it.
        rangeBar.setRangePinsByValue(checkBoundaries(rangeBar, ageDown, false),
                checkBoundaries(rangeBar, ageTop, true));

        if (oldSettings != null && oldSettings.getDistanceDown() != null) {
            distanceDown = oldSettings.getDistanceDown();
            distanceDownTV.setText(distanceDown.toString());
        } else {
            distanceDown = 0l;
            distanceDownTV.setText(distanceDown.toString());
        }

        if (oldSettings != null && oldSettings.getDistanceTop() != null) {
            distanceTop = oldSettings.getDistanceTop();
            distanceTopTV.setText(distanceTop.toString());
        } else {
            // When no upper distance is stored, it defaults to 10000. If that is beyond the bar's
            // end tick, checkBoundaries puts the pin on the end tick.
            distanceTop = 10000l;
            distanceTopTV.setText(distanceTop.toString());
        }

        rangeBarDistance.setRangePinsByValue(checkBoundaries(rangeBarDistance, distanceDown, false),
                checkBoundaries(rangeBarDistance, distanceTop, true));

        //load map
        mMapView = v.findViewById(R.id.mapView);
        // A MapView needs the host's lifecycle calls forwarded. It gets onCreate here, and
        // onResume, onPause, onDestroy and onLowMemory further down.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();// needed to get the map to display immediately
        mMapView.clearFocus();

        try {
            // A failure to initialise the maps library is only printed, and map setup carries on.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the map's built-in my-location button, hidden and triggered from imgMyLocation; it is
        // missing while the map has not loaded (no Play services)
        View mapControls = mMapView.findViewById(Integer.parseInt("1"));
        final View locationButton = mapControls == null ? null : ((View) mapControls.getParent()).findViewById(Integer.parseInt("2"));
        if (locationButton != null) {
            locationButton.setBackgroundResource(R.drawable.fb_btn);
            locationButton.setVisibility(View.GONE);
        }

        // Until the map is ready, a tap presses the hidden built-in button if it was found, and
        // then always opens ProfileActivity2.
        imgMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mMapView != null && locationButton != null) {
                    locationButton.callOnClick();
                }
                Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                startActivity(intent);
            }
        });

        // This callback runs once the map is loaded. If either location permission is missing, it
        // requests both with code 1 and leaves the my-location layer off. Otherwise it turns the
        // layer on, looks up the built-in button again, hides it and rebinds imgMyLocation to
        // press it.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {

                googleMap = mMap;

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    final View locationButton = ((View) mMapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                    locationButton.setBackgroundResource(R.drawable.fb_btn);
                    locationButton.setVisibility(View.GONE);

                    imgMyLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (mMapView != null && locationButton != null) {
                                locationButton.callOnClick();
                            }
                            Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                            startActivity(intent);
                        }
                    });
                }

                // The camera is centred on the coordinates stored through Me at zoom 3. These may
                // be the fallback values the location listeners write when a fix reports 0,0.
                LatLng myPlace = new LatLng(new Me(getActivity()).loadLatitude(), new Me(getActivity()).loadLongtitude());
                googleMap.getUiSettings().setZoomControlsEnabled(true);

                CameraPosition cameraPosition = new CameraPosition.Builder().target(myPlace).zoom(3).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                        // Camera moves started by the app's own animateCamera calls are ignored;
                        // only other causes, such as gestures, pass this check.
                        if (reason != GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
                               double currentLatitude = googleMap.getCameraPosition().target.latitude;
                               double currentLongtitude = googleMap.getCameraPosition().target.longitude;
                        }
                    }
                });

                googleMap.setOnInfoWindowClickListener(
                        new GoogleMap.OnInfoWindowClickListener() {

                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                // A marker with no EventInfo entry gives an empty url. Either way,
                                // the marker title goes into the search field, the camera pans to
                                // the marker and the url is saved through Me.
                                EventInfo eventInfo = eventMarkerMap.get(marker);
                                autocomplete.setText(marker.getTitle());
                                autocomplete.clearFocus();

                                String url = eventInfo != null ? eventInfo.url : "";

                                googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                                Me me = new Me(getActivity());
                                me.saveUrl(url);
                            }
                        });
            }
        });
        v.clearFocus();
        v.clearAnimation();

        // The edit button opens ProfileActivity2.
        Button editButton = v.findViewById(R.id.editBtn);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Me me = new Me(getActivity());
                People currentProfile = me.loadMe();
                currentProfile.get_id();
                Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                startActivity(intent);
            }
        });

        Button aboutButton = v.findViewById(R.id.about_app_btn);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mimeType = "text/html";

                // The share intent carries fixed text with type text/html.
                Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                .setType(mimeType)
                .setText("Youwibe is available on Google Play and App Store               https://play.google.com/store/apps/details?id=com.bravevik.free.travel.chat.singles               https://itunes.apple.com/us/app/youwibe/id1435340775?ls=1&mt=8").getIntent();
                // The share intent is started only if some activity can handle it, because
                // startActivity would otherwise throw ActivityNotFoundException.
                if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(shareIntent);
                }
            }
        });


        return v;

    }

    @Override
    public void onStart(){
        super.onStart();


        // A new client is built on every start. connect is asynchronous and ends in onConnected or
        // onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // Call GoogleApiClient connection when starting
        if (googleApiClient != null) {
            googleApiClient.connect();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting drops the location updates requested through this client; onStart builds
        // and connects a new one.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG,"Connection established. Fetching location ..");
        // Updates are requested every 1000 ms, and no faster, at balanced power accuracy.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);



        // Without fine location permission, the permission is requested with code 199 unless a
        // rationale should be shown, in which case nothing happens on this connect. With the
        // permission, both this fragment and the anonymous listener below receive updates.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            }
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);


            LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    double latitude = location.getLatitude();
                    double longtitude = location.getLongitude();
                    Float preferLatitude = 50.0f;
                    // Only a fix at exactly 0,0 stores anything. The second block runs under the
                    // same condition, so the stored pair ends as latitude 50.0 and longitude 14.4.
                    // Any other fix leaves the stored coordinates as they were.
                    if (latitude == 0 && longtitude == 0) {
                        me.saveLatitude(preferLatitude);
                        me.saveLongtitude(14.0f);
                    }
                    if (latitude == 0 && longtitude == 0) {
                        me.saveLatitude(preferLatitude);
                        me.saveLongtitude(14.4f);
                    }
                }
            });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 199 is matched, and only when at least one grant result is present; nothing
        // else is done with the result here.
        switch (requestCode) {
            case REQUEST_LOCATION:

                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }

                return;
        }
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG,"GoogleApiClient connection has been suspend");
        // After a suspension, the same client is connected again.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG,"GoogleApiClient connection has failed");
    }


    /**
     * Builds a complete Settings object from the fields, putting a default in place of each null:
     * false for the flags, 18 and 80 for age, 0 and 500 for distance, and "--" for language. It
     * then stores the object through a new Me. Every control listener calls this method, so each
     * change rewrites the whole set.
     */
    public void saveSettings() {
        Settings settings = new Settings(men != null ? men : false, women != null ? women : false,
                sex != null ? sex : false, love != null ? love : false,
                friendship != null ? friendship : false, ageDown != null ? ageDown : 18l, ageTop != null ? ageTop : 80l,
                distanceDown != null ? distanceDown : 0l, distanceTop != null ? distanceTop : 500l,
                language != null ? language : "--");
        Me globalSettings = new Me(getActivity());

        globalSettings.saveSettings(settings);

    }

    /**
     * Holds the url that the info-window listener looks up for a marker through eventMarkerMap.
     */
    class EventInfo {
        EventInfo(String url) {
            this.url = url;
        }

        String url;
    }

    /**
     * Returns the value unchanged if it lies within the bar's start and end ticks. Outside them,
     * the max flag decides the result rather than the side that was crossed. If the ticks ran from
     * 0 to 350, a top of 10000 with max true gives 350, and a bottom of 400 with max false gives
     * 0.
     */
    private float checkBoundaries(RangeBar rb, float value, boolean max) {
        float endBoundary = rb.getTickEnd();
        float startBoundary = rb.getTickStart();

        Log.d("ok", startBoundary + " " + endBoundary);

        if ((Float.compare(value, startBoundary)< 0) || (Float.compare(value, endBoundary) > 0)) {
            return max ? endBoundary : startBoundary;
        }

        return value;
    }

    /**
     * Posts the toast to the UI thread. If the fragment has no activity, the resulting exception
     * is caught and printed instead of thrown.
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

    public static int pos = 0;

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Reverses the label mapping used during restore: "English" becomes "en", "Portuguese"
        // becomes "po", and any other label becomes "--". The result is saved straight away.
        switch (adapterView.getItemAtPosition(i).toString()) {
            case "English": language = "en";
                break;
            case "Portuguese": language = "po";
                break;
            default: language = "--";
                break;
        }
        saveSettings();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // This is the fragment's own listener, and it follows the same rule: a fix at exactly 0,0
        // stores latitude 50.0 and longitude 14.4, and other fixes store nothing.
        double latitude = location.getLatitude();
        double longtitude = location.getLongitude();
        if (latitude == 0 && longtitude == 0) {
            me.saveLatitude(50.0f);
            me.saveLongtitude(14.4f);
        }
    }

    /**
     * Builds and connects a client of the same kind as onStart does, replacing whatever client the
     * field held.
     */
    public synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView already resumed the map once so that it draws at once; this call covers
        // every later resume.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh indicator is stopped and cleared only when a refresh layout is set.
        if (swipeLayout != null) { // cancel animation
            swipeLayout.setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the map together with the fragment's view, which pairs with the
        // mMapView.onCreate call made in onCreateView.
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
}
