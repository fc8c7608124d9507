/*
 * Supplies the attribute name held by GeneralAttributes.IS2DFEATURE as a literal;
 * Is2DFeatureEqualsExpression reads it with get and pairs it with true.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder
import com.quadarix.mapbox.attributes.GeneralAttributes

/** Get expression for the 2D feature attribute. */
internal object Is2DFeatureExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(GeneralAttributes.IS2DFEATURE.attribute)
    }
}
