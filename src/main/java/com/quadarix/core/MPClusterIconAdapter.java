package com.quadarix.core;

/**
 * Supplies the icons of marker clusters; handed to the map control through the map config.
 */
public interface MPClusterIconAdapter {
}
