/*
 * Appends the labelSize string literal, which is the same single argument that GetLabelSize
 * produces for a builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object GetLabelSizeValue : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = "labelSize")
    }
}
