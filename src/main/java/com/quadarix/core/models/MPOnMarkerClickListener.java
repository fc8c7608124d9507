package com.quadarix.core.models;

/**
 * Hears clicks on a marker the app added to the map, registered by the marker's id.
 */
public interface MPOnMarkerClickListener {
}
