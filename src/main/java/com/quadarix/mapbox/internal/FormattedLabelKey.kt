package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression block for formatted label key.
 */
internal val FormattedLabelKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("formattedLabel")
}
