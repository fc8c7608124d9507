package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression for stroke width key.
 */
internal val StrokeWidthKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("strokeWidth")
}
