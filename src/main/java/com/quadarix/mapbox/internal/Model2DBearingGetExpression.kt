/*
 * Appends the string "model2DBearing" as one literal operand, ready to serve as a property name
 * inside a get.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object Model2DBearingGetExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("model2DBearing")
    }
}
