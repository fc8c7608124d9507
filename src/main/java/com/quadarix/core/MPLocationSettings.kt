/*
 * Holds one nullable selectable flag, which Gson maps to the key selectable.
 */
package com.quadarix.core

import com.google.gson.annotations.SerializedName

public data class MPLocationSettings(
    @SerializedName("selectable")
    var selectable:Boolean?
    )
