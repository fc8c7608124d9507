/*
 * Adds a stop pair to the builder: the overlay's configured transition level as input, followed by
 * the output 0.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/**
 * The stop expression at the QuadaRix transition level.
 */
internal class TransitionLevelStopExpression(
    private val overlay: TileOverlay
) : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        // Read from the config at each invoke, not at construction.
        builder.literal(overlay.config.quadaRixTransitionLevel)
        builder.literal(0L)
    }
}
