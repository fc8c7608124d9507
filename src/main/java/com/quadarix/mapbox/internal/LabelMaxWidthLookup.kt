/*
 * Adds the labelMaxWidth key as a literal string, the single argument of a get built from this
 * block.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "labelMaxWidth" property
 * [ "get", "labelMaxWidth" ]
 */
internal object LabelMaxWidthLookup : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelMaxWidth")
    }
}
