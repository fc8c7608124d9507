package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * true if the "any" check and the equality check both hold
 * [ "all",
 *         [ "any", ... ],
 *         [ "==", ... ]
 * ]
 */
internal object AllMatchCheck : (ExpressionBuilder) -> Unit {
    /**
     * All holds only when both children hold, so a feature failing either check is excluded.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.any(
            AnyEqualsCheck
        )
        builder.eq(
            IsFeatureIsTrue
        )
    }
}
