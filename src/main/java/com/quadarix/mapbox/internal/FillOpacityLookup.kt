/*
 * Adds the fillOpacity key as a literal string, the single argument of a get built from this
 * block.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "fillOpacity" property
 * [ "get", "fillOpacity" ]
 */
internal object FillOpacityLookup : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("fillOpacity")
    }
}
