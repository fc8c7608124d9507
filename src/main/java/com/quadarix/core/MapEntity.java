package com.quadarix.core;

/**
 * Something the map control keeps by id.
 */
interface MapEntity {
    /**
     * The key the map control keeps and finds this entity by.
     */
    String getId();
}
