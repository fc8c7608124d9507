/*
 * Adds the sortKey key as a literal string, giving a get the same argument that SortKeyLookup
 * gives.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "sortKey" property
 * [ "get", "sortKey" ]
 */
internal object SortKeyLookupAlt : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("sortKey")
    }
}
