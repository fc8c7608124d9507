/*
 * Appends the whole number 2 as a single literal operand for the caller's enclosing expression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object ExponentialBaseTwoExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(2L)
    }
}
