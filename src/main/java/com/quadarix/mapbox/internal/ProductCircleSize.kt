/*
 * Appends a get of circleSize and the literal 1; StopProductCircleSize wraps them in a product, so
 * circleSize 8 yields 8.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object ProductCircleSize : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.get { GetCircleSize(this) }
        builder.literal(value = 1L)
    }
}
