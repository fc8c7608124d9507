package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression for label halo width key.
 */
internal val LabelHaloWidthKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("labelHaloWidth")
}
