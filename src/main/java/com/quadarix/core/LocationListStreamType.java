/*
 * A Gson TypeToken subclass that captures List<MPLocation> as its generic type.
 */
package com.quadarix.core;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class LocationListStreamType extends TypeToken<List<MPLocation>> {
    LocationListStreamType(Object owner) {
    }
}
