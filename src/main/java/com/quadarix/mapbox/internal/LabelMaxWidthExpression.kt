/*
 * Appends the string literal "labelMaxWidth", which LabelMaxWidthOrNoLimit wraps in its first get.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val LabelMaxWidthExpression: Expression.ExpressionBuilder.() -> Unit = { literal("labelMaxWidth") }
