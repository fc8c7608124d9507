/*
 * Appends two operands, one level past the overlay's configured quadaRixTransitionLevel and then
 * 1, reading the level anew on every invoke.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal class TransitionEndStopExpression(
    private val tileOverlay: TileOverlay
) : (ExpressionBuilder) -> Unit {
    /**
     * For a transition level of 17.5, this appends 18.5 then 1.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(tileOverlay.config.quadaRixTransitionLevel + 1)
        // The fixed value 1 must follow the shifted level, since the pair is read in that order.
        builder.literal(1L)
    }
}
