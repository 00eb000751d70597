/*
 * Shows the user's own profile card and the search preferences, and saves every preference change
 * at once. onCreateView builds the whole screen and fills the card from the People that Me.loadMe
 * returns. Switches, two range bars and a language spinner write their values into fields, and
 * each change goes through saveSettings. A MapView is driven by the fragment lifecycle and centred
 * on the stored coordinates. A GoogleApiClient is connected in onStart and disconnected in onStop;
 * it asks for fused location updates that store fallback coordinates when a fix reads exactly 0,0.
 * After onCreateView sets isCalled, setUserVisibleHint refreshes the card each time the page
 * becomes visible.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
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
import com.squareup.picasso.Picasso;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.activities.ActivityPurchasePlus;
import com.bravevik.free.travel.chat.singles.activities.ActivityPurchasePremium;
import com.bravevik.free.travel.chat.singles.activities.HomeActivity;
import com.bravevik.free.travel.chat.singles.activities.ProfileActivity2;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.models.Settings;
import com.bravevik.free.travel.chat.singles.utils.CircleTransformBorder;
import com.bravevik.free.travel.chat.singles.utils.Me;

import im.delight.android.location.SimpleLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * The fragment is its own spinner listener, GoogleApiClient callback and location listener, so
 * `this` is passed to the spinner, to the client builder and to requestLocationUpdates.
 */
public class ProfileFragmentTest extends Fragment implements AdapterView.OnItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
    private TextView showText, startLocation, endLocation, status;
    /**
     * These are boxed and stay null until onCreateView restores them from the saved settings,
     * which is why saveSettings replaces a null with a default.
     */
    private Long ageTop, ageDown, distanceTop, distanceDown;
    private TextView ageTopTV, ageDownTV, distanceTopTV, distanceDownTV;
    MapView mMapView;
    private GoogleMap googleMap;
    public static int pos;
    public static Boolean alreadyCalled = false;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private com.google.android.gms.location.LocationCallback locationCallback;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationManager locationManager;

    private String language;
    private Spinner spinner;
    private People people;
    private Me me;
    private AutoCompleteTextView autocomplete;

    private Button BtnPremium;

    /**
     * These mirror the five switches and are null until the restore in onCreateView. The switch
     * listeners keep sex, love and friendship mutually exclusive.
     */
    private Boolean men, women, sex, love, friendship;

    private InterstitialAd mInterstitialAd;

    protected static final String TAG = "LocationOnOff";
    /**
     * Both request-code constants equal 199, so the request made with REQUEST_LOCATION in
     * onConnected also matches the MY_PERMISSIONS_ACCESS_FINE_LOCATION case in
     * onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 199;
    static final int REQUEST_LOCATION = 199;
    private Button imgMyLocation;
    private AdView mAdView;

    /**
     * The info-window click listener looks up the clicked marker here to find the URL it saves; an
     * unmapped marker gives null, and the listener then saves an empty string.
     */
    private HashMap<Marker, EventInfo> eventMarkerMap;

    private SimpleLocation location;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // getActivity and getContext are non-null here because onCreate runs while the fragment is
        // attached.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

    }


    SwipeRefreshLayout swipeLayout;
private View rootView;
/**
 * isCalled stays false until onCreateView has returned rootView, so setUserVisibleHint does not
 * touch views that don't exist yet.
 */
