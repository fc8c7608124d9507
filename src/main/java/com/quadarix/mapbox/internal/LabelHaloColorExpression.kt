/*
 * Appends the "labelHaloColor" string literal to the builder, matching
 * LabelHaloColorKeyExpression's output exactly.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Halo color expression. */
internal object LabelHaloColorExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelHaloColor")
    }
}
