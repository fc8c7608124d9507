package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper block for equality checks
 */
internal val EqualityChecksBlock: Expression.ExpressionBuilder.() -> Unit = {
    eq(GraphicLabelTypeExpression)
    eq(HasCollisionIsTrue)
    eq(IsFeatureEquals)
}
