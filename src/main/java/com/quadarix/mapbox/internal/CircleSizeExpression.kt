/*
 * Appends the string literal "circleSize" as one argument to the enclosing builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val CircleSizeExpression: Expression.ExpressionBuilder.() -> Unit = { literal("circleSize") }
