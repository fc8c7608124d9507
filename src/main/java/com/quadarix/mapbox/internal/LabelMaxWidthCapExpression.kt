/*
 * Appends the string literal "labelMaxWidth" to the enclosing builder as a single argument.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val LabelMaxWidthCapExpression: Expression.ExpressionBuilder.() -> Unit = { literal("labelMaxWidth") }
