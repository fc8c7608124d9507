/*
 * Appends the model2DScale string literal, which is the same single argument that GetModel2DScale
 * produces for a builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object GetModel2DScaleValue : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = "model2DScale")
    }
}
