/*
 * Appends a get of hasMarker, named through HasMarkerLookupExpression, and then true, as two
 * operands for the caller's comparison.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HasMarkerEqualsTrueLookupExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.get(HasMarkerLookupExpression)
        builder.literal(true)
    }
}
