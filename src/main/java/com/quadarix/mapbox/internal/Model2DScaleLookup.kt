/*
 * Adds the model2DScale key as a literal string, the single argument of a get built from this
 * block.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "model2DScale" property
 * [ "get", "model2DScale" ]
 */
internal object Model2DScaleLookup : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("model2DScale")
    }
}
