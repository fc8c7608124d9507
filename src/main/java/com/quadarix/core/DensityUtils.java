package com.quadarix.core;

import android.content.res.Resources;

final class DensityUtils {

    private DensityUtils() {
    }

    static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    static int dpToPx(int dp) {
        return Math.round(dp * getDensity());
    }

    static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
