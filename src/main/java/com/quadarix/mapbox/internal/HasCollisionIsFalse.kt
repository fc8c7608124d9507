/*
 * Appends two arguments in order: first a get of the hasCollision property, and then the boolean
 * literal false.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HasCollisionIsFalse : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.get { GetHasCollisionProperty(this) }
        builder.literal(value = false)
    }
}
