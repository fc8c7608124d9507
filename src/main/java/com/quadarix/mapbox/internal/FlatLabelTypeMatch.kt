package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.quadarix.core.MPLabelType

/**
 * Expression for FLAT label type match.
 */
internal val FlatLabelTypeMatch: Expression.ExpressionBuilder.() -> Unit = {
    get(LabelTypeGetExpression)
    literal(MPLabelType.FLAT.typeValue)
}
