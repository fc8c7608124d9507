package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression for label max width match, zero meaning no limit.
 */
internal val LabelMaxWidthOrNoLimitMatch: Expression.ExpressionBuilder.() -> Unit = {
    get(LabelMaxWidthLookup)
    literal(0.0)
    literal(9999999999.0)
    get(LabelMaxWidthKey)
}
