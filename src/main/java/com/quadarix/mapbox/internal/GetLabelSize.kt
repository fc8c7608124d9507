/*
 * Appends the string literal labelSize, which ProductLabelSize wraps in a get expression to read
 * it.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object GetLabelSize : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = "labelSize")
    }
}
