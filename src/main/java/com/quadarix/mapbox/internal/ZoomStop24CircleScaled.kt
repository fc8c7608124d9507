package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * stop at zoom 24: [ "*", ["get", "circleSize"], 4]
 */
internal object ZoomStop24CircleScaled : (ExpressionBuilder) -> Unit {

    /**
     * The zoom input comes before its output value; at zoom 24 a circleSize of 3 gives 12.
     */
    override fun invoke(builder: ExpressionBuilder) {
        // This stop must come after the zoom-23 stop, because stop inputs have to ascend across
        // the expression.
        builder.literal(24)
        builder.product {
            get(CircleSizeValueExpression)
            literal(4)
        }
    }
}
