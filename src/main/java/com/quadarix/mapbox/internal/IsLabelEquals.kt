package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * the two operands of an eq: ["get", "hasCollision"], true
 */
internal object IsLabelEquals : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.get(HasCollisionGetExpression)
        builder.literal(value = true)
    }
}
