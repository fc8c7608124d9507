/*
 * Appends 23 and then ["*", ["get", "circleSize"], 2], so a circleSize of 4 makes the second
 * argument 8.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val ZoomStop23CircleScaled: Expression.ExpressionBuilder.() -> Unit = { literal(23L); product(ScaledCircleSizeExpression) }
