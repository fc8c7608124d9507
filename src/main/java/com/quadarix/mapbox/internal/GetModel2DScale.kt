/*
 * Appends the string literal model2DScale, which ProductModel2DScale wraps in a get expression to
 * read it.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object GetModel2DScale : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = "model2DScale")
    }
}
