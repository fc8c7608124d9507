package com.quadarix.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws resources, drawables and bitmaps into new bitmaps of a given pixel size. A tint of 0
 * (Color.TRANSPARENT) leaves the colours as they are; any other tint colours every drawn pixel,
 * keeping its alpha. With keepAspect the image is fitted inside the size and centred, otherwise
 * it is stretched to it.
 */
final class ResourceBitmapLoader {
    private ResourceBitmapLoader() {
    }

    /**
     * An unknown resource gives null.
     *
     * @param filter whether scaled bitmap content is filtered (smoothed)
     */
    static Bitmap fromResource(int resId, int tint, int width, int height, boolean filter, boolean keepAspect) {
        Drawable drawable;
        try {
            // An unknown id throws Resources.NotFoundException, which the catch turns into a null
            // result.
            drawable = QuadaRix.getContext().getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        // Set before drawing, since filtering only affects the draw that follows.
        drawable.setFilterBitmap(filter);
        return fromDrawable(drawable, tint, width, height, keepAspect);
    }

    /**
     * The drawable's bounds are restored afterwards; nothing else of it is changed.
     */
    static Bitmap fromDrawable(Drawable drawable, int tint, int width, int height, boolean keepAspect) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Saved so the drawable keeps its own bounds after the temporary ones set below.
        Rect bounds = drawable.copyBounds();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1 and are stretched. Fitting 200x100 into
        // 100x100 gives scale 0.5, so 100x50 at bounds (0, 25, 100, 75).
        if (keepAspect && w > 0 && h > 0) {
            float scale = Math.min((float) width / w, (float) height / h);
            w = Math.round(w * scale);
            h = Math.round(h * scale);
            drawable.setBounds((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        } else {
            drawable.setBounds(0, 0, width, height);
        }
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        // The tint must come after drawing: SRC_IN keeps each drawn pixel's alpha and replaces its
        // colour, so transparent pixels stay transparent.
        if (tint != Color.TRANSPARENT) {
            canvas.drawColor(tint, PorterDuff.Mode.SRC_IN);
        }
        return bitmap;
    }

    /**
     * A null bitmap gives null.
     */
    static Bitmap resize(Bitmap bitmap, int width, int height, boolean keepAspect) {
        if (bitmap == null) {
            return null;
        }
        // The output size comes from width and height alone; the drawable's intrinsic size only
        // sets the aspect ratio.
        return fromDrawable(new BitmapDrawable(Resources.getSystem(), bitmap), Color.TRANSPARENT, width, height, keepAspect);
    }
}
