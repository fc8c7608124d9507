/*
 * Appends the string literal circleSize, which ProductCircleSize wraps in a get expression to read
 * that property.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object GetCircleSize : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = "circleSize")
    }
}
