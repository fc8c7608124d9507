/*
 * Appends the "labelHaloColor" string literal, the same key LabelHaloColorExpression pushes, so
 * the two must change together.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Halo color expression. */
internal object LabelHaloColorKeyExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelHaloColor")
    }
}
