package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** The literal get expression for the 'labelMaxWidth' attribute. */
internal object LabelMaxWidthValueExpression : (ExpressionBuilder) -> Unit {
    /**
     * Read as the fallback value after the bounds in LabelMaxWidthRangeMatchExpression.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelMaxWidth")
    }
}
