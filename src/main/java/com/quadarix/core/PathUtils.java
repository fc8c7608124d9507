package com.quadarix.core;

final class PathUtils {

    private PathUtils() {
    }

    /** Appends the parts to the builder and returns the whole. */
    static String concat(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        // The builder keeps the parts, so reusing it adds to its earlier text; no separator is put
        // between them.
        return builder.toString();
    }
}
