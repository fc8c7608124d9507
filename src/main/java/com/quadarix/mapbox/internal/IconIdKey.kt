package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper expression for icon id
 */
internal val IconIdKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("iconId")
}
