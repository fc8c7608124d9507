package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression block for getting formatted label.
 */
internal val FormattedLabelSource: Expression.ExpressionBuilder.() -> Unit = {
    literal("formattedLabel")
}
