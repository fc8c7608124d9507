/*
 * Builds one interpolation stop: the input zoom 25 first, then the labelSize-times-8 product as
 * its output, so labelSize 3 maps to 24.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * stop at zoom 25: [ "*", ["get", "labelSize"], 8]
 */
internal object ZoomStop25LabelScaled : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(25)
        builder.product(LabelSizeScaled8)
    }
}
