package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/** Literal expression for the label halo width key. */
internal object LabelHaloWidthKeyExpression : (ExpressionBuilder) -> Unit {
    /**
     * Pushes the "labelHaloWidth" key name, identical to LabelHaloWidthExpression's key name.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("labelHaloWidth")
    }
}
