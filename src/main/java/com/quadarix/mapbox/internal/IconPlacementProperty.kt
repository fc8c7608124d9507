package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper to access icon placement property
 */
internal val IconPlacementProperty: Expression.ExpressionBuilder.() -> Unit = {
    literal("iconPlacement")
}
