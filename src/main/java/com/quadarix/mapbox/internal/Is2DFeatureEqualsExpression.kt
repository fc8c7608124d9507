package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** A compare expression for the 2D feature status. */
internal object Is2DFeatureEqualsExpression : (ExpressionBuilder) -> Unit {
    /**
     * Holds only when the 2D feature attribute is boolean true; other values fail.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.get(Is2DFeatureExpression)
        builder.literal(true)
    }
}
