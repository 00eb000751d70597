// Stand-in for the unserved library me.shaohui.advancedluban (Luban), written from the app's calls.
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Compresses one image file: decodes it, scales it to fit within the maximum width and height,
 * recompresses it as JPEG, lowering the quality until it is within the maximum size, and writes
 * the result to a new file in the cache dir. The work runs on a background thread; the listener
 * hears onStart at once and onSuccess or onError later, on the main thread.
 */
public class Luban {

    /** The one gear here: the bounds given by setMaxSize, setMaxWidth and setMaxHeight. */
    public static final int CUSTOM_GEAR = 4;

    private final Context context;
    private final File file;
    private int maxSize;
    private int maxWidth;
    private int maxHeight;

    private Luban(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, file);
    }

    /**
     * The largest size of the result in KB; 0 for no limit.
     */
    public Luban setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public Luban setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Luban setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    /**
     * Only CUSTOM_GEAR exists here, so the gear changes nothing.
     */
    public Luban putGear(int gear) {
        return this;
    }

    public void launch(final OnCompressListener listener) {
        listener.onStart();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compressNow();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Throwable e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File compressNow() throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IllegalArgumentException("Not an image: " + file);
        }

        // Decode at the largest power-of-two reduction that still covers the bounds, then scale
        // exactly.
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, (float) maxWidth / bounds.outWidth);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, (float) maxHeight / bounds.outHeight);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth * scale * options.inSampleSize * 2 <= bounds.outWidth
                && bounds.outHeight * scale * options.inSampleSize * 2 <= bounds.outHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IllegalArgumentException("Cannot decode " + file);
        }
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));
        Bitmap bitmap = decoded;
        if (decoded.getWidth() != width || decoded.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(decoded, width, height, true);
            decoded.recycle();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        while (maxSize > 0 && stream.size() > maxSize * 1024 && quality > 10) {
            quality -= 10;
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        bitmap.recycle();

        File out = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            stream.writeTo(fos);
        } finally {
            fos.close();
        }
        return out;
    }
}
