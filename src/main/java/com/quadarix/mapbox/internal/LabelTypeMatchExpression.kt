/*
 * Builds match-style arguments that yield the value read through FormattedLabelSource for FLOATING
 * labels, else an empty string.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder
import com.quadarix.core.MPLabelType

/** LabelType check in the 'match' expression. */
internal object LabelTypeMatchExpression : (ExpressionBuilder) -> Unit {
    /**
     * Order is input, label, output, fallback; swapping any pair changes which value the
     * comparison returns.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.get(LabelTypeProperty)
        builder.literal(MPLabelType.FLOATING.typeValue)
        builder.get(FormattedLabelSource)
        builder.literal("")
    }
}
