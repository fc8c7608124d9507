/*
 * Appends a get of the hasCollision property followed by the boolean literal true, in that order.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HasCollisionIsTrue : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.get { GetHasCollision(this) }
        builder.literal(value = true)
    }
}
