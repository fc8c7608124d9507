package com.quadarix.core;

import android.graphics.Bitmap;

import java.util.UUID;

/**
 * A marker: an image at a point, with its own id as its icon id.
 */
public final class MPBitmapViewModel extends MPViewModel {
    public MPBitmapViewModel(MPPoint point, Bitmap bitmap) {
        // A fresh random id per marker, which is also its icon id, so two markers never share an
        // icon id even with equal bitmaps.
        mId = UUID.randomUUID().toString();
        mAnchor = point;
        geometry = point;
        mImage = bitmap;
        // Shown from the start, at every zoom and as a marker.
        propertyData = new MPViewPropertyData(null);
        propertyData.iconId = mId;
        propertyData.visible = true;
        propertyData.zoomVisible = true;
        propertyData.markerVisible = true;
    }
}
