package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * image for the value looked up by ImageNameKey
 * [ "image", [ "get", ... ] ]
 */
internal object IconImageLookup : (ExpressionBuilder) -> Unit {

    /**
     * Only the get argument is built here, and the surrounding image expression resolves the
     * returned name against the images registered in the style.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.get(ImageNameKey)
    }
}
