/*
 * Appends one operand, a get of the model2DImageId property, so the enclosing expression receives
 * each feature's own value.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object ImageFromModel2DImageIdExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.get(Model2DImageIdGetExpression)
    }
}
