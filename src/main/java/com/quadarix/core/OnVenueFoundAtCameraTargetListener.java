/*
 * Receives the venue found at the camera target, or null.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

public interface OnVenueFoundAtCameraTargetListener {
    void onVenueFoundAtCameraTargetListener(@Nullable MPVenue venue);
}
