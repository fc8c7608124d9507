package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.quadarix.mapbox.attributes.GeneralAttributes

/**
 * Expression to retrieve polygon flag from feature.
 */
internal val PolygonFlagExpression: Expression.ExpressionBuilder.() -> Unit = {
    literal(GeneralAttributes.ISPOLYGON.attribute)
}
