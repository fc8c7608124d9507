/*
 * Appends 23 and then a product of GetLabelSizeValue's get and 2, as two consecutive arguments.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal val ZoomStop23LabelScaled: Expression.ExpressionBuilder.() -> Unit = { literal(23L); product(ScaledByTwoExpression) }
