package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.quadarix.mapbox.attributes.GeneralAttributes

/**
 * Expression block for is3DFeature key.
 */
internal val Is3DFeatureKey: Expression.ExpressionBuilder.() -> Unit = {
    literal(GeneralAttributes.IS3DFEATURE.attribute)
}
