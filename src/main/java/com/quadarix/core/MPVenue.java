package com.quadarix.core;

public class MPVenue {
    private String id;
    private String name;
    private int defaultFloor;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDefaultFloor() {
        return defaultFloor;
    }
}
