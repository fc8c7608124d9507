package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper for icon placement property
 */
internal val IconPlacementLookup: Expression.ExpressionBuilder.() -> Unit = {
    literal("iconPlacement")
}
