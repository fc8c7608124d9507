package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper to access formatted label property
 */
internal val FormattedLabelProperty: Expression.ExpressionBuilder.() -> Unit = {
    literal("formattedLabel")
}
