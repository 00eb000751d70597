/*
 * Draws a white stroked ring onto the circle that CircleTransform returns, reusing that bitmap
 * instead of making a new one.
 */
package com.bravevik.free.travel.chat.singles.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Like CircleTransform, with a white ring around the circle.
 */
public class CircleTransformBorder extends CircleTransform {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bitmap = super.transform(source);
        float r = bitmap.getWidth() / 2f;
        // The ring is a fortieth of the side and at least 2 px wide: 200 px gives 5, and 60 px
        // gives 1.5, raised to 2.
        float border = Math.max(2f, bitmap.getWidth() / 40f);
        Paint ring = new Paint();
        ring.setColor(Color.WHITE);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(border);
        ring.setAntiAlias(true);
        // A stroke is centred on its path, so the radius shrinks by half the width to keep the
        // ring inside the bitmap.
        new Canvas(bitmap).drawCircle(r, r, r - border / 2, ring);
        return bitmap;
    }

    @Override
    public String key() {
        return "circleBorder";
    }
}
