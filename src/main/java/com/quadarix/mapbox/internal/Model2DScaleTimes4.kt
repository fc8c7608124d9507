/*
 * Supplies the two factors of a product in order: the feature's model2DScale via get, then the
 * constant 4, so scale 0.5 yields 2.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * model2DScale multiplied by 4
 * [ "*", ["get", "model2DScale"], 4]
 */
internal object Model2DScaleTimes4 : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.get(Model2DScaleLookup)
        builder.literal(4)
    }
}
