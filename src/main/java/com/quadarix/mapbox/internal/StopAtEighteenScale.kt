package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper for the 18 zoom stop: 18, [ "*", ["get", "model2DScale"], 0.0625]
 */
internal val StopAtEighteenScale: Expression.ExpressionBuilder.() -> Unit = {
    literal(18L)
    product {
        get(GetModel2DScaleValue)
        // At zoom 18 the model is a sixteenth of model2DScale: the 0.5 at 21 halved once per zoom
        // level.
        literal(0.0625)
    }
}
