/*
 * Keeps a list of buildings that later loads update by building id.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

public class MPBuildingCollection {
    public final List<MPBuilding> buildings;

    MPBuildingCollection(List<MPBuilding> buildings) {
        // Copies the list, so merge never changes the caller's list; the argument must not be
        // null.
        this.buildings = new ArrayList<>(buildings);
    }

    /** Takes in the other's buildings: one with a known id replaces the old one, others are added. */
    void merge(MPBuildingCollection other) {
        if (other == null) return;
        for (MPBuilding building : other.buildings) {
            int i = indexOf(building.getId());
            if (i < 0) {
                buildings.add(building);
            } else {
                buildings.set(i, building);
            }
        }
    }

    private int indexOf(String id) {
        for (int i = 0; i < buildings.size(); i++) {
            // A building with a null id never matches, so merge always appends it.
            if (buildings.get(i).getId() != null && buildings.get(i).getId().equals(id)) return i;
        }
        return -1;
    }
}
