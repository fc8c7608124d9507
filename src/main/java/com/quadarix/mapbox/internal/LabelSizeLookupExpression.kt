/*
 * Appends the string "labelSize" as one literal operand; LabelSizeScaledProductExpression passes
 * it to get as the property name.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object LabelSizeLookupExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelSize")
    }
}
