/*
 * Appends the string literal "labelColor" to the builder; the object holds no state, so one
 * instance serves every expression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Label color expression. */
internal object LabelColorExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelColor")
    }
}
