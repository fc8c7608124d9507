package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Buffered get expression for the 'labelMaxWidth' attribute. */
internal object LabelMaxWidthRangeExpression : (ExpressionBuilder) -> Unit {
    /**
     * Arguments are input, lower bound 0.0, upper bound 9.999999999E9, then the value read again.
     */
    override fun invoke(p1: ExpressionBuilder) {
        p1.get(LabelMaxWidthProperty)
        p1.literal(0.0)
        p1.literal(9.999999999E9)
        p1.get(LabelMaxWidthLiteralExpression)
    }
}
