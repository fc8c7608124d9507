package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Helper for the exponential zoom interpolation
 */
internal val ZoomScaleInterpolation: Expression.InterpolatorBuilder.() -> Unit = {
    exponential(ExponentialBaseTwo)
    zoom()
    stop(StopProductModel2DScale)
    stop(StopAtEighteenScale)
    stop(StopAtTwentyOneScale)
    stop(ZoomStop24Scaled)
    stop(StopAtTwentyFiveScale)
}
