/*
 * Adds the formattedLabel key as a literal string, the single argument of a get built from this
 * block.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "formattedLabel" property
 * [ "get", "formattedLabel" ]
 */
internal object FormattedLabelLookup : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("formattedLabel")
    }
}
