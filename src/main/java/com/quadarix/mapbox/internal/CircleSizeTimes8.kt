/*
 * Supplies the two factors of a product in order: the feature's circleSize via get, then the
 * constant 8, so circleSize 3 yields 24.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * circleSize multiplied by 8
 * [ "*", ["get", "circleSize"], 8]
 */
internal object CircleSizeTimes8 : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.get(CircleSizeLookup)
        builder.literal(8)
    }
}
