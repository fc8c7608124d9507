package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper for the 21 zoom stop: 21, [ "*", ["get", "model2DScale"], 0.5]
 */
internal val StopAtTwentyOneScale: Expression.ExpressionBuilder.() -> Unit = {
    literal(21L)
    product {
        get(GetModel2DScaleValue)
        // Half of model2DScale at 21; each zoom level down halves it again.
        literal(0.5)
    }
}
