package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/**
 * Literal get expression for the sort key property.
 */
internal object SortKeyExpression : (ExpressionBuilder) -> Unit {
    /**
     * Pushes the "sortKey" key name; the caller reads it to order features.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("sortKey")
    }
}
