package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * stop at zoom 24: [ "*", ["get", "labelSize"], 4]
 */
internal object ZoomStop24LabelScaled : (ExpressionBuilder) -> Unit {

    /**
     * The zoom input comes before its output value; at zoom 24 a labelSize of 2 gives 8.
     */
    override fun invoke(builder: ExpressionBuilder) {
        // This stop must come after the zoom-23 label stop, because stop inputs have to ascend
        // across the expression.
        builder.literal(24)
        builder.product {
            get(LabelSizeLookupAlt)
            literal(4)
        }
    }
}
