/*
 * Appends the integer 1, followed by the product expression from ProductModel2DScale, which
 * evaluates to model2DScale times 2.384185791015625E-7.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object StopProductModel2DScale : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = 1L)
        builder.product { ProductModel2DScale(this) }
    }
}
