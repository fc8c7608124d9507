/*
 * Appends the string literal "sortKey" as a single argument to the enclosing builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val SortKeyProperty: Expression.ExpressionBuilder.() -> Unit = { literal("sortKey") }
