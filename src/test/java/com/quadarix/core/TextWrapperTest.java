package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextWrapperTest {

    @Test
    public void wrapsALongLabelIntoLinesThatFit() {
        String label = "Conference room by the north staircase";
        int maxDp = 12;
        // The second argument is the text size in dp. The paint below uses the same size, so
        // measured widths match the wrap.
        String wrapped = TextWrapper.wrapText(label, 12, maxDp);

        Paint paint = new Paint();
        paint.setTextSize(DensityUtils.dpToPx(12));
        String[] lines = wrapped.split("\n");
        assertTrue(lines.length > 1);
        for (String line : lines) {
            // trim(), because a line may keep a space at its edge.
            assertTrue(line, paint.measureText(line.trim()) <= DensityUtils.dpToPx(maxDp));
        }
        // Nothing is lost: the lines hold the label's characters in order.
        assertEquals(label.replace(" ", ""), wrapped.replace("\n", "").replace(" ", ""));
        // A max width of 0 leaves the label as it is.
        assertEquals(label, TextWrapper.wrapText(label, 12, 0));
    }
}
