package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

public class MPBuilding {
    private String id;
    private String venueId;
    private String name;
    private List<MPFloor> floors = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getName() {
        return name;
    }

    public List<MPFloor> getFloors() {
        return floors;
    }

    /** Drops the floors; called when the building leaves the cache. */
    void release() {
        if (floors != null) floors.clear();
    }
}
