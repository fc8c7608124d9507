package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Value literal expression for the halo blur attribute. */
internal object LabelHaloBlurValueExpression : (ExpressionBuilder) -> Unit {
    /**
     * Same "labelHaloBlur" key as the halo blur and halo blur key expressions.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelHaloBlur")
    }
}
