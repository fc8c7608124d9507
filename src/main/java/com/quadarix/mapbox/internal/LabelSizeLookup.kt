/*
 * Adds the labelSize key as a literal string, the single argument of a get built from this block.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "labelSize" property
 * [ "get", "labelSize" ]
 */
internal object LabelSizeLookup : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelSize")
    }
}
