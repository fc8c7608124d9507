package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

// This helper enum is used in order to adapt to the encoding and deserialization logic.
// There is a conversion utility function to convert from MPBadgePosition to BadgePlacement and to MPAlign.
// This enum is only used for easier json deserialization and should be considered an internal enum type to this package.
enum BadgePlacement
{
    /**
     * Each serialized name equals its constant name, so renaming a constant alone does not change
     * the json it reads.
     */
    @SerializedName("BOTTOM_RIGHT")
    BOTTOM_RIGHT(MPBadgePosition.bottomRight),

    @SerializedName("BOTTOM_LEFT")
    BOTTOM_LEFT(MPBadgePosition.bottomLeft),

    @SerializedName("TOP_RIGHT")
    TOP_RIGHT(MPBadgePosition.topRight),

    @SerializedName("TOP_LEFT")
    TOP_LEFT(MPBadgePosition.topLeft);

    MPBadgePosition position;

    BadgePlacement(MPBadgePosition position) {
        this.position = position;
    }

    /**
     * Any value other than bottom left, bottom right or top left maps to TOP_RIGHT. A null
     * argument throws, because equals is called on it.
     */
    static BadgePlacement fromBadgePosition(MPBadgePosition badgePosition) {
        if (badgePosition.equals(MPBadgePosition.bottomLeft)){
            return BOTTOM_LEFT;
        }
        else if (badgePosition.equals(MPBadgePosition.bottomRight)){
            return BOTTOM_RIGHT;
        }
        else if (badgePosition.equals(MPBadgePosition.topLeft)){
            return TOP_LEFT;
        }
        else {
            return TOP_RIGHT;
        }
    }

    /**
     * Badge corners map onto horizontal then vertical alignment. The default branch sends any
     * unmatched value to LEFT_BOTTOM.
     */
    MPAlign toAlign() {
        switch (this) {
            case TOP_LEFT:
                return MPAlign.LEFT_TOP;
            case TOP_RIGHT:
                return MPAlign.RIGHT_TOP;
            case BOTTOM_RIGHT:
                return MPAlign.RIGHT_BOTTOM;
            case BOTTOM_LEFT:
            default:
                return MPAlign.LEFT_BOTTOM;
        }
    }
}
