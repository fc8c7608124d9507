/*
 * Receives the location that became the selected location.
 */
package com.quadarix.core;

public interface OnLocationSelectedListener {
    void onLocationSelected(MPLocation location);
}
