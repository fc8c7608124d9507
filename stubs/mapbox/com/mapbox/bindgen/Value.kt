// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.bindgen.Value, a value handed to the map's style.
package com.mapbox.bindgen

class Value private constructor(val contents: Any) {
    companion object {
        @JvmStatic
        fun valueOf(value: Boolean) = Value(value)
    }
}
