/*
 * Receives the found locations, or the error that stopped the search.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.util.List;

public interface OnLocationsReadyListener {
    void onLocationsReady(List<MPLocation> locations, MIError error);
}
