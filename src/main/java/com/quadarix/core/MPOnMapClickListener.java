package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

import java.util.List;

/**
 * The app hears map taps through this and can stop the SDK from selecting a location.
 */
public interface MPOnMapClickListener {
    /**
     * @param locations the tapped locations, nearest first; empty when none
     * @return true to consume the tap, so no location is selected
     */
    boolean onMapClick(MPLatLng latLng, List<MPLocation> locations);
}
