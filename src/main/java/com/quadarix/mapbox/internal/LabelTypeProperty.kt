package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper to access label type property
 */
internal val LabelTypeProperty: Expression.ExpressionBuilder.() -> Unit = {
    literal("labelType")
}
