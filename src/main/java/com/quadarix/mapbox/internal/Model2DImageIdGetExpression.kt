/*
 * Appends the string "model2DImageId" as one literal operand; ImageFromModel2DImageIdExpression
 * passes it to get as the property name.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object Model2DImageIdGetExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("model2DImageId")
    }
}
