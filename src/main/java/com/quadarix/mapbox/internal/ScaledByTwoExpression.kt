/*
 * Appends a get built from GetLabelSizeValue and then the integer literal 2, as two arguments in
 * that order.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val ScaledByTwoExpression: Expression.ExpressionBuilder.() -> Unit = { get(GetLabelSizeValue); literal(2L) }
