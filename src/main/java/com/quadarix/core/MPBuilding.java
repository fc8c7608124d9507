package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MPBuilding {
    private String id;
    private String venueId;
    private String name;
    private List<MPFloor> floors = new ArrayList<>();
    private Integer defaultFloor;
    private MPGeometry geometry;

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

    /** The building's outline; null when the solution gives none. */
    MPGeometry getGeometry() {
        return geometry;
    }

    /** The index of the floor shown first, or Integer.MAX_VALUE when the building names none. */
    public int getDefaultFloorIndex() {
        return defaultFloor != null ? defaultFloor : Integer.MAX_VALUE;
    }

    public MPFloor getDefaultFloor() {
        // With no default floor named, this looks up Integer.MAX_VALUE and returns null unless
        // some floor has that index.
        return getFloorByIndex(getDefaultFloorIndex());
    }

    public boolean hasFloorIndex(int floorIndex) {
        return getFloorByIndex(floorIndex) != null;
    }

    public MPFloor getFloorByIndex(int floorIndex) {
        // When floors share an index, the first in the list wins.
        for (MPFloor floor : floors) {
            if (floor.getFloorIndex() == floorIndex) return floor;
        }
        return null;
    }

    /** The floors by index, lowest first. */
    public Map<Integer, MPFloor> getFloorsByIndex() {
        Map<Integer, MPFloor> result = new TreeMap<>();
        // When floors share an index, a later floor replaces an earlier one here, unlike
        // getFloorByIndex.
        for (MPFloor floor : floors) result.put(floor.getFloorIndex(), floor);
        return result;
    }

    /** Drops the floors; called when the building leaves the cache. */
    void release() {
        // The list stays but is emptied, so anyone holding getFloors() sees it empty too.
        if (floors != null) floors.clear();
    }
}
