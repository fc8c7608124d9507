package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/** What kind of place a location is, whatever its type. */
public enum MPLocationBaseType {
    /**
     * Gson reads any other JSON value as null.
     */
    @SerializedName("room") ROOM,
    @SerializedName("poi") POI
}
