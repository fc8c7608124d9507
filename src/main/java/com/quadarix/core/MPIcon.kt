package com.quadarix.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import java.util.EnumMap
import kotlin.math.abs

/**
 * Directional icon
 * Single icon image with align as a key
 * One icon has one align: CENTER_LEFT etc..
 * Image creates from icons and cached
 */
class MPIcon(layer: IconLayer) {

    //icon size calculates on first request
    private var size: RectF? = null

    //final compiled image
    private var image: Bitmap? = null

    //icons image
    private val icons = EnumMap<MPAlign, Bitmap>(MPAlign::class.java)

    //bounds of icons pieces
    private val iconRects = EnumMap<MPAlign, RectF>(MPAlign::class.java)

    init {
        if (layer.icon != null) {
            // Only one bitmap per alignment; a null icon leaves that alignment empty.
            icons[layer.alignment] = layer.icon!!
        }
    }


    /**
     * Icon consists of multiple icon images
     * So full icon size depends on icon images size and their positions
     */
    private fun calculateSize():RectF {

        //set compensated rects for icons
        val icon = icons[MPAlign.CENTER]

        // Without a CENTER icon the other icons get no rects, so draw() produces a 1x1 empty
        // bitmap.
        if (icon == null) {
            //create default icon
            return RectF(0f, 0f, 1f, 1f)
        }

        val baseRect = RectF(
                0f,
                0f,
                icon.width.toFloat(),
                icon.height.toFloat()
        )
        // Centres the base icon on the origin so side icons can be placed around it.
        baseRect.offset(-(icon.width / 2f), -(icon.height / 2f))
        iconRects[MPAlign.CENTER] = RectF(baseRect)

        // Side icons sit at 90% of the half-size, overlapping the centre icon slightly; for a
        // 40x20 icon corX is 18 and corY is 9.
        val iconDistance = 0.9f

        val corX = (icon.width / 2f) * iconDistance
        val corY = (icon.height / 2f) * iconDistance

        icons.forEach {
            if (it.key == MPAlign.CENTER) {
                return@forEach
            }

            //pre pend offset for each rect
            val iconRect = RectF(
                0f,
                0f,
                it.value.width.toFloat(),
                it.value.height.toFloat()
            )
            iconRect.offset(
                    -(it.value.width / 2f),
                    -(it.value.height / 2f)
            )

            //compensate offset for all aligns
            when (it.key) {
                MPAlign.CENTER_RIGHT -> iconRect.offset(corX, 0f)
                MPAlign.RIGHT_TOP -> iconRect.offset(corX, -corY)
                MPAlign.CENTER_TOP -> iconRect.offset(0f, -corY)
                MPAlign.LEFT_TOP -> iconRect.offset(-corX, -corY)
                MPAlign.CENTER_LEFT -> iconRect.offset(-corX, 0f)
                MPAlign.LEFT_BOTTOM -> iconRect.offset(-corX, corY)
                MPAlign.CENTER_BOTTOM -> iconRect.offset(0f, corY)
                MPAlign.RIGHT_BOTTOM -> iconRect.offset(corX, corY)
                MPAlign.CENTER -> {}
            }

            //calculate resulted icon consists of all draws rects
            baseRect.union(iconRect)

            iconRects[it.key] = iconRect
        }

        //rebase bitmap rects
        val dx = abs(baseRect.left)
        val dy = abs(baseRect.top)
        for (rect in  iconRects.values) {
            rect.offset(dx, dy)
        }

        baseRect.offset(dx, dy)
        size = baseRect

        //all rects initializes
        return baseRect
    }

    /**
     * Update image component
     */
    fun add(layer: IconLayer) {
        synchronized(icons) {
            val exists = icons[layer.alignment]

            if (layer.icon != null) {
                // Compares by reference, so only a different bitmap object invalidates the cached
                // image and size.
                if (exists != layer.icon) {
                    icons[layer.alignment] = layer.icon!!
                    // Clearing both caches forces the next draw() or getSize() to rebuild from the
                    // new icon set.
                    image = null
                    size = null
                }
            }
        }
    }

    fun draw() : Bitmap
    {
        synchronized(icons) {
            // draw() and getSize() lock icons, as add and remove do, so the image is built from
            // one icon set.
            if (image != null) {
                return image!!
            }

            //draw icons

            val baseRect = calculateSize()

            // Width and height are truncated to whole pixels, so a fractional union loses up to one
            // pixel.
            val imageBitmap = Bitmap.createBitmap(
                    baseRect.width().toInt(),
                    baseRect.height().toInt(),
                    Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(imageBitmap)

            icons.forEach {
                // Icons without a computed rect, which happens when there is no CENTER icon, are
                // skipped.
                val rect = iconRects[it.key] ?: return@forEach
                canvas.drawBitmap(it.value, null, rect, Paint())
            }

            image = imageBitmap
            return imageBitmap
        }
    }

    fun getSize() : RectF
    {
        synchronized(icons) {
            if (size != null) {
                return size!!
            }

            return calculateSize()
        }
    }

    fun remove(layer: IconLayer)
    {
        synchronized(icons) {
            if (icons.remove(layer.alignment) != null) {
                image = null
                size = null
            }
        }
    }
}
