/*
 * Fills an interpolate expression in the builder's required order: the exponential curve type
 * first, then zoom as the input, then five stops appended in sequence.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

// Exponential interpolation over zoom, ending with the labelSize stop at zoom 25
internal object LabelSizeZoomInterpolation : (InterpolatorBuilder) -> Unit {

    override fun invoke(builder: InterpolatorBuilder) {
        builder.exponential(ExponentialBaseTwoExpression)
        builder.zoom()
        builder.stop(ScaledProductStopExpression)
        builder.stop(StopProductLabelSize)
        builder.stop(ZoomStop23LabelScaled)
        builder.stop(ZoomStop24LabelScaled)
        // Interpolation stop inputs must be strictly ascending, so this zoom-25 stop has to stay
        // last; labelSize 2 gives 16 there.
        builder.stop(ZoomStop25LabelScaled)
    }
}
