package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression to check polygon flag equals true.
 */
internal val PolygonFlagTrueCheck: Expression.ExpressionBuilder.() -> Unit = {
    get(PolygonFlagExpression)
    literal(true)
}
