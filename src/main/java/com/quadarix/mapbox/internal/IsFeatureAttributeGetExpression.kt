/*
 * Appends the value held in GeneralAttributes.ISFEATURE.attribute as one literal operand;
 * IsFeatureEqualsTrueExpression passes it to get as the property name.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder
import com.quadarix.mapbox.attributes.GeneralAttributes

internal object IsFeatureAttributeGetExpression : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(GeneralAttributes.ISFEATURE.attribute)
    }
}
