package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper to access label max width property
 */
internal val LabelMaxWidthProperty: Expression.ExpressionBuilder.() -> Unit = {
    literal("labelMaxWidth")
}
