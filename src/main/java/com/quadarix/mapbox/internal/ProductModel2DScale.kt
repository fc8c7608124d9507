/*
 * Appends a get of model2DScale and the literal 2.384185791015625E-7; StopProductModel2DScale
 * multiplies them, so model2DScale 1 yields 2.384185791015625E-7.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object ProductModel2DScale : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.get { GetModel2DScale(this) }
        builder.literal(value = 2.384185791015625E-7)
    }
}
