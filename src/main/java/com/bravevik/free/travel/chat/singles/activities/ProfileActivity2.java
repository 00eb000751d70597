/*
 * Lets the signed-in user edit their own profile: the People record loaded from Me fills a
 * five-slot photo slider, the about, work, school and hobbies fields, and a heading with first
 * name and age. Tapping a slot opens an add-or-delete dialog. Adding goes through a system image
 * picker, then onActivityResult compresses the pick into that slot's imageFile field and
 * reloadSlider redraws; deleting sends DeletePhotoRequest and redraws through reloadDelSlider. One
 * slot number, 0 to 4, links each slide's "extra" bundle string, the picker request code and the
 * imageFile field. Save sends the text fields and every pending file in one EditRequest2.
 */
package com.bravevik.free.travel.chat.singles.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.requests.DeletePhotoRequest;
import com.bravevik.free.travel.chat.singles.requests.EditRequest2;
import com.bravevik.free.travel.chat.singles.utils.Me;
import com.bravevik.free.travel.chat.singles.utils.RealPathUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * Acts as the click listener of the slides it builds, so a tap on a photo reaches onSliderClick,
 * which reads the slot number from that slide's bundle.
 */
public class ProfileActivity2 extends AppCompatActivity implements BaseSliderView.OnSliderClickListener {
    /**
     * The bound views stay null until ButterKnife.bind runs in onCreate, so nothing may use them
     * before that call.
     */
    @BindView(R.id.et_about)
    EditText about;
    @BindView(R.id.et_school)
    EditText school;
    @BindView(R.id.birthday)
    TextView birthday;
    @BindView(R.id.et_work)
    EditText work;
    /**
     * Loaded once in onCreate and then read by both slider rebuilds and the save handler. No
     * picture setter is called in this class, so its picture URLs keep the values that were loaded
     * when the screen opened.
     */
    private People people;
    private SliderLayout mDemoSlider;
    /**
     * Compressed image picked for slot 0 and not yet saved. Null means the slot shows the stored
     * URL or a placeholder. It is set by the compression callback, cleared by the delete action,
     * and passed to EditRequest2 as it stands, null included.
     */
    private File imageFile;
    /**
     * Plays the same role for slot 1, and imageFile2, imageFile3 and imageFile4 do the same for
     * slots 2, 3 and 4.
     */
    private File imageFile1;
    private File imageFile2;
    private File imageFile3;
    private File imageFile4;
    @BindView(R.id.et_hobbies)
    EditText hobbies;
    /**
     * Clickable line that opens ProfileActivityDetail; it is looked up by id in onCreate rather
     * than bound.
     */
    private TextView basic_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Joda-Time's Android time zone data has to be set up before LocalDate and Years are used
        // for the age below.
        JodaTimeAndroid.init(this);
        setContentView(R.layout.activity_profile2);
        // Binding has to follow setContentView, because ButterKnife finds the annotated views in
        // the inflated layout.
        ButterKnife.bind(this);
        Me me = new Me(getApplicationContext());
        // Every later step reads this record. An empty picture string marks a slot that has no
        // stored photo.
        people = me.loadMe();
        String picture = people.getPicture();
        String picture1 = people.getPicture1();
        String picture2 = people.getPicture2();
        String picture3 = people.getPicture3();
        String picture4 = people.getPicture4();
        // Kept boxed so it can be null. For a slot without a photo, true picks the male
        // placeholder and false the female one; null skips both, so that slide is added with
        // neither an image nor a click listener.
        Boolean gender = people.getGender();

        mDemoSlider = findViewById(R.id.slider);
        // Slot 0. All five blocks follow the same rule: a stored URL is shown cropped to fill the
        // frame, and an empty one falls back to a gender placeholder fitted whole.
        DefaultSliderView defaultSliderView0 = new DefaultSliderView(this);


        if (!picture.equals("")) {
            defaultSliderView0
                    .image(picture)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        } else if (gender != null) {


            if (gender) {
                defaultSliderView0
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            } else {
                defaultSliderView0
                        .image(R.drawable.placeholder_female)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            }
        }

