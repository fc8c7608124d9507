/*
 * Appends the "model3DRotation" string literal as one argument; running it twice on one builder
 * adds it twice.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** 3D model rotation expression. */
internal object Model3DRotationExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("model3DRotation")
    }
}
