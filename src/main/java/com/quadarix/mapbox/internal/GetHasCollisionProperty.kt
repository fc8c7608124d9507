/*
 * Appends the same hasCollision string literal as GetHasCollision, and HasCollisionIsFalse uses
 * this one inside get.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object GetHasCollisionProperty : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = "hasCollision")
    }
}
