/*
 * Appends GeneralAttributes.ISFEATURE.attribute as a string literal, and IsFeatureIsTrue passes it
 * to get as the property key to read.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder
import com.quadarix.mapbox.attributes.GeneralAttributes

internal object GetIsFeatureAttribute : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = GeneralAttributes.ISFEATURE.attribute)
    }
}
