package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Get expression for the formatted label from the feature. */
internal object FormattedLabelExpression : (ExpressionBuilder) -> Unit {

    /**
     * Emits only the property name; an enclosing get expression reads the feature's
     * "formattedLabel" value.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("formattedLabel")
    }
}
