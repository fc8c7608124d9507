/*
 * Adds the labelSize key as a literal string, giving a get the same argument that LabelSizeLookup
 * gives.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "labelSize" property
 * [ "get", "labelSize" ]
 */
internal object LabelSizeLookupAlt : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelSize")
    }
}
