/*
 * Appends the "labelHaloBlur" string literal, the same output as LabelHaloBlurKeyExpression and
 * LabelHaloBlurValueExpression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Halo blur expression. */
internal object LabelHaloBlurExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelHaloBlur")
    }
}
