/*
 * Appends two operands, a get of the GeneralAttributes.ISFEATURE attribute and then true, for the
 * comparison the caller builds.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object IsFeatureEqualsTrueExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.get(IsFeatureAttributeGetExpression)
        builder.literal(true)
    }
}
