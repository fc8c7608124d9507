package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Puts the string "sortKey" in as a literal, identical to SortKeyProperty's output.
 */
internal val SortKeyOrderExpression: Expression.ExpressionBuilder.() -> Unit = { literal("sortKey") }
