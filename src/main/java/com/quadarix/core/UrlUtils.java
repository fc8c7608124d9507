package com.quadarix.core;

final class UrlUtils {

    private UrlUtils() {
    }

    /** The last path segment of the URL, with its query kept. */
    static String getFileName(String url) {
        int query = url.indexOf('?');
        return url.substring(url.lastIndexOf('/', query < 0 ? url.length() : query) + 1);
    }
}
