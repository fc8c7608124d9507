package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper for the 25 zoom stop
 */
internal val StopAtTwentyFiveScale: Expression.ExpressionBuilder.() -> Unit = {
    literal(25L)
    product(ProductWithEight)
}
