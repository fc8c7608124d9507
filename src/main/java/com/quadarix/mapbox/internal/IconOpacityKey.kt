package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression for icon opacity key.
 */
internal val IconOpacityKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("iconOpacity")
}
