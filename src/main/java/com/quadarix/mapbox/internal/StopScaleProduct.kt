/*
 * Appends two arguments in order: the integer 1, then a product expression whose factors
 * CircleSizeScaledProductExpression supplies.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object StopScaleProduct : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = 1L)
        builder.product { CircleSizeScaledProductExpression(this) }
    }
}
