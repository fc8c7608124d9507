/*
 * Builds one interpolation stop: the input zoom 24 first, then the model2DScale-times-4 product as
 * its output, so scale 0.5 maps to 2.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * stop at zoom 24: [ "*", ["get", "model2DScale"], 4]
 */
internal object ZoomStop24Scaled : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(24)
        builder.product(Model2DScaleTimes4)
    }
}
