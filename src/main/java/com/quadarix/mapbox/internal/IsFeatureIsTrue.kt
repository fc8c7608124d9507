/*
 * Appends a get of the GeneralAttributes.ISFEATURE.attribute property followed by the boolean
 * literal true, in that order.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object IsFeatureIsTrue : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.get { GetIsFeatureAttribute(this) }
        builder.literal(value = true)
    }
}
