/*
 * Paints the whole source through a shader into a same-sized rounded rectangle on a new bitmap,
 * then recycles the source, as Picasso expects when a transformation returns a different bitmap.
 */
package com.bravevik.free.travel.chat.singles.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Draws the picture with rounded corners, the radius a tenth of its shorter side.
 */
public class RoundedCornersTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // A 400x300 picture gets a 30 px corner radius.
        float radius = Math.min(width, height) / 10f;
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Part of Picasso's cache key, so it must differ from the circle keys.
        return "roundedCorners";
    }
}
