package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Compare expression checking that the value read by [Is3DFeatureKey] is true. */
internal object Is3DFeatureEqualsExpression : (ExpressionBuilder) -> Unit {
    /**
     * Argument order is value then expected literal, so the comparison holds only for boolean
     * true.
     */
    override fun invoke(builder: ExpressionBuilder) {
        // A missing property reads as null, which is not equal to true, so such features fail.
        builder.get(Is3DFeatureKey)
        builder.literal(true)
    }
}
