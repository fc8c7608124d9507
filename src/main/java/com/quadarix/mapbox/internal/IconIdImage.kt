package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * Expression builder for the icon id image
 */
internal val IconIdImage: Expression.ExpressionBuilder.() -> Unit = {
    get(IconIdKey)
}
