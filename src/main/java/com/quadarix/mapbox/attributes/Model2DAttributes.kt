/*
 * Key names for 2D model attributes; CLICKABLE here is "model2DClickable", distinct from
 * MarkerAttributes' "clickable" key.
 */
package com.quadarix.mapbox.attributes

internal class Model2DAttributes {
    companion object {
        const val IS2DMODEL = "is2DModel"
        const val IMAGE_ID = "model2DImageId"
        const val CLICKABLE = "model2DClickable"
        const val SCALE = "model2DScale"
        const val BEARING = "model2DBearing"
    }
}
