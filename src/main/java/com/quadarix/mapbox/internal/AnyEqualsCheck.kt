/*
 * Appends two eq comparisons to the enclosing expression, first from HasMarkerEqualsTrueExpression
 * and then from HasCollisionEqualsFalseExpression, in that order.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object AnyEqualsCheck : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.eq { HasMarkerEqualsTrueExpression(this) }
        builder.eq { HasCollisionEqualsFalseExpression(this) }
    }
}
