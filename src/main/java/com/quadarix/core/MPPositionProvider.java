package com.quadarix.core;

/**
 * A source of the device's position, named in position update callbacks.
 */
public interface MPPositionProvider {
}
