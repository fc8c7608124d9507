package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper get for the route markers' formatted label
 */
internal val FormattedLabelLiteral: Expression.ExpressionBuilder.() -> Unit = {
    literal("formattedLabel")
}
