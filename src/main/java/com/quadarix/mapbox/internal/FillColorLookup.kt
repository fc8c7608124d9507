/*
 * Adds the fillColor key as a literal string, the single argument of a get built from this block.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "fillColor" property
 * [ "get", "fillColor" ]
 */
internal object FillColorLookup : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("fillColor")
    }
}
