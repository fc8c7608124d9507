/*
 * Appends ["get", "labelType"] and then the literal typeValue of MPLabelType.GRAPHIC, giving the
 * enclosing operator two operands in that order.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.quadarix.core.MPLabelType

internal val GraphicLabelTypeExpression: Expression.ExpressionBuilder.() -> Unit =
    { get(LabelTypeExpression); literal(MPLabelType.GRAPHIC.typeValue) }
