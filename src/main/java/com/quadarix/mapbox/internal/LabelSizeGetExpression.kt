package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Get label size attribute from the feature. */
internal object LabelSizeGetExpression : (ExpressionBuilder) -> Unit {
    /**
     * Pushes the "labelSize" key name; the caller wraps it in a get.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelSize")
    }
}
