/*
 * Turns each incoming push data message into a system notification that opens HomeActivity. Title
 * and body arrive as names of string resources (title_loc_key, body_loc_key), which
 * getStringIdentifier resolves against the app's own resources; body_loc_args, when present, is
 * put in front of the body text. An optional imageUrl is downloaded and cropped to a circle by
 * getCircleBitmap for the large icon, with the app icon used otherwise. Every notification is
 * posted with id 0 on the "Default" channel, so each new one replaces the one before.
 */
package com.bravevik.free.travel.chat.singles.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.activities.HomeActivity;

import java.io.IOException;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The message value is only logged and plays no part in the notification.
        String messageData = remoteMessage.getData().get("message");
        Log.d("msg", "onMessageReceived: " + messageData);
        String title_loc = remoteMessage.getData().get("title_loc_key");

        String body_loc = remoteMessage.getData().get("body_loc_key");
        String body_loc_args = remoteMessage.getData().get("body_loc_args");
        String imageUrl = remoteMessage.getData().get("imageUrl");
        Bitmap bitmap = null;
        try {
            // The download runs synchronously inside this callback; a null or malformed imageUrl
            // throws MalformedURLException, an IOException, so bitmap stays null, and decodeStream
            // also returns null for data that is not an image.
            bitmap = BitmapFactory.decodeStream(new URL(imageUrl).openStream());

        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent resultIntent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP brings an existing HomeActivity to the top instead of stacking another;
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_ONE_SHOT);
        // The plain text is used only when both imageUrl and body_loc_args are absent; without a
        // picture the large icon is the app's own.
        if (imageUrl == null & body_loc_args == null) {
            // An unknown resource name gives identifier 0 and getString(0) throws
            // Resources.NotFoundException; that and any other failure lands in the catch below,
            // and then no notification is shown.
            try {
                String CHANNEL_ID = "Default";
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.my_icon_30))
                        .setSmallIcon(R.mipmap.my_icon_bubble)
                        .setContentTitle(String.valueOf(this.getResources().getString(getStringIdentifier(this.getApplicationContext(), title_loc))))
                        .setContentText(this.getResources().getString(getStringIdentifier(this.getApplicationContext(), body_loc)))
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist only from Android 8.0 (API 26); creating a channel whose id
                // already exists does not change it, so repeating this for each message keeps a
                // single channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelName = "Default channel";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
                    notificationManager.createNotificationChannel(channel);
                }
                // The fixed id 0 replaces any notification still shown from an earlier message.
                notificationManager.notify(0, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String CHANNEL_ID = "Default";
                // The large icon is the circular picture when the download succeeded and the app
                // icon otherwise.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setLargeIcon(bitmap == null ? BitmapFactory.decodeResource(this.getResources(), R.mipmap.my_icon_30) : getCircleBitmap(bitmap))
                        .setSmallIcon(R.mipmap.my_icon_bubble)
                        .setContentTitle(this.getResources().getString(getStringIdentifier(this.getApplicationContext(), title_loc)))
                        .setContentText(body_loc_args + " " + this.getResources().getString(getStringIdentifier(this.getApplicationContext(), body_loc)))
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelName = "Default channel";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
                    notificationManager.createNotificationChannel(channel);
                }
                notificationManager.notify(0, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The context parameter is not used; the lookup goes through the service's own resources and
     * package name and returns 0 when no string resource has that name.
     */
    public int getStringIdentifier(Context context, String name) {
        return getResources().getIdentifier(name, "string", getPackageName());
    }

    // Crops the bitmap to a circle; the source bitmap is recycled.
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        // Same size as the source, in ARGB_8888, whose alpha channel holds the transparent
        // corners.
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so everything outside the oval stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The red only has to be opaque, as it serves as the mask and is fully covered by the
        // picture; on a non-square image the oval is an ellipse.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the source bitmap's pixels only where the oval was drawn, taking the oval's
        // alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }
}
