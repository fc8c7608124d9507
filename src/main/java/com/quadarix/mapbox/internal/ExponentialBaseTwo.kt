/*
 * Appends the integer literal 2 as the single argument to whatever expression builder invokes it.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object ExponentialBaseTwo : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = 2L)
    }
}
