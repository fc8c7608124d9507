/*
 * Appends the string literal "labelSize" as a single argument to the enclosing builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val LabelSizeExpression: Expression.ExpressionBuilder.() -> Unit = { literal("labelSize") }
