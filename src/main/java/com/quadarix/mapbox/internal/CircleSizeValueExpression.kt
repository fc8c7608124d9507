/*
 * Appends the string literal "circleSize" to the enclosing builder, the same output as
 * CircleSizeExpression.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val CircleSizeValueExpression: Expression.ExpressionBuilder.() -> Unit = { literal("circleSize") }
