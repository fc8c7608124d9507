/*
 * Appends the string literal "labelOpacity" as a single argument to the enclosing builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val LabelOpacityExpression: Expression.ExpressionBuilder.() -> Unit = { literal("labelOpacity") }
