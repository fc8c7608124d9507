package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Literal expression for the label halo width keys. */
internal object LabelHaloWidthExpression : (ExpressionBuilder) -> Unit {

    /**
     * Same "labelHaloWidth" key as LabelHaloWidthKeyExpression; keep both in step.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelHaloWidth")
    }
}
