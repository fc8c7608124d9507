/*
 * Appends ["get", "circleSize"] and then the integer 2, so inside a product a circleSize of 5
 * gives 10.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val ScaledCircleSizeExpression: Expression.ExpressionBuilder.() -> Unit = { get(CircleSizeExpression); literal(2L) }
