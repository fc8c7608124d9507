/*
 * Appends the string literal "height" to the builder, the same argument HeightKeyExpression
 * produces.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Get expression for the height attribute. */
internal object HeightExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("height")
    }
}
