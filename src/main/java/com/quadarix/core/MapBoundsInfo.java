package com.quadarix.core;

/**
 * The map's padding in pixels: the parts of the map view that app views cover.
 */
final class MapBoundsInfo {
    private final int mStart;
    private final int mTop;
    private final int mEnd;
    private final int mBottom;

    /**
     * Fields are final; a padding change needs a new instance.
     */
    MapBoundsInfo(int start, int top, int end, int bottom) {
        mStart = start;
        mTop = top;
        mEnd = end;
        mBottom = bottom;
    }

    int getStart() {
        return mStart;
    }

    int getTop() {
        return mTop;
    }

    int getEnd() {
        return mEnd;
    }

    int getBottom() {
        return mBottom;
    }
}
