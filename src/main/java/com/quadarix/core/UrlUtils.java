package com.quadarix.core;

final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * The last path segment of the URL, with its query kept, after a hash of the URL without its
     * query, so that files of one name in two folders get two names.
     */
    static String getFileName(String url) {
        int query = url.indexOf('?');
        int end = query < 0 ? url.length() : query;
        return Integer.toHexString(url.substring(0, end).hashCode()) + "-" + url.substring(url.lastIndexOf('/', end) + 1);
    }
}
