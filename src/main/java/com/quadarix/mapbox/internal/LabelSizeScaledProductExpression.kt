/*
 * Appends a get of labelSize and 1.0 / (1 shl 22), which is 1/4194304; ScaledProductStopExpression
 * multiplies these two operands.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object LabelSizeScaledProductExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.get(LabelSizeLookupExpression)
        builder.literal(1.0 / (1 shl 22))
    }
}
