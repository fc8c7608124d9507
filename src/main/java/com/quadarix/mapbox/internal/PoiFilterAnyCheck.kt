package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

/*
 * true if any of the three equality checks holds
 * [ "any", [ "==", ... ], [ "==", ... ], [ "==", ... ] ]
 */
internal object PoiFilterAnyCheck : (ExpressionBuilder) -> Unit {

    /**
     * Any evaluates the checks in order and stops at the first true one, so reordering affects
     * short circuiting but not the result.
     */
    override fun invoke(builder: ExpressionBuilder) {
        // A feature passes if any one check holds, so adding a check can only let more features
        // in.
        builder.eq(IsFeatureEqualsTrueExpression)
        builder.eq(HasMarkerEqualsTrueLookupExpression)
        builder.eq(HasCollisionIsTrue)
    }
}
