/*
 * Defines the attribute key names for marker features as compile-time string constants, so every
 * part of the module reads and writes the same spelling of each key.
 */
package com.quadarix.mapbox.attributes

internal class MarkerAttributes {
    companion object {
        const val ICON_ID = "iconId"
        const val ICON_PLACEMENT = "iconPlacement"
        const val SELECTED = "isSelected"
        const val LABEL = "formattedLabel"
        const val LABEL_ANCHOR = "labelAnchor"
        const val LABEL_COLOR = "labelColor"
        const val LABEL_HALO_BLUR = "labelHaloBlur"
        const val LABEL_HALO_COLOR = "labelHaloColor"
        const val LABEL_HALO_WIDTH = "labelHaloWidth"
        /**
         * The value is spelled "labelOffSet" with a capital S, and any reader of this key must
         * match that exact spelling.
         */
        const val LABEL_OFFSET = "labelOffSet"
        const val LABEL_BEARING = "labelBearing"
        const val LABEL_MAX_WIDTH = "labelMaxWidth"
        const val LABEL_SIZE = "labelSize"
        const val LABEL_TYPE = "labelType"
        const val LABEL_OPACITY = "labelOpacity"
        const val HAS_MARKER = "hasMarker"
        const val LABEL_GRAPHIC_ID = "labelGraphicId"
        const val CLICKABLE = "clickable"
        const val HAS_COLLISION = "hasCollision"
        /**
         * The constant is named OPACITY but its value is "iconOpacity".
         */
        const val OPACITY = "iconOpacity"
        const val SORT_KEY = "sortKey"
    }
}
