/*
 * Robolectric tests for the profile pages, the profile editor ProfileActivity2 with its details
 * screen ProfileActivityDetail, the filter page StateFragment and the edit requests, all run
 * against TestServer. Most tests sign in through LoginActivity and then build each next screen
 * from the intent that TestServer.waitForStart returns for it. Results are checked in two places:
 * the local store, which is the JSON under "MyObject" in the "profile" preferences, and the
 * server's "me" record. A photo pick is simulated by answering the chooser intent with a file URI
 * that points to a JPEG written with ImageIO.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.appyvet.materialrangebar.RangeBar;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.TestServer;
import com.bravevik.free.travel.chat.singles.activities.HomeActivity;
import com.bravevik.free.travel.chat.singles.activities.LoginActivity;
import com.bravevik.free.travel.chat.singles.activities.ProfileActivity2;
import com.bravevik.free.travel.chat.singles.activities.ProfileActivityDetail;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.requests.EditRequest2;
import com.bravevik.free.travel.chat.singles.requests.EditRequest3;
import com.bravevik.free.travel.chat.singles.utils.Me;
import com.daimajia.slider.library.SliderLayout;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Issue 9: the profile pages, the profile editor and the filter editor against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once, before any test signs in.
        TestServer.start();
    }


    /** Signs Alex in through the start screen and returns the intent of the home screen it opens. */
    private static Intent signIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        return TestServer.waitForStart(HomeActivity.class);
    }

    /**
     * Returns the view of the first fragment of the given type. If there is none, an
     * AssertionError naming the type fails the test.
     */
    private static <T extends Fragment> View pageOf(HomeActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void editedAboutHobbiesAndPhotoAreSavedAndShownAfterTheReload() throws Exception {
        // the profile page's topic buttons need FirebaseApp, which the system starts on a device
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            // FirebaseApp refuses a second initialization of its default app, so initialization is
            // done only when no app exists yet.
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn()).setup().get();
        // The pen starts ProfileActivity2. waitForStart supplies the intent, and the editor is
        // built from it.
        pageOf(home, ProfileFragment.class).findViewById(R.id.pen).performClick();
        ProfileActivity2 editor = Robolectric.buildActivity(ProfileActivity2.class, TestServer.waitForStart(ProfileActivity2.class))
                .setup().get();

        ((EditText) editor.findViewById(R.id.et_about)).setText("Slow trains and night markets");
        ((EditText) editor.findViewById(R.id.et_hobbies)).setText("Chess, sailing");

        // slot 0: add a photo (storage access granted), the picker answers with a small JPEG
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SliderLayout slots = editor.findViewById(R.id.slider);
        // The slot is selected without animation. Its slider view is then passed to onSliderClick,
        // the same way a tap would pass it.
        slots.setCurrentPosition(0, false);
        editor.onSliderClick(slots.getCurrentSlider());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Then dialog's click is only handled once the main looper runs.
        ShadowLooper.idleMainLooper(); // the dialog hands the click on through the looper
        ShadowActivity.IntentForResult picker;
        do {
            picker = shadowOf(editor).getNextStartedActivityForResult(); // past the editor's own start
        } while (!Intent.ACTION_CHOOSER.equals(picker.intent.getAction()));
        // Request code 0 is the one used for slot 0. The second test reads imageFile1 for slot 1.
        assertEquals(0, picker.requestCode);
        File jpeg = new File(editor.getCacheDir(), "picked.jpg");
        // A 64×48 image with one colored pixel, written as a JPEG into the editor's cache
        // directory.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xFF3366);
        ImageIO.write(image, "jpg", jpeg);
        // Sends the file URI to the editor's result handler, as if the picker had answered with
        // it.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // The editor is done with the pick once its private imageFile field is set.
        TestServer.waitFor(() -> ReflectionHelpers.getField(editor, "imageFile") != null);

        editor.findViewById(R.id.saveBtn).performClick();
        // Saving starts HomeActivity. The home screen is rebuilt from that intent to show the
        // reloaded profile.
        HomeActivity after = Robolectric.buildActivity(HomeActivity.class, TestServer.waitForStart(HomeActivity.class)).setup().get();

        assertEquals("Slow trains and night markets",
                ((TextView) pageOf(after, ProfileFragment.class).findViewById(R.id.about)).getText().toString());
        People me = new Me(after).loadMe();
        assertEquals("Chess, sailing", me.getHobbies());
        // The server's record is read with the stored token, and its fields are taken from the
        // "data" object.
        JSONObject kept = new JSONObject(TestServer.call("me?_id=" + me.get_id(), new Me(after).loadToken(), null))
                .getJSONObject("data");
        assertEquals("Chess, sailing", kept.getString("hobbies"));
        assertEquals(me.getPicture(), kept.getString("picture"));
        HttpURLConnection photo = (HttpURLConnection) new URL(me.getPicture()).openConnection();
        // The picture URL that is stored both locally and on the server must be served. Its first
        // two bytes, 0xFF 0xD8, are the JPEG start-of-image marker.
        assertEquals(200, photo.getResponseCode());
        try (InputStream in = photo.getInputStream()) {
            assertTrue(in.read() == 0xFF && in.read() == 0xD8); // a JPEG
        }

        // the editor opens with the saved hobbies, so saving again keeps them
        ProfileActivity2 again = Robolectric.buildActivity(ProfileActivity2.class).setup().get();
        assertEquals("Chess, sailing", ((EditText) again.findViewById(R.id.et_hobbies)).getText().toString());

        // basic details: name, birthday and gender, saved through EditRequest3, back to the editor
        again.findViewById(R.id.basic_detail).performClick();
        ProfileActivityDetail detail = Robolectric.buildActivity(ProfileActivityDetail.class,
                TestServer.waitForStart(ProfileActivityDetail.class)).setup().get();
        ((EditText) detail.findViewById(R.id.detail_name)).setText("Alexa");
        ((DatePicker) detail.findViewById(R.id.detail_birthday)).updateDate(1995, 2, 4);
        ((RadioButton) detail.findViewById(R.id.detail_female)).setChecked(true);
        detail.findViewById(R.id.detail_save).performClick();
        TestServer.waitForStart(ProfileActivity2.class);
        kept = new JSONObject(TestServer.call("me?_id=" + me.get_id(), new Me(after).loadToken(), null)).getJSONObject("data");
        assertEquals("Alexa", kept.getString("first_name"));
        assertEquals("female", kept.getString("gender"));
        assertEquals(794275200L, kept.getLong("birthday")); // 1995-03-04 UTC
        // Hobbies saved by the earlier editor save must survive the details save.
        assertEquals("Chess, sailing", kept.getString("hobbies"));
    }

    /**
     * Runs the deck's loader synchronously on the test thread, with the stored user id and null
     * for its other arguments, and collects the first names it returns.
     */
    private static List<String> deckNames(HomeActivity home) {
        List<String> names = new ArrayList<>();
        for (People people : new PeopleFragment2.AppListLoader(home, new Me(home).loadId(), null, null, null, null, null)
                .loadInBackground()) {
            names.add(people.getFirst_name());
        }
        return names;
    }

    @Test
    public void filterSavedInTheFilterEditorSteersTheDeck() throws Exception {
        Intent start = signIn();
        // Position "5" opens the page that holds the filter editor, StateFragment.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start.putExtra("position", "5")).setup().get();
        View filters = pageOf(home, StateFragment.class);
        Me me = new Me(home);
        // two travellers, both born 1990, where the deck looks (the filter editor asks for 0-350 km)
        for (String[] person : new String[][]{{"pt-bob", "Bob", "male"}, {"pt-eve", "Eve", "female"}}) {
            JSONObject other = TestServer.signIn(person[0], person[1], person[2]);
            // relate2 with each user's own token places that user at the local user's stored
            // position.
            TestServer.call("relate2?_id=" + other.getString("_id"), other.getString("token"),
                    new JSONObject().put("lat", me.loadLatitude()).put("long", me.loadLongtitude()));
        }
        assertEquals(2, deckNames(home).size());

        ((SwitchCompat) filters.findViewById(R.id.menOnly)).performClick();
        assertTrue(me.loadSettings().getMen());
        assertEquals(List.of("Bob"), deckNames(home));

        ((RangeBar) filters.findViewById(R.id.rangebar)).setRangePinsByValue(18, 30);
        assertEquals(30L, (long) me.loadSettings().getAgeTop());
        assertEquals(List.of(), deckNames(home));
    }

    /** Changes the stored profile as another save would; null drops the key (a profile stored without gender). */
    private static void changeStoredProfile(String key, Object value) throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("profile", Context.MODE_PRIVATE);
        // org.json removes a key when put gets a null value, which is how a profile without gender
        // is produced.
        JSONObject stored = new JSONObject(prefs.getString("MyObject", "")).put(key, value);
        // commit writes synchronously, so the next page or screen to read the profile sees the
        // change.
        prefs.edit().putString("MyObject", stored.toString()).commit();
    }

    private static void showPage(ViewPager pager, int... pages) {
        for (int page : pages) {
            // Switching pages without smooth scrolling and idling the looper after each one lets
            // each page's visibility callbacks run before the next switch.
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void profileWithoutGenderOrPhotoIsRefreshedAndItsPhotosEdited() throws Exception {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        Intent start = signIn();
        // The profile is left with no gender, an empty main picture, and a second picture stored
        // on the server.
        changeStoredProfile("gender", null);
        changeStoredProfile("picture", "");
        changeStoredProfile("picture1", TestServer.url + "uploads/kept.jpg");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start.putExtra("position", "4")).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);

        // both profile pages show the stored profile again when they come back into view
        changeStoredProfile("about", "Night trains");
        // Starting on page 4, moving to 3 and back to 4 brings the page back into view, and it
        // must then show the changed "about" text.
        showPage(pager, 3, 4);
        assertEquals("Night trains", ((TextView) pageOf(home, ProfileFragmentTest.class).findViewById(R.id.about)).getText().toString());
        showPage(pager, 0);
        pageOf(home, ProfileFragment.class).findViewById(R.id.iv_photo).performClick();
        // The photo click starts the editor. The pages switched afterwards must not fail while it
        // is open.
        showPage(pager, 1, 0);

        // the editor: delete the photo of slot 1, then add one there
        ProfileActivity2 editor = Robolectric.buildActivity(ProfileActivity2.class, TestServer.waitForStart(ProfileActivity2.class))
                .setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SliderLayout slots = editor.findViewById(R.id.slider);
        slots.setCurrentPosition(1, false);
        editor.onSliderClick(slots.getCurrentSlider());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        slots.setCurrentPosition(1, false);
        editor.onSliderClick(slots.getCurrentSlider());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult picker;
        do {
            picker = shadowOf(editor).getNextStartedActivityForResult();
        } while (!Intent.ACTION_CHOOSER.equals(picker.intent.getAction()));
        File jpeg = new File(editor.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // Slot 1's pick is stored in the private imageFile1 field.
        TestServer.waitFor(() -> ReflectionHelpers.getField(editor, "imageFile1") != null);
    }

    @Test
    public void leavingTheProfilePageAtOnceLeavesNoCrashBehind() throws Exception {
        Intent start = signIn();
        changeStoredProfile("picture", "");
        // The screen is paused, stopped and destroyed right after setup. The test passes if idling
        // the looper afterwards runs nothing that throws.
        Robolectric.buildActivity(HomeActivity.class, start).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the no-photo dialog was due after 500 ms
    }

    @Test
    public void fixAtZeroZeroStoresTheFallbackPlaceOnBothFilterPages() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn().putExtra("position", "5")).setup().get();
        Me me = new Me(home);
        int pages = 0;
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            // Only ProfileFragmentTest and StateFragment pages are checked. The count at the end
            // requires that both are present.
            if (page instanceof ProfileFragmentTest || page instanceof StateFragment) {
                // Storing 1, 1 first means that reading 50 and 14.4 proves the zero fix overwrote
                // both values.
                me.saveLatitude(1f);
                me.saveLongtitude(1f);
                ((com.google.android.gms.location.LocationListener) page).onLocationChanged(new Location("fused"));
                assertEquals(50f, me.loadLatitude(), 0f);
                assertEquals(14.4f, me.loadLongtitude(), 0f);
                pages++;
            }
        }
        assertEquals(2, pages);
    }

    @Test
    public void profileEditKeepsTheGenderAndAFailedEditIsShown() throws Exception {
        // A plain Activity is used only as the context for the requests, so no profile screen
        // takes part.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject eve = TestServer.signIn("pt-eve-edit", "Eve", "female");
        // The stored token makes the requests authenticate as the user just signed in.
        new Me(activity).saveToken(eve.getString("token"));
        new EditRequest2(activity, "", "", "", "Eve", "hi", eve.getString("_id"), null, null, null, null, null).makeRequest();
        // the edit's own save, before its follow-up (answered on the main looper) loads the profile again
        for (long end = System.currentTimeMillis() + 15000; new Me(activity).loadMe() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(Boolean.FALSE, new Me(activity).loadMe().getGender());
        TestServer.waitForStart(HomeActivity.class); // the follow-up is done

        // With an invalid stored token, both the EditRequest3 and the EditRequest2 that follow
        // must show the error toast.
        new Me(activity).saveToken("expired");
        new EditRequest3(activity, "", 631152000L, "", "", "Eve", "hi", eve.getString("_id"), null, null, null, null, null, false)
                .makeRequest();
        TestServer.waitFor(() -> activity.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toasts keeps the second wait from matching the first request's toast.
        ShadowToast.reset();
        new EditRequest2(activity, "", "", "", "Eve", "hi", eve.getString("_id"), null, null, null, null, null).makeRequest();
        TestServer.waitFor(() -> activity.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
