/*
 * Appends the string literal "labelMaxWidth" as a single argument to the enclosing builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val LabelMaxWidthTextExpression: Expression.ExpressionBuilder.() -> Unit = { literal("labelMaxWidth") }
