package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper expression for label max width
 */
internal val LabelMaxWidthKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("labelMaxWidth")
}
