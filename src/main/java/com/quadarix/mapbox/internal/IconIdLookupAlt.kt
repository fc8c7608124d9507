/*
 * Adds the iconId key as a literal string, giving a get the same argument that IconIdLookup gives.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "iconId" property
 * [ "get", "iconId" ]
 */
internal object IconIdLookupAlt : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("iconId")
    }
}
