/*
 * Appends two arguments: the integer 22, followed by the product expression from
 * ProductCircleSize, which evaluates to circleSize times 1.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object StopProductCircleSize : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = 22L)
        builder.product { ProductCircleSize(this) }
    }
}
