package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Literal getter for the max label width. */
internal object LabelMaxWidthLiteralExpression : (ExpressionBuilder) -> Unit {
    /**
     * Pushes the "labelMaxWidth" key name; used by LabelMaxWidthOrNoLimitExpression's fallback read.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelMaxWidth")
    }
}
