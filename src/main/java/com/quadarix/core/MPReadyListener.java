/*
 * A no-argument callback, which MPLabelGraphic stores as image-changed listeners.
 */
package com.quadarix.core;

@FunctionalInterface
public interface MPReadyListener {
    void onReady();
}
