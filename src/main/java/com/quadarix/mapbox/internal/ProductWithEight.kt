package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper sub-expression for the scale multiplication
 */
internal val ProductWithEight: Expression.ExpressionBuilder.() -> Unit = {
    get(Model2DScaleLookupAlt)
    literal(8L)
}
