/*
 * Appends the labelColor string literal, which is the same single argument that GetLabelColor
 * produces for a builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object GetLabelColorValue : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = "labelColor")
    }
}
