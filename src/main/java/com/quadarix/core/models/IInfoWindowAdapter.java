package com.quadarix.core.models;

/**
 * Supplies the info windows of selected locations; handed to the map through the map config.
 */
public interface IInfoWindowAdapter {
}
