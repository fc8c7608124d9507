package com.quadarix.core;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.util.function.Supplier;

/**
 * Something the map draws: an image at an anchor, a geometry, and the properties its layers read.
 */
public abstract class MPViewModel {
    static final String TAG = "MPViewModel";
    /** Set from the map config: every label's text size and colour, in place of the rules'. */
    static Integer sLabelTextSize;
    static String sLabelColor;

    String mId;
    String mSource;
    Bitmap mImage;
    MPPoint mAnchor;
    MPGeometry geometry;
    boolean mIsSelected;
    MPViewPropertyData propertyData;
    Bitmap mGraphicImage;
    Supplier<Bitmap> mModel2DImage;

    public String getId() {
        return mId;
    }

    @Nullable
    public Bitmap getImage() {
        return mImage;
    }

    public MPPoint getAnchor() {
        return mAnchor;
    }

    @Nullable
    public MPGeometry getGeometry() {
        return geometry;
    }

    public MPViewPropertyData getPropertyData() {
        return propertyData;
    }

    /** The background image of a graphic label. */
    @Nullable
    public Bitmap getGraphicImage() {
        return mGraphicImage;
    }

    @Nullable
    public Bitmap getModel2DImage() {
        // Calls the supplier each time; nothing here keeps its result.
        return mModel2DImage != null ? mModel2DImage.get() : null;
    }
}
