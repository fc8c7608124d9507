/*
 * Appends two operands: the literal 1, then labelSize times 1/4194304, so a labelSize of 4194304
 * yields a product of 1.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object ScaledProductStopExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(1L)
        builder.product(LabelSizeScaledProductExpression)
    }
}
