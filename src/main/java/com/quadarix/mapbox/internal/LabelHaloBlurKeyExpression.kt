/*
 * Appends the "labelHaloBlur" string literal; LabelHaloBlurExpression pushes the same key, so
 * changing one alone splits them.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Halo blur expression. */
internal object LabelHaloBlurKeyExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelHaloBlur")
    }
}
