package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression block for icon placement key.
 */
internal val IconPlacementKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("iconPlacement")
}
