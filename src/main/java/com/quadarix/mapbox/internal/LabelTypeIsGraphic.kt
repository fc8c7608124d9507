/*
 * Appends a get of the labelType property, then MPLabelType.GRAPHIC.typeValue as a literal, which
 * is read each time invoke runs.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder
import com.quadarix.core.MPLabelType

internal object LabelTypeIsGraphic : (ExpressionBuilder) -> Unit {
    override fun invoke(builder: ExpressionBuilder) {
        builder.get { GetLabelType(this) }
        builder.literal(value = MPLabelType.GRAPHIC.typeValue)
    }
}
