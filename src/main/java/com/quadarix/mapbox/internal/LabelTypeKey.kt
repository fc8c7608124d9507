package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper expression for label type
 */
internal val LabelTypeKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("labelType")
}
