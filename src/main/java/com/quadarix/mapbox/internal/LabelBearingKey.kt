package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression for label bearing key.
 */
internal val LabelBearingKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("labelBearing")
}
