/*
 * Appends the "model3DScale" string literal as the builder's only argument on each invocation.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** The model 3D scale expression. */
internal object Model3DScaleExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("model3DScale")
    }
}
