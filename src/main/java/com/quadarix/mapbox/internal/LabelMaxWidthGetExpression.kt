package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** The 'get' expression for the max label width. */
internal object LabelMaxWidthGetExpression : (ExpressionBuilder) -> Unit {
    /**
     * Pushes the "labelMaxWidth" key name; feeds the zero check in
     * LabelMaxWidthOrNoLimitMatchExpression.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelMaxWidth")
    }
}
