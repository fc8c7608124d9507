/*
 * Adds the key string held by GeneralAttributes.ISFEATURE as a literal, so changing that
 * attribute's value changes which feature property get reads.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder
import com.quadarix.mapbox.attributes.GeneralAttributes

/*
 * for the GeneralAttributes.ISFEATURE attribute
 * [ "get", GeneralAttributes.ISFEATURE ]
 */
internal object IsFeatureLookup : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(GeneralAttributes.ISFEATURE.attribute)
    }
}
