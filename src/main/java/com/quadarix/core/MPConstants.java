package com.quadarix.core;

import java.util.regex.Pattern;

/**
 * The URL patterns ignore case and must match the whole string, so IMAGE_URL_PATTERN rejects
 * "a.png#x" because of the fragment.
 */
final class MPConstants {

    private MPConstants() {
    }

    /** The tokens of a label template that stand for the location's name and external id. */
    static final Pattern labelTokenPattern = Pattern.compile("\\{\\{name\\}\\}");
    /**
     * Matches the literal {{externalId}}; braces are escaped because a regex reads them as a
     * quantifier.
     */
    static final Pattern externalIdPattern = Pattern.compile("\\{\\{externalId\\}\\}");

    /** A URL of an image file, with an optional query. */
    static final Pattern IMAGE_URL_PATTERN =
            Pattern.compile("(?i)^https?://.+\\.(png|jpe?g|gif|webp|bmp)(\\?.*)?$");

    /** A URL of the backend's image service; icons from it are asked for in the size they are drawn at. */
    static final Pattern IMAGE_ENDPOINT = Pattern.compile("(?i)^https?://[^/]+/images/[^/?#]+(\\?.*)?$");
}
