/*
 * Appends the string literal sortKey as the only argument to the calling builder.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object GetSortKey : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.literal(value = "sortKey")
    }
}
