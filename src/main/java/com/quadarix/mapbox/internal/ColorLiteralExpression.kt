/*
 * Appends the string literal "color" as the builder's only argument, the same literal
 * ColorValueExpression adds.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** The color literal expression. */
internal object ColorLiteralExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("color")
    }
}
