/*
 * Appends the string literal strokeOpacity as the only argument to the calling expression builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object GetStrokeOpacity : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = "strokeOpacity")
    }
}
