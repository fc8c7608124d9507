/*
 * Supplies an equality check's two operands in order: the feature's ISFEATURE attribute, read
 * through IsFeatureLookup, then the literal true.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * [ "==", ["get", GeneralAttributes.ISFEATURE], true]
 */
internal object IsFeatureEquals : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.get(IsFeatureLookup)
        builder.literal(true)
    }
}
