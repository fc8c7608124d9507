package com.quadarix.core;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks how the icon composes its layers. A layer's offset comes from its alignment and the size
 * of the centre layer.
 */
@RunWith(RobolectricTestRunner.class)
public class MPIconTest {

    @Test
    public void composesAlignedLayersIntoTheUnionOfTheirRects() {
        MPIcon icon = new MPIcon(new IconLayer(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), MPAlign.CENTER));
        // A 10x10 badge at the right edge sits 0.9 x half the width (18 px) from the centre.
        icon.add(new IconLayer(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), MPAlign.CENTER_RIGHT));

        Bitmap image = icon.draw();
        // Centre 40x20 at x 0..40, centre x 20. The badge centre is at 20 + 18 = 38, so it spans
        // 33..43 and the union is 43 wide.
        assertEquals(43, image.getWidth());
        // The 10 px badge is centred vertically within the 20 px height, so the height stays 20.
        assertEquals(20, image.getHeight());
        assertEquals(new RectF(0, 0, 43, 20), icon.getSize());

        // Without a centre icon nothing can be placed.
        icon.remove(new IconLayer(null, MPAlign.CENTER));
        // draw still returns a bitmap, 1 px wide, rather than failing.
        assertEquals(1, icon.draw().getWidth());
    }
}