        //add your extra information
        defaultSliderView0.bundle(new Bundle());
        // The "extra" value is what onSliderClick switches on. It must match the slide's position,
        // the picker request code and the imageFile field for that slot.
        defaultSliderView0.getBundle()
                .putString("extra", "0");
        // Slides are added in slot order 0 to 4, so the swipe position equals the slot number.
        mDemoSlider.addSlider(defaultSliderView0);
// add bottom pager indicators in layout
        mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));

        // Slot 1 follows the same rules, using picture1.
        DefaultSliderView defaultSliderView1 = new DefaultSliderView(this);


        if (!picture1.equals("")) {
            defaultSliderView1
                    .image(picture1)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        } else if (gender != null) {


            if (gender) {
                defaultSliderView1
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            } else {
                defaultSliderView1

                        .image(R.drawable.placeholder_female)


                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            }
        }

        //add your extra information
        defaultSliderView1.bundle(new Bundle());
        defaultSliderView1.getBundle()
                .putString("extra", "1");
        mDemoSlider.addSlider(defaultSliderView1);
// add bottom pager indicators in layout
        mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));


        // Slot 2 follows the same rules, using picture2.
        DefaultSliderView defaultSliderView2 = new DefaultSliderView(this);


        if (!picture2.equals("")) {
            defaultSliderView2
                    .image(picture2)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        } else if (gender != null) {

            if (gender) {


                defaultSliderView2
                        .image(R.drawable.placeholder_male)

                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            } else {

                defaultSliderView2

                        .image(R.drawable.placeholder_female)


                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);

            }
        }

        //add your extra information
        defaultSliderView2.bundle(new Bundle());
        defaultSliderView2.getBundle()
                .putString("extra", "2");
        mDemoSlider.addSlider(defaultSliderView2);
// add bottom pager indicators in layout
        mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));


        // Slot 3 follows the same rules, using picture3.
        DefaultSliderView defaultSliderView3 = new DefaultSliderView(this);


        if (!picture3.equals("")) {
            defaultSliderView3
                    .image(picture3)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        } else if (gender != null) {


            if (gender) {
                defaultSliderView3
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            } else {
                defaultSliderView3
                        .image(R.drawable.placeholder_female)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            }
        }

        //add your extra information
        defaultSliderView3.bundle(new Bundle());
        defaultSliderView3.getBundle()
                .putString("extra", "3");
        mDemoSlider.addSlider(defaultSliderView3);
// add bottom pager indicators in layout
        mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));

        // Slot 4 follows the same rules, using picture4.
        DefaultSliderView defaultSliderView4 = new DefaultSliderView(this);


        if (!picture4.equals("")) {
            defaultSliderView4
                    .image(picture4)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        } else if (gender != null) {


            if (gender) {
                defaultSliderView4
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            } else {
                defaultSliderView4
                        .image(R.drawable.placeholder_female)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            }
        }

        //add your extra information
        defaultSliderView4.bundle(new Bundle());
        defaultSliderView4.getBundle()
                .putString("extra", "4");
        mDemoSlider.addSlider(defaultSliderView4);

        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
