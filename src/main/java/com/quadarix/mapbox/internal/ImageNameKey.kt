package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Key for the icon image name: "iconId", read as [ "get", "iconId" ]
 */
internal val ImageNameKey: Expression.ExpressionBuilder.() -> Unit = {
    literal("iconId")
}
