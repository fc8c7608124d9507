/*
 * Appends the "model3DId" string literal as the builder's single argument; the object holds no
 * state.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** 3D model ID expression. */
internal object Model3DIdExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("model3DId")
    }
}
