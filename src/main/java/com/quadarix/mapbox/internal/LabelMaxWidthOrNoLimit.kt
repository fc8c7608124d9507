package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Order matters: a get, then the label 0.0 and its output 9999999999.0, then a second get.
 */
internal val LabelMaxWidthOrNoLimit: Expression.ExpressionBuilder.() -> Unit = {
    get(LabelMaxWidthExpression)

    literal(0.0)
    literal(9999999999.0)
    get(LabelMaxWidthLimitExpression)
}
