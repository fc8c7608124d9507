package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression builder for the label graphic image
 */
internal val LabelGraphicImage: Expression.ExpressionBuilder.() -> Unit = {
    get(LabelGraphicIdKey)
}
