package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * How a location's label is drawn; typeValue is the value the map layers match on.
 */
public enum MPLabelType {
    /**
     * Keep each SerializedName equal to its typeValue: Gson reads JSON by the first, getTypeValue
     * returns the second.
     */
    @SerializedName("flat")
    FLAT("flat"),
    @SerializedName("floating")
    FLOATING("floating"),
    @SerializedName("graphic")
    GRAPHIC("graphic");

    private final String typeValue;

    MPLabelType(String typeValue) {
        this.typeValue = typeValue;
    }

    public String getTypeValue() {
        return typeValue;
    }
}