// add bottom pager indicators in layout
        mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        // With auto-cycling stopped, the visible slot changes only when the user swipes.
        mDemoSlider.stopAutoCycle();



        // The birthday string is read as epoch seconds. A value that is not a number throws
        // NumberFormatException here, and onCreate does not complete.
        Long timestamp = Long.parseLong(people.getUser_birthday());
        // Multiplying by 1000 gives the milliseconds that Date expects; for example, 1000 seconds
        // becomes 1000000 ms.
        Date d = new Date(timestamp * 1000L);
        // Year, month and day are taken by formatting in the device's default time zone, so the
        // day used for the age can differ by one from the day in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String year = sdf.format(d);
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
        String month = sdf2.format(d);
        SimpleDateFormat sdf3 = new SimpleDateFormat("dd");
        String day = sdf3.format(d);
        // Counts whole years from the birth date to today, adding a year only once the birthday
        // has passed. Someone whose birthday falls tomorrow still shows the lower age.
        Years years = Years.yearsBetween(new LocalDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)), new LocalDate());
        // The heading is the first name, a comma and the age, for example a name followed by ",
        // 29".
        birthday.setText(people.getFirst_name() + ", " + years.getYears());
        about.setText(people.getAbout());
        work.setText(people.getWork());
        school.setText(people.getEducation());
        hobbies.setText(people.getHobbies());

        // The save handler builds a single EditRequest2 from the current field contents, then
        // closes the screen after a delay.
        Button b = findViewById(R.id.saveBtn);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These local views shadow the bound fields of the same names. They resolve to the
                // same layout views by id, so the text read here is what the user edited.
                TextView about = findViewById(R.id.et_about);
                TextView work = findViewById(R.id.et_work);
                TextView school = findViewById(R.id.et_school);
                TextView hobbies = findViewById(R.id.et_hobbies);
                SwitchCompat genderSwitch = findViewById(R.id.gender);
                String about1 = about.getText().toString();
                // The name is sent exactly as loaded from people; no field on this screen supplies
                // it.
                String name = people.getFirst_name();
                String work1 = work.getText().toString();
                String school1 = school.getText().toString();
                String hobbies1 = hobbies.getText().toString();
                String id = people.get_id();

                if (people.getAbout() != about.getText().toString()) {
                    people.setAbout(about.getText().toString());
                }
                if (people.getEducation() != school.getText().toString()) {
                    people.setEducation(school.getText().toString());
                }
                if (people.getWork() != work.getText().toString()) {
                    people.setWork(work.getText().toString());
                }
                if (people.getHobbies() != hobbies.getText().toString()) {
                    people.setHobbies(hobbies.getText().toString());
                }
                if (people.getFirst_name() != people.getFirst_name()) {
                    people.setFirst_name(people.getFirst_name());
                }


                // Sends the four texts, the name, the id and all five pending files. Slots the
                // user did not change are passed as null. No result from the request is examined
                // in this class.
                new EditRequest2(ProfileActivity2.this,school1,work1,hobbies1,name, about1, id, imageFile, imageFile1, imageFile2, imageFile3, imageFile4).makeRequest();
                // The result is set before the delay, so the caller receives RESULT_OK when finish
                // runs.
                setResult(RESULT_OK);
                // A Handler created here posts to the main thread's looper, so the screen stays
                // open for 2000 ms after the request starts and then closes. A second tap within
                // that time sends another request.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 2000L);

            }
        });
        // Keeps the soft keyboard hidden when the screen opens, even though the text fields can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        basic_detail = findViewById(R.id.basic_detail);

        basic_detail.setText(R.string.basic_detail);






        // Opens the detail screen with a plain intent that carries no extras.
        basic_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProfileActivity2.this, ProfileActivityDetail.class);
                ProfileActivity2.this.startActivity(i);
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }



    /**
     * On Android 6.0 and later, asks for external storage write permission if it is not yet
     * granted, using request code 7; earlier versions grant it at install. The request returns at
     * once, so the caller carries on before the user answers.
     */
    public void takeCareOfPermissions() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("permission", "Permission is granted");

            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
            }
        }

    }


    /**
     * Handles image picker results and ignores any pick that did not end with RESULT_OK. The
     * request code is the slot number 0 to 4 set by onSliderClick, and the branches differ only in
     * which imageFile field their callback fills. The checks are separate ifs, but a given code
     * matches only one of them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (resultCode == RESULT_OK) {

            if (requestCode == 0) {
                // RealPathUtil turns the picked content URI into a file path. Any exception from
                // that or from starting compression is caught and printed, and the slot stays as
                // it was.
                Uri imgData = data.getData();
                try {

                    // The image is compressed with a maximum width and height of 1024 and a size
                    // setting of 250 under Luban's custom gear. The result arrives through the
                    // listener, not as a return value.
                    Luban.compress(this, new File(RealPathUtil.getRealPath(this, imgData)))
                            .setMaxSize(250)
                            .setMaxHeight(1024)
                            .setMaxWidth(1024)
                            .putGear(Luban.CUSTOM_GEAR)
                            .launch(new OnCompressListener() {


                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {


                                    // Only the field changes here; people keeps its stored URL,
                                    // and the redraw shows this local file in its place.
                                    imageFile = file;
                                    // reloadSlider rebuilds every slide, so pending files in other
                                    // slots stay visible as well.
                                    reloadSlider();





                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    // If compression fails, the slot keeps its previous content
                                    // and a long toast shows the error text. makeToast posts that
                                    // toast to the UI thread.
                                    makeToast(getResources().getString(R.string.error));
                                }
                            });


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            // Slot 1 works the same way and fills imageFile1.
            if (requestCode == 1) {
                Uri imgData = data.getData();
                try {

                    Luban.compress(this, new File(RealPathUtil.getRealPath(this, imgData)))
                            .setMaxSize(250)
                            .setMaxHeight(1024)
                            .setMaxWidth(1024)
                            .putGear(Luban.CUSTOM_GEAR)
                            .launch(new OnCompressListener() {


                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {


                                    // Replaces any earlier pending pick for slot 1; only the
                                    // latest compressed file is kept.
                                    imageFile1 = file;

                                    reloadSlider();




                                }

                                @Override
                                public void onError(Throwable e) {

                                    e.printStackTrace();
                                    makeToast(getResources().getString(R.string.error));
                                }
                            });


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // Slot 2 works the same way and fills imageFile2.
            if (requestCode == 2) {
                Uri imgData = data.getData();
                try {

                    Luban.compress(this, new File(RealPathUtil.getRealPath(this, imgData)))
                            .setMaxSize(250)
                            .setMaxHeight(1024)
                            .setMaxWidth(1024)
                            .putGear(Luban.CUSTOM_GEAR)
                            .launch(new OnCompressListener() {


                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {


                                    imageFile2 = file;

                                    reloadSlider();




                                }

                                @Override
                                public void onError(Throwable e) {

                                    e.printStackTrace();
                                    makeToast(getResources().getString(R.string.error));
                                }
                            });


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // Slot 3 works the same way and fills imageFile3.
            if (requestCode == 3) {
                Uri imgData = data.getData();
                try {

                    Luban.compress(this, new File(RealPathUtil.getRealPath(this, imgData)))
                            .setMaxSize(250)
                            .setMaxHeight(1024)
                            .setMaxWidth(1024)
                            .putGear(Luban.CUSTOM_GEAR)
                            .launch(new OnCompressListener() {


                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {


                                    imageFile3 = file;

                                    reloadSlider();


                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    makeToast(getResources().getString(R.string.error));
                                }
                            });


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } if (requestCode == 4) {
                // Slot 4 works the same way and fills imageFile4.
                Uri imgData = data.getData();
                try {

                    Luban.compress(this, new File(RealPathUtil.getRealPath(this, imgData)))
                            .setMaxSize(250)
                            .setMaxHeight(1024)
                            .setMaxWidth(1024)
                            .putGear(Luban.CUSTOM_GEAR)
                            .launch(new OnCompressListener() {


                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {


                                    imageFile4 = file;

                                    reloadSlider();


                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    makeToast(getResources().getString(R.string.error));
                                }
                            });


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        }


    }

    /**
     * Resolves a URI to a file system path, or returns null when none is found. Only the content
     * and file schemes can produce a path; any other scheme falls through to null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getFilePath(Context context, Uri uri) throws URISyntaxException {
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs (KitKat and later) are resolved per provider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "primary:DCIM/a.jpg" splits at the colon, and only "DCIM/a.jpg" is
                // appended to the primary external storage directory; the volume part is not
                // checked. An id without a colon throws ArrayIndexOutOfBoundsException.
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A downloads id is parsed as a long; for example, "15" becomes the public
                // downloads URI with /15 appended, which is then queried below. An id that is not
                // a number throws NumberFormatException.
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // For an id such as "image:42", the prefix picks the media collection and "42"
                // becomes the _id filter. An unknown prefix leaves the document URI itself to be
                // queried with that filter.
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        // Asks only for the data column and returns it from the first row, for example the row
        // with _id 42 in the images collection. Any exception, including one from a null cursor,
        // is caught and printed, and the method returns null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI already carries its path.
            return uri.getPath();
        }
        return null;
    }

    /**
     * True only when the authority is exactly the external storage documents provider; a null
     * authority gives false.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }


    /**
     * True only when the authority is exactly the downloads documents provider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }


    /**
     * True only when the authority is exactly the media documents provider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    /**
     * Posts the toast to the UI thread, so it can be called from the compression callbacks
     * whatever thread they run on.
     */
    private void makeToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ProfileActivity2.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Runs when the user taps any slide this class built. It requests storage permission, then
     * opens a dialog to add or delete the photo in the tapped slot, whose number comes from the
     * slide's "extra" string.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

        // The permission prompt is not awaited, so the dialog below opens at the same time.
        takeCareOfPermissions();


        String extra = (String) slider.getBundle()
                .get("extra");

        int sdk = Build.VERSION.SDK_INT;
        AlertDialog.Builder builder;
        // Lollipop and later use the custom dialog theme; older versions get the default one.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        // Picker intent for any image type. It is declared final so the dialog listeners can
        // capture it, and it is wrapped in a chooser when launched.
        final Intent intent = new Intent();
        final Me me = new Me(ProfileActivity2.this);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // A slide with no "extra" value gets no dialog. Every slide built in this class sets one.
        if (extra == null) {
            return;
        }

        // The cases differ only in their slot number, which serves as the request code, the delete
        // index and the imageFile field that gets cleared.
        switch (extra) {
            case "0": {
                builder.setTitle(getResources().getString(R.string.delete_or_add))
                        .setPositiveButton(getResources().getString(R.string.add_photo), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The chooser result comes back to onActivityResult with request
                                // code 0, which is slot 0.
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);
                            }
                        }).setNegativeButton(getResources().getString(R.string.delete_photo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Boxed because reloadDelSlider takes an Integer; there it is compared
                        // with int literals, which unboxes it.
                        final Integer num = 0;
                        // Sends the slot number and the user id stored by Me. The slider is
                        // redrawn straight after, without waiting for the server.
                        new DeletePhotoRequest(
                                ProfileActivity2.this,
                                num,
                                me.loadId()
                        ).makeRequest();

                        // Drops any unsaved pick for this slot, so a later save does not upload it
                        // and the redraw shows the slot as empty.
                        imageFile=null;
                        // Redraws with this slot forced to its placeholder, while the other four
                        // keep their URLs or pending files.
                        reloadDelSlider(num);

                    }
                });
                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            }
            break;
            case "1": {
                builder.setTitle(getResources().getString(R.string.delete_or_add))
                        .setPositiveButton(getResources().getString(R.string.add_photo), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Request code 1 routes the picked image into imageFile1.
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                            }
                        }).setNegativeButton(getResources().getString(R.string.delete_photo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final Integer num = 1;
                        new DeletePhotoRequest(
                                ProfileActivity2.this,
                                num,
                                me.loadId()
                        ).makeRequest();

                        // Slot 1's unsaved pick is cleared for the same reasons as slot 0's.
                        imageFile1=null;
                        reloadDelSlider(num);
                    }
                });
                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            }
            break;
            case "2": {
                builder.setTitle(getResources().getString(R.string.delete_or_add))
                        .setPositiveButton(getResources().getString(R.string.add_photo), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Request code 2 routes the picked image into imageFile2.
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
                            }
                        }).setNegativeButton(getResources().getString(R.string.delete_photo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final Integer num = 2;
                        new DeletePhotoRequest(
                                ProfileActivity2.this,
                                num,
                                me.loadId()
                        ).makeRequest();

                        // Slot 2's unsaved pick is cleared for the same reasons as slot 0's.
                        imageFile2=null;
                        reloadDelSlider(num);

                    }
                });
                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            }
            break;
            case "3": {
                builder.setTitle(getResources().getString(R.string.delete_or_add))
                        .setPositiveButton(getResources().getString(R.string.add_photo), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Request code 3 routes the picked image into imageFile3.
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3);
                            }
                        }).setNegativeButton(getResources().getString(R.string.delete_photo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final Integer num = 3;
                        new DeletePhotoRequest(
                                ProfileActivity2.this,
                                num,
                                me.loadId()
                        ).makeRequest();

                        // Slot 3's unsaved pick is cleared for the same reasons as slot 0's.
                        imageFile3=null;
                        reloadDelSlider(num);
                    }
                });
                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            }
            break;
            case "4": {
                builder.setTitle(getResources().getString(R.string.delete_or_add))
                        .setPositiveButton(getResources().getString(R.string.add_photo), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Request code 4 routes the picked image into imageFile4.
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 4);
                            }
                        }).setNegativeButton(getResources().getString(R.string.delete_photo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final Integer num = 4;
                        new DeletePhotoRequest(
                                ProfileActivity2.this,
                                num,
                                me.loadId()
                        ).makeRequest();

                        // Slot 4's unsaved pick is cleared for the same reasons as slot 0's.
                        imageFile4=null;

                        reloadDelSlider(num);

                    }
                });
                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            }

            break;


        }


    }

    /**
     * Rebuilds all five slides from scratch. Each slot shows its pending imageFile if set,
     * otherwise the stored URL, otherwise a gender placeholder.
     */
    private void reloadSlider() {

        // The old slides must be removed first; otherwise new ones would be added after them and
        // the positions would no longer match the slot numbers.
        mDemoSlider.removeAllSliders();
        String picture = people.getPicture();
        String picture1 = people.getPicture1();
        String picture2 = people.getPicture2();
        String picture3 = people.getPicture3();
        String picture4 = people.getPicture4();
        // Null gender counts as false here, so an empty slot shows the female placeholder and
        // stays clickable, whereas onCreate gives that slide no image.
        Boolean gender = Boolean.TRUE.equals(people.getGender());

        DefaultSliderView defaultSliderView0 = new DefaultSliderView(this);
        // A pending local file always takes precedence over the stored URL for the same slot.
        if (imageFile == null) {


            if (!picture.equals("")) {
                defaultSliderView0
                        .image(picture)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
            } else if (gender) {


                defaultSliderView0
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            } else {
                defaultSliderView0

                        .image(R.drawable.placeholder_female)


                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            }
        } else {

            defaultSliderView0
                    .image(imageFile)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        }
        //add your extra information
        defaultSliderView0.bundle(new Bundle());
        defaultSliderView0.getBundle()
                .putString("extra", "0");
        mDemoSlider.addSlider(defaultSliderView0);

        // Slot 1 uses picture1 and imageFile1 in the same order of precedence.
        DefaultSliderView defaultSliderView1 = new DefaultSliderView(this);
        if (imageFile1 == null) {


            if (!picture1.equals("")) {
                defaultSliderView1
                        .image(picture1)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
            } else if (gender) {


                // Slot 1's placeholders differ from the other slots: the male one keeps the
                // library's default scale type, the female one uses CenterInside, and the other
                // slots use Fit.
                defaultSliderView1
                        .image(R.drawable.placeholder_male)
                        .setOnSliderClickListener(this);
            } else {
                defaultSliderView1

                        .image(R.drawable.placeholder_female)


                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);
            }
        } else {

            defaultSliderView1
                    .image(imageFile1)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        }
        //add your extra information
        defaultSliderView1.bundle(new Bundle());
        defaultSliderView1.getBundle()
                .putString("extra", "1");
        mDemoSlider.addSlider(defaultSliderView1);
        // Slot 2 follows the same precedence; its placeholder choice is written as a nested if,
        // with the same outcome.
        DefaultSliderView defaultSliderView2 = new DefaultSliderView(this);
        if (imageFile2 == null) {


            if (!picture2.equals("")) {
                defaultSliderView2
                        .image(picture2)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
            } else {


                if (gender) {
                    defaultSliderView2
                            .image(R.drawable.placeholder_male)
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .setOnSliderClickListener(this);
                } else {
                    defaultSliderView2
                            .image(R.drawable.placeholder_female)
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .setOnSliderClickListener(this);
                }
            }
        } else {

            defaultSliderView2
                    .image(imageFile2)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        }
        //add your extra information
        defaultSliderView2.bundle(new Bundle());
        defaultSliderView2.getBundle()
                .putString("extra", "2");
        mDemoSlider.addSlider(defaultSliderView2);


        // Slot 3 follows the same precedence, using picture3 and imageFile3.
        DefaultSliderView defaultSliderView3 = new DefaultSliderView(this);
        if (imageFile3 == null) {


            if (!picture3.equals("")) {
                defaultSliderView3
                        .image(picture3)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
            } else if (gender) {
                defaultSliderView3
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            } else {
                defaultSliderView3
                        .image(R.drawable.placeholder_female)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            }
        } else {

            defaultSliderView3
                    .image(imageFile3)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        }
        //add your extra information
        defaultSliderView3.bundle(new Bundle());
        defaultSliderView3.getBundle()
                .putString("extra", "3");
        mDemoSlider.addSlider(defaultSliderView3);

        // Slot 4 follows the same precedence, using picture4 and imageFile4.
        DefaultSliderView defaultSliderView4 = new DefaultSliderView(this);
        if (imageFile4 == null) {


            if (!picture4.equals("")) {
                defaultSliderView4
                        .image(picture4)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
            } else if (gender) {
                defaultSliderView4
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            } else {
                defaultSliderView4
                        .image(R.drawable.placeholder_female)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            }
        } else {

            defaultSliderView4
                    .image(imageFile4)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        }
        //add your extra information
        defaultSliderView4.bundle(new Bundle());
        defaultSliderView4.getBundle()
                .putString("extra", "4");
        mDemoSlider.addSlider(defaultSliderView4);
        // Unlike onCreate, the rebuild does not attach custom_indicator again, and it sets the
        // description animation.
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Stops cycling again for the new set of slides.
        mDemoSlider.stopAutoCycle();

    }
    /**
     * Does the same rebuild as reloadSlider, except that the slot given by deletedIndex counts as
     * having no stored URL; for example, 2 blanks slot 2 and keeps the URLs of slots 0, 1, 3 and
     * 4. The blank lasts only for this call: people keeps its URL, so a later reloadSlider, for
     * instance after a new pick in another slot, reads it again.
     */
    private void reloadDelSlider(Integer deletedIndex) {
        mDemoSlider.removeAllSliders();
        String picture;
        String picture1;
        String picture2;
        String picture3;
        String picture4;
        // Comparing the Integer with an int literal unboxes it, so a null index would throw
        // NullPointerException here; every caller in this class passes a literal slot number.
        if (deletedIndex==0){
            picture="";
        }else{
            picture = people.getPicture();
        }
        if (deletedIndex==1){
            picture1="";
        }else{
            picture1= people.getPicture1();
        }
        if (deletedIndex ==2){
            picture2="";
        }else{
            picture2 = people.getPicture2();
        }
        if (deletedIndex==3){
            picture3="";
        }else{
            picture3 = people.getPicture3();
        }
        if (deletedIndex==4){
            picture4="";
        }else{
            picture4 = people.getPicture4();
        }
        // Null gender counts as false, as in reloadSlider.
        Boolean gender = Boolean.TRUE.equals(people.getGender());

        DefaultSliderView defaultSliderView0 = new DefaultSliderView(this);
        // The caller has already cleared the deleted slot's imageFile, so that slot reaches the
        // blank URL check; pending files in other slots still show.
        if (imageFile == null) {


            if (!picture.equals("")) {
                defaultSliderView0
                        .image(picture)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
            } else if (gender) {


                defaultSliderView0
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            } else {
                defaultSliderView0

                        .image(R.drawable.placeholder_female)


                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            }
        } else {

            defaultSliderView0
                    .image(imageFile)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        }
        //add your extra information
        defaultSliderView0.bundle(new Bundle());
        defaultSliderView0.getBundle()
                .putString("extra", "0");
        mDemoSlider.addSlider(defaultSliderView0);

        DefaultSliderView defaultSliderView1 = new DefaultSliderView(this);
        // Slot 1 uses the same fallbacks and scale types as in reloadSlider.
        if (imageFile1 == null) {


            if (!picture1.equals("")) {
                defaultSliderView1
                        .image(picture1)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
            } else if (gender) {


                defaultSliderView1
                        .image(R.drawable.placeholder_male)
                        .setOnSliderClickListener(this);
            } else {
                defaultSliderView1

                        .image(R.drawable.placeholder_female)


                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);
            }
        } else {

            defaultSliderView1
                    .image(imageFile1)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        }
        //add your extra information
        defaultSliderView1.bundle(new Bundle());
        defaultSliderView1.getBundle()
                .putString("extra", "1");
        mDemoSlider.addSlider(defaultSliderView1);
        DefaultSliderView defaultSliderView2 = new DefaultSliderView(this);
        // Slot 2 uses the same fallbacks as in reloadSlider.
        if (imageFile2 == null) {


            if (!picture2.equals("")) {
                defaultSliderView2
                        .image(picture2)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
            } else {


                if (gender) {
                    defaultSliderView2
                            .image(R.drawable.placeholder_male)
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .setOnSliderClickListener(this);
                } else {
                    defaultSliderView2
                            .image(R.drawable.placeholder_female)
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .setOnSliderClickListener(this);
                }
            }
        } else {

            defaultSliderView2
                    .image(imageFile2)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        }
        //add your extra information
        defaultSliderView2.bundle(new Bundle());
        defaultSliderView2.getBundle()
                .putString("extra", "2");
        mDemoSlider.addSlider(defaultSliderView2);


        DefaultSliderView defaultSliderView3 = new DefaultSliderView(this);
        // Slot 3 uses the same fallbacks as in reloadSlider.
        if (imageFile3 == null) {


            if (!picture3.equals("")) {
                defaultSliderView3
                        .image(picture3)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
            } else if (gender) {
                defaultSliderView3
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            } else {
                defaultSliderView3
                        .image(R.drawable.placeholder_female)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            }
        } else {

            defaultSliderView3
                    .image(imageFile3)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        }
        //add your extra information
        defaultSliderView3.bundle(new Bundle());
        defaultSliderView3.getBundle()
                .putString("extra", "3");
        mDemoSlider.addSlider(defaultSliderView3);

        DefaultSliderView defaultSliderView4 = new DefaultSliderView(this);
        // Slot 4 uses the same fallbacks as in reloadSlider.
        if (imageFile4 == null) {


            if (!picture4.equals("")) {
                defaultSliderView4
                        .image(picture4)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
            } else if (gender) {
                defaultSliderView4
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            } else {
                defaultSliderView4
                        .image(R.drawable.placeholder_female)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
            }
        } else {

            defaultSliderView4
                    .image(imageFile4)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
        }
        //add your extra information
        defaultSliderView4.bundle(new Bundle());
        defaultSliderView4.getBundle()
                .putString("extra", "4");
        mDemoSlider.addSlider(defaultSliderView4);
        // Ends with the same indicator, animation and cycling settings as reloadSlider, so the two
        // redraws leave the slider configured the same way.
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.stopAutoCycle();

    }
}
