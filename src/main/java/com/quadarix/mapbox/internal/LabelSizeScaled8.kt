/*
 * Supplies the two factors of a product in order: the feature's labelSize via get, then the
 * constant 8, so labelSize 2 yields 16.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * labelSize multiplied by 8
 * [ "*", ["get", "labelSize"], 8]
 */
internal object LabelSizeScaled8 : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.get(LabelSizeLookup)
        builder.literal(8)
    }
}
