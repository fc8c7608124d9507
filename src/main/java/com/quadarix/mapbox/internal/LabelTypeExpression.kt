/*
 * Appends the string literal "labelType", which GraphicLabelTypeExpression wraps in a get for its
 * first operand.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val LabelTypeExpression: Expression.ExpressionBuilder.() -> Unit = { literal("labelType") }
