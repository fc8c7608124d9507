package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Puts the string "labelMaxWidth" in as a literal, used as the last get in
 * LabelMaxWidthOrNoLimit.
 */
internal val LabelMaxWidthLimitExpression: Expression.ExpressionBuilder.() -> Unit = { literal("labelMaxWidth") }
