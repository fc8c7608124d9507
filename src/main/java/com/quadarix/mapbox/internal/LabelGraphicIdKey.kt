package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper expression for label graphic id
 */
internal val LabelGraphicIdKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("labelGraphicId")
}
