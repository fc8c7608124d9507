/*
 * Appends the "strokeOpacity" string literal to the builder; the object holds no state, so it can
 * be shared.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Stroke opacity expression. */
internal object StrokeOpacityExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("strokeOpacity")
    }
}
