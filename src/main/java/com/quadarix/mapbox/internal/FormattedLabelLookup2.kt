package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Second helper get for formatted label
 */
internal val FormattedLabelLookup2: Expression.ExpressionBuilder.() -> Unit = {
    literal("formattedLabel")
}
