/*
 * Adds the labelOffSet key, capital S included, as a literal; get matches property names exactly,
 * so the data must use this spelling.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "labelOffSet" property
 * [ "get", "labelOffSet" ]
 */
internal object LabelOffsetLookup : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelOffSet")
    }
}
