/*
 * Appends the string literal hasCollision, which HasCollisionIsTrue passes to get as the property
 * key.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object GetHasCollision : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = "hasCollision")
    }
}