private Boolean isCalled = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // If the fragment still holds an earlier view that has a parent, that view is detached
        // before a fresh one is inflated.
        if (getView() != null) {
            ViewGroup parent = (ViewGroup) getView().getParent();
            if (parent != null)
                parent.removeView(getView());
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_profile_test, container, false);

        // The `me` field set here is used later by both location listeners and by
        // onActivityResult. onStart, and therefore onConnected, runs after onCreateView, so the
        // field is already set when updates arrive.
        me = new Me(getContext());
        people = me.loadMe();


        imgMyLocation = rootView.findViewById(R.id.imgMyLocation);

        final Handler handler = new Handler();
        ImageView photo2 = rootView.findViewById(R.id.iv_photo);
        ImageView pen = rootView.findViewById(R.id.pen);
        TextView text = rootView.findViewById(R.id.name);

        photo2.setClickable(true);
        pen.setClickable(true);
        text.setClickable(true);
        // The three editor listeners start ProfileActivity2 with request code 10001. Their loadMe
        // call runs straight after startActivityForResult returns, before the editor closes, so
        // edits are only picked up by onActivityResult. Unlike the name and pen listeners, this
        // one does not call followGenderTopic.
        photo2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                startActivityForResult(intent, 10001);
                Me me = new Me(getContext());
                people = me.loadMe();
            }
        });
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                startActivityForResult(intent, 10001);

                Me me = new Me(getContext());
                people = me.loadMe();
                ProfileFragment.followGenderTopic(people);
            }
        });
        pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                startActivityForResult(intent, 10001);

                Me me = new Me(getContext());
                people = me.loadMe();
                ProfileFragment.followGenderTopic(people);
            }
        });

        BtnPremium = rootView.findViewById(R.id.btnpremium);

        // Both purchase screens are started without a request code, so onActivityResult does
        // nothing when they return.
        LinearLayout layoutButton1 = rootView.findViewById(R.id.layoutButton1);
        layoutButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityPurchasePlus.class);
                startActivity(intent);

            }
        });

        LinearLayout layoutButton2 = rootView.findViewById(R.id.layoutButton2);
        layoutButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityPurchasePremium.class);
                startActivity(intent);

            }
        });

        // getPicture must not return null, because the equals calls below would throw on it.
        final String users_photo = people.getPicture();
        people.getPicture1();
        people.getPicture2();
        people.getPicture3();
        people.getPicture4();


        Boolean gender = people.getGender();

        // A non-empty URL is loaded by Picasso with a bordered circle transform. With no URL, a
        // known gender picks the male or female placeholder bitmap made circular. With no URL and
        // a null gender, the image from the layout stays.
        if (!users_photo.equals("")) {
            Picasso.with(getActivity())

                    .load(users_photo)
                    .transform(new CircleTransformBorder())
                    .into(photo2);
        } else if (gender != null) {
            if (gender) {
                Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_male);
                RoundedBitmapDrawable roundImage = RoundedBitmapDrawableFactory.create(getResources(), myBitmap);
                roundImage.setCircular(true);
                photo2.setImageDrawable(roundImage);
            } else {
                Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_female);
                RoundedBitmapDrawable roundImage = RoundedBitmapDrawableFactory.create(getResources(), myBitmap);
                roundImage.setCircular(true);
                photo2.setImageDrawable(roundImage);
            }
        }

        // When the picture is one of three fixed URLs, the "firstrun2" flag is set and a photo
        // reminder is scheduled 90000 ms (90 seconds) later.
        if (users_photo.equals("https://res.cloudinary.com/dxxnduazt/image/upload/v1622124015/placeholder_2_enxo1g_flwzhq_jxidso_ddl7gc.png") || users_photo.equals("https://res.cloudinary.com/dydoi81n7/image/upload/v1595764956/placeholder_2_enxo1g_flwzhq.png") || users_photo.equals("https://res.cloudinary.com/dm8zdpyvb/image/upload/v1596481997/placeholder_2_enxo1g_flwzhq_jxidso.png")) {

            if (getActivity() != null) {
                HomeActivity.setDefaults("firstrun2", "true", getActivity());
            }
            // Remind the user to upload a photo after a delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The value starts as an empty string, so if the fragment is detached when the
                    // runnable fires, equals("true") fails and no dialog is built.
                    String sticker_appeared = "";
                    if (getActivity() != null)
                        sticker_appeared = HomeActivity.getDefaults("firstrun2", getActivity());


                    // The dialog can't be dismissed with back or an outside tap; its only button
                    // opens ProfileActivity2.
                    if (sticker_appeared.equals("true")) {
                        AlertDialog.Builder builder;
                        // The custom dialog theme is used only on Lollipop or later; older devices
                        // get the default builder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme_intro);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setTitle(getResources().getString(R.string.no_photo_header))
                                .setMessage(getResources().getString(R.string.no_photo_text))
                                .setCancelable(false)
                                .setPositiveButton(R.string.load_photo, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                                        startActivity(intent);

                                    }
                                });

                        AlertDialog pwDialog = builder.create();
                        pwDialog.setIcon(R.mipmap.my_icon_30);
                        pwDialog.show();

                        // The title and message views may be missing from the dialog layout, hence
                        // the null checks before they are styled.
                        TextView mTitle = pwDialog.findViewById(android.R.id.title);
                        if (mTitle != null) {
                            mTitle.setTextSize(17);
                        }

                        TextView mMessage = pwDialog.findViewById(android.R.id.message);
                        if (mMessage != null) {
                            mMessage.setTextSize(18);
                            mMessage.setTextColor(Color.parseColor("#424242"));
                        }

                        ((Button) pwDialog.findViewById(android.R.id.button3)).setTextColor(getResources().getColor(R.color.grey_600));
                        ((Button) pwDialog.findViewById(android.R.id.button3)).setTextSize(17);
                        ((Button) pwDialog.findViewById(android.R.id.button3)).setPadding(20, 10, 10, 10);

                        ((Button) pwDialog.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.round_image5);
                        ((Button) pwDialog.findViewById(android.R.id.button1)).setTextColor(Color.WHITE);
                        ((Button) pwDialog.findViewById(android.R.id.button1)).setTextSize(17);

                        // The window background is fully transparent, so only the themed content and
                        // the rounded button background show.
                        pwDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        // The flag is written as "true" again and nothing here clears it. While
                        // the picture stays one of those URLs, every new creation of this view
                        // shows the reminder again.
                        HomeActivity.setDefaults("firstrun2", "true", getContext());
                    }
                }
            }, 90000);
        }

        ageTopTV = rootView.findViewById(R.id.ageTop);
        ageDownTV = rootView.findViewById(R.id.ageDown);
        distanceTopTV = rootView.findViewById(R.id.distanceTop);
        distanceDownTV = rootView.findViewById(R.id.distanceDown);
        spinner = rootView.findViewById(R.id.spinner);
        // The spinner gets this fragment as its listener before the saved language is selected, so
        // that selection can reach onItemSelected, which calls saveSettings.
        ArrayAdapter<CharSequence> rsa_adapter2 = ArrayAdapter.createFromResource(
                getActivity(), R.array.menu_pref_language, android.R.layout.simple_spinner_item);
        rsa_adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(rsa_adapter2);
        spinner.setOnItemSelectedListener(this);
        RangeBar rangebar = rootView.findViewById(R.id.rangebar);
        // The pins can cross, so the pin with the larger index is treated as the top. Example:
        // left index 5 with value "40" and right index 2 with value "25" give ageTop 40 and
        // ageDown 25. Long.parseLong needs whole-number tick values.
        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                if (leftPinIndex > rightPinIndex) {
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

        RangeBar rangebar2 = rootView.findViewById(R.id.rangebardistance);
        rangebar2.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            // This applies the same crossing rule to distance. A top of exactly 350 is shown as
            // "350 km+" and any other top, for example 120, as "120 km". The bottom label has no
            // unit.
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                if (leftPinIndex > rightPinIndex) {
                    distanceTop = Long.parseLong(leftPinValue);
                    distanceDown = Long.parseLong(rightPinValue);
                    distanceDownTV.setText(distanceDown.toString());
                    if (distanceTop == 350) {
                        distanceTopTV.setText(distanceTop.toString() + " km" + "+");
                    } else {
                        distanceTopTV.setText(distanceTop.toString() + " km");
                    }
                    saveSettings();
                } else {
                    distanceDown = Long.parseLong(leftPinValue);
                    distanceTop = Long.parseLong(rightPinValue);
                    distanceDownTV.setText(distanceDown.toString());
                    if (distanceTop == 350) {
                        distanceTopTV.setText(distanceTop.toString() + " km" + "+");
                    } else {
                        distanceTopTV.setText(distanceTop.toString() + " km");
                    }
                    saveSettings();
                }
            }
        });


        SwitchCompat switchWidget = rootView.findViewById(R.id.menOnly);
        SwitchCompat switchWidget2 = rootView.findViewById(R.id.womenOnly);
        // The men and women switches are independent; each change is saved at once.
        switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                men = b;
                saveSettings();

            }
        });
        switchWidget2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                women = b;
                saveSettings();

            }
        });

        SwitchCompat switchWidget3 = rootView.findViewById(R.id.sexOnly);
        SwitchCompat switchWidget4 = rootView.findViewById(R.id.loveOnly);
        SwitchCompat switchWidget5 = rootView.findViewById(R.id.friendshipOnly);
        // Turning one of the three purpose switches on turns the other two off. Each
        // setChecked(false) that changes a state fires that switch's own listener, which saves
        // too, so one tap can call saveSettings up to three times.
        switchWidget3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    switchWidget4.setChecked(false);
                    switchWidget5.setChecked(false);
                }
                sex = b;
                saveSettings();

            }
        });
        switchWidget4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    switchWidget3.setChecked(false);
                    switchWidget5.setChecked(false);
                }
                love = b;
                saveSettings();

            }
        });

        switchWidget5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    switchWidget3.setChecked(false);
                    switchWidget4.setChecked(false);
                }
                friendship = b;
                saveSettings();

            }
        });

        // Each flag counts as on only if settings exist and the stored Boolean is non-null and
        // true. setChecked fires the listeners above when the state changes, so saveSettings can
        // run mid-restore; fields still null at that point are saved with its defaults.
        Settings settings = new Me(getActivity()).loadSettings();
        if (settings != null && settings.getMen() != null && settings.getMen()) {
            switchWidget.setChecked(true);
            men = true;

        } else {
            switchWidget.setChecked(false);
            men = false;
        }

        if (settings != null && settings.getWomen() != null && settings.getWomen()) {
            switchWidget2.setChecked(true);
            women = true;

        } else {
            switchWidget2.setChecked(false);
            women = false;
        }

        if (settings != null && settings.getSex() != null && settings.getSex()) {
            switchWidget3.setChecked(true);
            sex = true;

        } else {
            switchWidget3.setChecked(false);
            sex = false;
        }

        if (settings != null && settings.getLove() != null && settings.getLove()) {
            switchWidget4.setChecked(true);
            love = true;

        } else {
            switchWidget4.setChecked(false);
            love = false;
        }

        if (settings != null && settings.getFriendship() != null && settings.getFriendship()) {
            switchWidget5.setChecked(true);
            friendship = true;

        } else {
            switchWidget5.setChecked(false);
            friendship = false;
        }

        // The lower age defaults to 18 when no setting is stored.
        if (settings != null && settings.getAgeDown() != null) {
            ageDown = settings.getAgeDown();
            ageDownTV.setText(ageDown.toString());
        } else {
            ageDown = 18L;
            ageDownTV.setText(ageDown.toString());
        }
        // The stored code is mapped to its spinner label: "po" to Portuguese, "en" to English,
        // anything else to "--". getPosition looks the label up in a fresh adapter built from the
        // same array.
        if (settings != null && settings.getLanguage() != null) {
            language = settings.getLanguage();
            String lang = "--";
            switch (language) {
                case "po":
                    lang = "Portuguese";
                    break;
                case "en":
                    lang = "English";
                    break;
                default:
                    break;
            }
            int spinnerPosition = ArrayAdapter.createFromResource(getActivity(), R.array.menu_pref_language,
                    android.R.layout.simple_spinner_item).getPosition(lang);
            //set the default according to value
            spinner.setSelection(spinnerPosition);

        } else {
            language = "--";
        }
        // The upper age defaults to 80 when no setting is stored.
        if (settings != null && settings.getAgeTop() != null) {
            ageTop = settings.getAgeTop();
            ageTopTV.setText(ageTop.toString());
        } else {
            ageTop = 80L;
            ageTopTV.setText(ageTop.toString());
        }

        // Stored ages outside the bar's tick range are clamped to its ends before the pins are
        // placed, since the pins can only sit on ticks.
        float firstAge = checkBoundaries(rangebar, ageDown, false);
        float lastAge = checkBoundaries(rangebar, ageTop, true);
        rangebar.setRangePinsByValue(firstAge, lastAge);

        // Distance defaults are 0 and 10000. A top of 10000 lies past any bar end below it, so
        // checkBoundaries moves that pin to the end. The label set here has no " km" until the
        // bar's listener rewrites it.
        if (settings != null && settings.getDistanceDown() != null) {
            distanceDown = settings.getDistanceDown();
            distanceDownTV.setText(distanceDown.toString());
        } else {
            distanceDown = 0L;
            distanceDownTV.setText(distanceDown.toString());
        }
        if (settings != null && settings.getDistanceTop() != null) {
            distanceTop = settings.getDistanceTop();
            distanceTopTV.setText(distanceTop.toString());
        } else {
            distanceTop = 10000L;
            distanceTopTV.setText(distanceTop.toString());
        }
        float firstAge2 = checkBoundaries(rangebar2, distanceDown, false);
        float lastAge2 = checkBoundaries(rangebar2, distanceTop, true);
        rangebar2.setRangePinsByValue(firstAge2, lastAge2);

        // A MapView needs its lifecycle calls forwarded: onCreate here, then onResume, onPause and
        // onDestroy in the matching fragment callbacks.
        mMapView = rootView.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume(); // needed to get the map to display immediately
        mMapView.clearFocus();



        // An initialisation failure is only printed; map setup continues anyway.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;

                // The my-location layer is enabled only when both fine and coarse permissions are
                // granted. Otherwise both are requested with code 1, which matches no case in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                    // Hide the map's built-in location button; imgMyLocation triggers it instead
                    final View locationButton = ((View) mMapView.findViewById(Integer.parseInt("1")).
                            getParent()).findViewById(Integer.parseInt("2"));
                    // The button is found by the ids parsed from "1" and "2" under the map's view
                    // tree and is hidden. imgMyLocation clicks it instead and then also opens
                    // ProfileActivity2. imgMyLocation gets no listener when permission is missing.
                    locationButton.setBackgroundResource(R.drawable.fb_btn);
                    locationButton.setVisibility(View.GONE);
                    imgMyLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMapView != null && locationButton != null) {
                                locationButton.callOnClick();
                            }
                            Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }

                // The camera target comes from the stored latitude and longitude and is animated
                // to zoom 3.
                LatLng location = null;
                location = new LatLng(new Me(getActivity()).loadLatitude(), new Me(getActivity()).loadLongtitude());
                googleMap.getUiSettings().setZoomControlsEnabled(true);

                    CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(3).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));



                googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {

                        // Camera moves started by API animation, such as the one above, are
                        // skipped; only gesture moves read the new target.
                        if (reason != GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
                            double latitude = googleMap.getCameraPosition().target.latitude;
                            double longitude = googleMap.getCameraPosition().target.longitude;
                        }
                    }
                });

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // The marker title goes into the search field, the camera centres on the
                        // marker, and the event URL is saved; when the marker has no EventInfo, an
                        // empty string is saved.
                        EventInfo info = eventMarkerMap.get(marker);

                        autocomplete.setText(marker.getTitle());
                        autocomplete.clearFocus();

                        String eventUrl = "";
                        if (info != null)
                            eventUrl = info.url;
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                        new Me(getActivity()).saveUrl(eventUrl);


                    }
                });

            }
        });

        rootView.clearFocus();
        rootView.clearAnimation();


        Button editBtn = rootView.findViewById(R.id.editBtn);
        // This starts the editor without a request code, so when it closes onActivityResult does
        // not reload the profile.
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Me me = new Me(getActivity());
                People people = me.loadMe();
                String provider = people.get_id();
                Intent intent;
                    intent = new Intent(getActivity(), ProfileActivity2.class);
                startActivity(intent);

            }
        });


        Button about_app_btn = rootView.findViewById(R.id.about_app_btn);
        about_app_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The share sheet gets a fixed plain message with two store links. The intent is
                // started only if some activity can resolve it, which avoids an
                // ActivityNotFoundException.
                Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                        .setType("text/html")
                        .setText("Youwibe is available on Google Play and App Store " +
                                "              https://play.google.com/store/apps/details?id=com.bravevik.free.travel.chat.singles " +
                                "              https://itunes.apple.com/us/app/youwibe/id1435340775?ls=1&mt=8")
                        .getIntent();
                // Verify that the intent will resolve to an activity
                if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(shareIntent);
                }

            }
        });

        final TextView about = rootView.findViewById(R.id.about);
        final TextView work = rootView.findViewById(R.id.work);
        final TextView education = rootView.findViewById(R.id.education);

        // The text fields are filled straight from the People loaded at the top of onCreateView.
        about.setText(people.getAbout());
        work.setText(people.getWork());
        education.setText(people.getEducation());

        // user_birthday holds seconds since the epoch as a decimal string; a non-numeric value
        // throws NumberFormatException here. Multiplying by 1000 gives milliseconds, for example
        // 86400 becomes 86400000.
        Long birthdayTime = Long.parseLong(people.getUser_birthday());

        Date date = new Date(birthdayTime * 1000L); // *1000 is to convert seconds to milliseconds
        // Year, month and day are formatted in the device's default time zone and rebuilt as a
        // Joda LocalDate. yearsBetween counts only completed years up to today.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String year = sdf.format(date);
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
        String month = sdf2.format(date);
        SimpleDateFormat sdf3 = new SimpleDateFormat("dd");
        String day = sdf3.format(date);
        LocalDate birthdate = new LocalDate(Integer.parseInt(year), (Integer.parseInt(month)), (Integer.parseInt(day)));
        LocalDate now2 = new LocalDate();
        Years age = Years.yearsBetween(birthdate, now2);


        final TextView name = rootView.findViewById(R.id.name);
        // This view shows only the first name; setUserVisibleHint later adds ", " and the age.
        name.setText(people.getFirst_name());

        // isCalled is set last, so a visibility change during creation can't reach views that
        // aren't ready.
        isCalled = true;
        return rootView;

    }

    public void onStart() {
        super.onStart();
        // A new client is built on every start, and the field is replaced. The connection result
        // arrives in onConnected or onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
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

    /**
     * Updates are requested every 1000 ms with balanced power accuracy. Without fine permission,
     * the permission is requested only when no rationale is due, and no updates start until a
     * later connection.
     */
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Connection established. Fetching location ..");
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000); //Request location update in every 1 sec
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION);
            }
        } else {
            // With permission, two listeners are registered on the same request: the fragment
            // itself and the anonymous one below. The fetched last location is not used further.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new com.google.android.gms.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    // On a 0,0 fix this listener writes 50 and 14 and then 50 and 14.4, so 14.4 is
                    // the longitude that remains. Any other fix is not stored here.
                    if (latitude == 0 && longitude == 0) {
                        me.saveLatitude(50f);
                        me.saveLongtitude(14f);
                    }

                    if (latitude == 0 && longitude == 0) {
                        me.saveLatitude(50f);
                        me.saveLongtitude(14.4f);
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 199 reaches the case; its first grant result is read, and nothing else follows
        // from it.
        switch (requestCode) {
            case MY_PERMISSIONS_ACCESS_FINE_LOCATION:
                if (grantResults.length > 0) {
                    int permission = grantResults[0];
                }
                break;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "GoogleApiClient connection has been suspend");
        googleApiClient.connect();
    }

    /**
     * A failed connection is only logged, so no location updates arrive until the next onStart.
     */
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient connection has failed");
    }


    /**
     * Null fields fall back to defaults: flags false, ages 18 to 80, distance 0 to 500, language
     * "--". Example: with only men set to true, the settings saved are men on, ages 18 to 80 and
     * distance 0 to 500.
     */
    public void saveSettings() {
        Settings settings = new Settings(men != null ? men : false, women != null ? women : false, sex != null ? sex : false, love != null ? love : false,
                friendship != null ? friendship : false,
                ageDown != null ? ageDown : 18, ageTop != null ? ageTop : 80, distanceDown != null ? distanceDown : 0, distanceTop != null ? distanceTop : 500, language != null ? language : "--");
        new Me(getActivity()).saveSettings(settings);

    }


    /**
     * The value is returned unchanged when it lies within the tick range, ends included. Otherwise
     * the end is returned for an upper bound and the start for a lower one. Example with ticks 18
     * to 80: 90 with up gives 80, 10 without up gives 18, and 90 without up gives 18. Long
     * arguments widen to float.
     */
    private float checkBoundaries(RangeBar rangeBar, float value, boolean up) {
        float RangeBarEnd = rangeBar.getTickEnd();
        float RangeBarStart = rangeBar.getTickStart();
        Log.d("ok", RangeBarStart + " " + RangeBarEnd);
        if (Float.compare(value, RangeBarStart) >= 0 && Float.compare(value, RangeBarEnd) <= 0) {
            return value;
        } else {
            return up ? RangeBarEnd : RangeBarStart;
        }
    }

    /**
     * The toast is posted to the UI thread so it can be called from any thread; an exception, such
     * as from a detached fragment, is only printed.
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
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The chosen label is mapped back to a code: "English" to "en", "Portuguese" to "po",
        // anything else to "--". Every selection is saved, including one caused by setSelection.
        String item = parent.getItemAtPosition(position).toString();
        language = "--";
        switch (item) {
            case "English":
                language = "en";
                break;
            case "Portuguese":
                language = "po";
                break;
            default:
                break;
        }
        saveSettings();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        if (latitude == 0 && longitude == 0) {
            me.saveLatitude(50f);
            me.saveLongtitude(14.4f);
        }

    }

    /**
     * This holds the URL that the info-window click saves for a marker.
     */
    class EventInfo {

        String url;

        EventInfo(String url) {
            this.url = url;
        }
    }

    /**
     * This builds and connects a client the same way onStart does and replaces the field.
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
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapView.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor is closed now, so the topics follow the gender as it was saved there.
        if (requestCode == 10001) {
            people = me.loadMe();
            ProfileFragment.followGenderTopic(people);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser && isCalled) {
            Me me = new Me(getActivity());
            people = me.loadMe();

            ImageView iv_photo = rootView.findViewById(R.id.iv_photo);
            TextView name = rootView.findViewById(R.id.name);
            ImageView pen = rootView.findViewById(R.id.pen);

            iv_photo.setClickable(true);
            name.setClickable(true);
            pen.setClickable(true);

            iv_photo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                    startActivityForResult(intent, 10001);
                }
            });

            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                    startActivityForResult(intent, 10001);
                }
            });

            pen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                    startActivityForResult(intent, 10001);
                }
            });

            final String users_photo = people.getPicture();
            people.getPicture1();
            people.getPicture2();
            people.getPicture3();
            people.getPicture4();


            Boolean gender = people.getGender();

            // The photo logic is the same as in onCreateView, except that a null gender falls
            // through to the female placeholder.
            if (!users_photo.equals("")) {
                Picasso.with(getActivity())

                        .load(users_photo)
                        .transform(new CircleTransformBorder())
                        .into(iv_photo);
            } else {
                // With no gender stored, the female placeholder is shown.
                if (Boolean.TRUE.equals(gender)) {
                    Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_male);
                    RoundedBitmapDrawable roundImage = RoundedBitmapDrawableFactory.create(getResources(), myBitmap);
                    roundImage.setCircular(true);
                    iv_photo.setImageDrawable(roundImage);
                } else {
                    Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_female);
                    RoundedBitmapDrawable roundImage = RoundedBitmapDrawableFactory.create(getResources(), myBitmap);
                    roundImage.setCircular(true);
                    iv_photo.setImageDrawable(roundImage);
                }
            }
            people = me.loadMe();

            final TextView name2 = rootView.findViewById(R.id.name);
            final TextView about = rootView.findViewById(R.id.about);
            final TextView work = rootView.findViewById(R.id.work);
            final TextView education = rootView.findViewById(R.id.education);

            about.setText(people.getAbout());
            work.setText(people.getWork());
            education.setText(people.getEducation());

            // The age is computed the same way as in onCreateView and is shown here. Example: 30
            // completed years makes the name read as the first name followed by ", 30".
            Long birthdayTime = Long.parseLong(people.getUser_birthday());

            Date date = new Date(birthdayTime * 1000L); // *1000 is to convert seconds to milliseconds
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            String year = sdf.format(date);
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
            String month = sdf2.format(date);
            SimpleDateFormat sdf3 = new SimpleDateFormat("dd");
            String day = sdf3.format(date);
            LocalDate birthdate = new LocalDate(Integer.parseInt(year), (Integer.parseInt(month)), (Integer.parseInt(day)));
            LocalDate now2 = new LocalDate();
            Years age = Years.yearsBetween(birthdate, now2);


            name2.setText(people.getFirst_name() + ", " + age.getYears());


        }

    }


}
