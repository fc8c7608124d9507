/*
 * Fills an interpolate expression in the order the builder expects: the exponential curve type
 * first, then zoom as the input, then five stops appended in sequence.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

// Exponential interpolation over zoom, ending with the circleSize stop at zoom 25
internal object CircleSizeZoomInterpolation : (InterpolatorBuilder) -> Unit {

    override fun invoke(builder: InterpolatorBuilder) {
        builder.exponential(ExponentialBaseTwoLiteralExpression)
        builder.zoom()
        builder.stop(StopScaleProduct)
        builder.stop(StopProductCircleSize)
        builder.stop(ZoomStop23CircleScaled)
        builder.stop(ZoomStop24CircleScaled)
        // Interpolation stop inputs must be strictly ascending, so this zoom-25 stop has to stay
        // last; circleSize 3 gives 24 there.
        builder.stop(ZoomStop25CircleScaled)
    }
}
