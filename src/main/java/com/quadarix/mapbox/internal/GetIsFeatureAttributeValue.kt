/*
 * Appends the same GeneralAttributes.ISFEATURE.attribute literal as GetIsFeatureAttribute, so
 * either object supplies an identical key to a builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder
import com.quadarix.mapbox.attributes.GeneralAttributes

internal object GetIsFeatureAttributeValue : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = GeneralAttributes.ISFEATURE.attribute)
    }
}
