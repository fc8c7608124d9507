/*
 * Adds the iconId key as a literal string, the single argument of a get built from this block.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "iconId" property
 * [ "get", "iconId" ]
 */
internal object IconIdLookup : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("iconId")
    }
}
