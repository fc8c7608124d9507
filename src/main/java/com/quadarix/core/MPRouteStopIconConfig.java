/*
 * Draws the default stop marker as a new ARGB bitmap on every call, sized from the display density
 * so it stays 24 dp wide. A filled circle in the route colour sits over a triangle whose point
 * reaches the bitmap's bottom edge, which matches the bottom anchor. Inside the circle is a white
 * dot, or the stop number when the Builder turned numbering on.
 */
package com.quadarix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * The default route stop marker: a pin in the route's colour with its tip at the stop, showing
 * the stop's number when numbered.
 */
public class MPRouteStopIconConfig extends MPRouteStopIconProvider {
    private static final int SIZE_DP = 24;

    private final Context mContext;
    private final boolean mNumbered;
    /** The pin's tip is at the bottom of the image. */
    final String anchor = "bottom";

    private MPRouteStopIconConfig(Context context, boolean numbered) {
        mContext = context;
        mNumbered = numbered;
    }

    /** The pin without a number. */
    @NonNull
    @Override
    public Bitmap getImage() {
        return drawPin(null, mContext);
    }

    /** The pin with the stop's number (from 1) when numbered, else without. */
    @NonNull
    public Bitmap getImage(@Nullable Integer number, Context context) {
        // A null number, or a config built without numbering, falls back to the white dot.
        return drawPin(mNumbered && number != null ? String.valueOf(number) : null, context);
    }

    private static Bitmap drawPin(String text, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 the radius is 24 px, so the bitmap is 48 wide and 60 tall, which leaves 12
        // px below the circle for the tip.
        float radius = SIZE_DP * density / 2;
        int width = Math.round(2 * radius);
        Bitmap bitmap = Bitmap.createBitmap(width, Math.round(2.5f * radius), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.misdk_directionsLegColor));
        Path tip = new Path();
        // The triangle's base, at 1.6 radius, lies inside the circle, so the tip joins the circle
        // without a gap.
        tip.moveTo(radius * 0.4f, radius * 1.6f);
        tip.lineTo(radius, bitmap.getHeight());
        tip.lineTo(radius * 1.6f, radius * 1.6f);
        tip.close();
        canvas.drawPath(tip, paint);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        if (text == null) {
            canvas.drawCircle(radius, radius, radius / 3, paint);
        } else {
            paint.setTextSize(radius);
            paint.setTextAlign(Paint.Align.CENTER);
            // Ascent is negative, so this moves the baseline down by half the text height and puts
            // the text's vertical middle on the circle centre.
            canvas.drawText(text, radius, radius - (paint.ascent() + paint.descent()) / 2, paint);
        }
        return bitmap;
    }

    /**
     * Numbering is off unless setNumbered(true) is called before build.
     */
    public static class Builder {
        private final Context mContext;
        private boolean mNumbered;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setNumbered(boolean numbered) {
            mNumbered = numbered;
            return this;
        }

        public MPRouteStopIconConfig build() {
            return new MPRouteStopIconConfig(mContext, mNumbered);
        }
    }
}
