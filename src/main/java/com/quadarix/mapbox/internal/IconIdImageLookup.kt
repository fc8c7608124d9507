package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * image named by the "iconId" property
 * [ "image", [ "get", "iconId" ] ]
 */
internal object IconIdImageLookup : (ExpressionBuilder) -> Unit {

    /**
     * Only the inner get is built here, and the enclosing image wraps it.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.get(IconIdLookup)
    }
}
