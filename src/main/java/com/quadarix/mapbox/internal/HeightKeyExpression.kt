/*
 * Appends the "height" string literal to the builder; its output matches HeightExpression exactly.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Height key literal. */
internal object HeightKeyExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("height")
    }
}
