/*
 * Builds one interpolation stop: the input zoom 25 first, then the circleSize-times-8 product as
 * its output, so circleSize 2 maps to 16.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * stop at zoom 25: [ "*", ["get", "circleSize"], 8]
 */
internal object ZoomStop25CircleScaled : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(25)
        builder.product(CircleSizeTimes8)
    }
}
