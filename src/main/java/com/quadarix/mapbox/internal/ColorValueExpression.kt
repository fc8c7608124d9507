/*
 * Appends the string literal "color" to the builder it runs on, the same output as
 * ColorLiteralExpression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Color literal expression. */
internal object ColorValueExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("color")
    }
}
