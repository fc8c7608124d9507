/*
 * Appends the "labelSize" string literal, the same single argument LabelSizeGetExpression and
 * LabelSizeValueExpression add.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Label size key literal. */
internal object LabelSizeKeyExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelSize")
    }
}
