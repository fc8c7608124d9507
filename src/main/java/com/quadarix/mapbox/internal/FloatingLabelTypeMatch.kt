package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.quadarix.core.MPLabelType

/**
 * Expression for FLOATING label type match.
 */
internal val FloatingLabelTypeMatch: Expression.ExpressionBuilder.() -> Unit = {
    get(LabelTypeKey)
    literal(MPLabelType.FLOATING.typeValue)
    get(FormattedLabelProperty)
    literal("")
}
