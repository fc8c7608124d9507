/*
 * Adds the circleSize key as a literal string, the single argument when this block is passed to
 * get.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * for the "circleSize" property
 * [ "get", "circleSize" ]
 */
internal object CircleSizeLookup : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.literal("circleSize")
    }
}
