package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * image named by the "iconId" property
 * [ "image", [ "get", "iconId" ] ]
 */
internal object IconIdImageLookupAlt : (ExpressionBuilder) -> Unit {

    /**
     * This builds the same expression as IconIdImageLookup through the alternate key object.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.get(IconIdLookupAlt)
    }
}
