/*
 * Holds one building floor's index and name, read through two getters.
 */
package com.quadarix.core;

public class MPFloor {
    private int floorIndex;
    private String name;

    public int getFloorIndex() {
        return floorIndex;
    }

    public String getName() {
        return name;
    }
}
