/*
 * Appends the string literal labelType, which LabelTypeIsGraphic wraps in a get expression to read
 * it.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object GetLabelType : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = "labelType")
    }
}
