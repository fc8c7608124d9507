/*
 * Captures the generic type ArrayList<MPBuilding> for Gson to parse building lists.
 */
package com.quadarix.core;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class BuildingListType extends TypeToken<ArrayList<MPBuilding>> {
    BuildingListType(Object owner) {
    }
}
