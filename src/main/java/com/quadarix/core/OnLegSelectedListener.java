package com.quadarix.core;

/**
 * Hears each route leg the directions renderer shows, by its index in the route.
 */
public interface OnLegSelectedListener {
    /**
     * Called with the index of the shown leg within its route.
     */
    void onLegSelected(int legIndex);
}
