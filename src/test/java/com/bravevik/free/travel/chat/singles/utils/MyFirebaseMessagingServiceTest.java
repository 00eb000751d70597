/*
 * Robolectric tests that MyFirebaseMessagingService turns data pushes into notifications. Titles
 * and bodies are looked up by their loc keys in the app's strings, with body_loc_args filled in.
 * An imageUrl becomes the large icon, and a tap opens HomeActivity. setUp runs Firebase's init
 * provider by hand so FirebaseMessaging works, and push() feeds a message straight to the service
 * and returns the notification it posted.
 */
package com.bravevik.free.travel.chat.singles.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bravevik.free.travel.chat.singles.activities.HomeActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // On a device the system creates the manifest's init provider, which initialises FirebaseApp.
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "com.bravevik.free.travel.chat.singles.firebaseinitprovider");
        // subscribeToTopic returns a task; getting one at all shows FirebaseMessaging was
        // initialised by the provider above.
        assertNotNull(FirebaseMessaging.getInstance().subscribeToTopic("news_male"));
    }

    /**
     * Takes alternating keys and values; an odd count would index past the array's end.
     */
    private Notification push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("to");
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        // Builds a new service for each push and calls onMessageReceived directly, bypassing
        // Firebase delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Expects the service to post under id 0, so a second push in one test replaces the first
        // and is read back the same way.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull("no notification shown", notification);
        return notification;
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pushShowsNamedTitleAndTextAndItsTapOpensHome() throws Exception {
        // The loc keys are names of the app's string resources; the expected texts are those
        // strings.
        Notification notification = push("title_loc_key", "new_like_title", "body_loc_key", "new_like_body");
        assertEquals("New like", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("liked your profile", text(notification));

        // Fires the PendingIntent; Robolectric records the activity it starts on the application.
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pushWithArgumentsShowsThemWithOrWithoutPicture() throws Exception {
        // A single argument, substituted into the body's format string.
        Notification plain = push("title_loc_key", "new_match_title", "body_loc_key", "new_match_body",
                "body_loc_args", "Anna");
        assertEquals("New match", plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Anna matched with you. Say hello!", text(plain));

        // The picture is written to a temporary file and passed as a file URI, so loading it needs
        // no network.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Notification withPicture = push("title_loc_key", "new_message_title", "body_loc_key", "new_message_body",
                "body_loc_args", "Ben", "imageUrl", file.toURI().toString());
        assertEquals("Ben sent you a message", text(withPicture));
        Bitmap icon = ((BitmapDrawable) withPicture.getLargeIcon().loadDrawable(context)).getBitmap();
        assertEquals(40, icon.getWidth()); // the downloaded picture (its rounding draws nothing under legacy graphics)
    }
}
