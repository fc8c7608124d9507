package com.quadarix.core;

/**
 * The kinds of icon source, in the order MPDisplayRule.refreshIcon switches on them.
 */
enum IconSourceType {
    BITMAP,
    URL,
    RESOURCE,
    DRAWABLE,
    NONE;

    /**
     * The index of a kind numbered from 1 (1 bitmap ... 4 drawable, 5 none); none gives 4, which
     * no icon branch takes.
     */
    static int ordinal(int kind) {
        // A kind below 1 or above 5 throws ArrayIndexOutOfBoundsException.
        return values()[kind - 1].ordinal();
    }
}
