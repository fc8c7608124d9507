package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Buffered get expression for the 'labelMaxWidth' attribute. */
internal object LabelMaxWidthOrNoLimitMatchExpression : (ExpressionBuilder) -> Unit {
    /**
     * Same shape as LabelMaxWidthOrNoLimitExpression: input, 0.0 matched to 9.999999999E9, then the
     * value again.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.get(LabelMaxWidthGetExpression)
        // A stored width of 0.0 means no limit, so it maps to a width no label reaches. Any other
        // value passes through.
        builder.literal(0.0)
        builder.literal(9.999999999E9)
        builder.get(LabelMaxWidthValueExpression)
    }
}
