/*
 * Gathers fixed default styling values as static constants, some at top level and the rest in
 * small nested classes grouped by topic. Nothing here is computed at runtime, so callers read the
 * constants directly.
 */
package com.quadarix.core;

/**
 * Class facilitating the access to default styling values.
 * Topics should be readily organized into relevant inner classes.
 */
class DefaultStyles {

    /**
     * This differs from IconDefaults.size (24 by 28), and the placement below differs from
     * IconDefaults.placement, so the default a caller gets depends on which constant it reads.
     */
    static final MPIconSize defaultIconSize = new MPIconSize(20, 20);

    static final MPLabelType defaultLabelType = MPLabelType.FLOATING;

    static final MPIconPlacement defaultIconPlacement = MPIconPlacement.CENTER;

    final static class IconDefaults {

        static final MPIconPlacement placement = MPIconPlacement.ABOVE;
        static final MPIconSize size = new MPIconSize(24, 28);

    }

    final static class BadgeDefaults {

        static final MPBadgePosition position = MPBadgePosition.topLeft;
    }

    final static class LocationIconDefaults {

        /**
         * Refers to a drawable resource bundled with the library.
         */
        static final int drawableId = com.quadarix.core.R.drawable.misdk_ic_my_location;
        static final MPIconSize size = new MPIconSize(23, 23);
    }

    final static class AnchorDefaults {

        static final BadgePlacement anchor = BadgePlacement.TOP_LEFT;
    }

    final static class LabelGraphicDefaults {

        static final MPLabelGraphic graphic = new MPLabelGraphic(
                "https://app.example/cms/assets/graphic-labels/graphic-label-lightgray.png",
                new int[][]{{15, 64}}, new int[][]{{15, 16}},
                new int[]{10, 10, 69, 22});
        static final MPLabelPosition position = MPLabelPosition.BOTTOM;
    }

    final static class ScaleDefaults {

        static final Float scale = 1f;
    }

}
