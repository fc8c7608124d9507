/*
 * Appends the string "hasMarker" as one literal operand; HasMarkerEqualsTrueLookupExpression
 * passes it to get as the property name.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object HasMarkerLookupExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("hasMarker")
    }
}
