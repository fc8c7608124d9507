/*
 * Appends two operands, a get of the hasCollision property and then false, for the comparison the
 * caller wraps around them.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HasCollisionEqualsFalseExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.get(HasCollisionGetExpression)
        builder.literal(false)
    }
}
