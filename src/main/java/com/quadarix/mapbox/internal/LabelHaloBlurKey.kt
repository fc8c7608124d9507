package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression block for label halo blur key.
 */
internal val LabelHaloBlurKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("labelHaloBlur")
}
