package com.bravevik.free.travel.chat.singles;

import android.widget.Button;

import com.bravevik.free.travel.chat.singles.activities.LoginActivity;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric, its host here: launches the launcher activity against the
 * backend that -Dbackend.url names (run-app.sh starts the stand-in). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // the system's part on a device: it creates the manifest's content providers
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.bravevik.free.travel.chat.singles.firebaseinitprovider");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + activity.getLocalClassName() + ": "
                + ((Button) activity.findViewById(R.id.login_button)).getText());
    }
}
