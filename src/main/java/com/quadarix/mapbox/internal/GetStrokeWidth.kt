/*
 * Appends the string literal strokeWidth as the only argument to the calling expression builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object GetStrokeWidth : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = "strokeWidth")
    }
}
