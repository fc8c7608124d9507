/*
 * Adds the model2DScale key as a literal string, giving a get the same argument that
 * Model2DScaleLookup gives.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "model2DScale" property
 * [ "get", "model2DScale" ]
 */
internal object Model2DScaleLookupAlt : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("model2DScale")
    }
}
