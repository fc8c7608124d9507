package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression for stroke color key.
 */
internal val StrokeColorKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("strokeColor")
}
