package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression
import org.junit.Assert.assertEquals
import org.junit.Test

class ZoomInterpolateFirstTest {
    @Test
    fun scalesLabelSizeByTwoToTheZoomMinus22() {
        val size = """["get","labelSize"]"""
        assertEquals(
            """["interpolate",["exponential",2],["zoom"],1,["*",$size,2.384185791015625E-7],""" +
                """22,["*",$size,1],23,["*",$size,2],24,["*",$size,4],25,["*",$size,8]]""",
            Expression.interpolate(ZoomInterpolateFirst).toJson()
        )
    }
}
