package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Buffered get expression for the 'labelMaxWidth' attribute. */
internal object LabelMaxWidthOrNoLimitExpression : (ExpressionBuilder) -> Unit {
    /**
     * Arguments are input, label 0.0 with output 9.999999999E9 (no limit), then the value read again.
     */
    override fun invoke(builder: ExpressionBuilder) {
        // The match input: the width read from the feature.
        builder.get(LabelMaxWidthProperty)
        builder.literal(0.0)
        builder.literal(9.999999999E9)
        // The fallback: any width other than 0.0 is used as read.
        builder.get(LabelMaxWidthLiteralExpression)
    }
}
