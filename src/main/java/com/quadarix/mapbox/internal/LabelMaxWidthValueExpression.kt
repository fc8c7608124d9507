package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** The literal get expression for the 'labelMaxWidth' attribute. */
internal object LabelMaxWidthValueExpression : (ExpressionBuilder) -> Unit {
    /**
     * Read as the fallback value after the 0.0 match in LabelMaxWidthOrNoLimitMatchExpression.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelMaxWidth")
    }
}
