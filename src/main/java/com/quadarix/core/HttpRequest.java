/*
 * A request is built in steps with HttpRequestBuilder and is then read through getters only. The
 * builder defaults to GET and leaves the content type at 0, which matches none of the constants.
 * Headers keep their insertion order, and the constructor copies them, so changing the builder
 * afterwards does not alter a request already built.
 */
package com.quadarix.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request for {@link NetworkClient}. Method 1 is GET and 2 is POST; content type 1 is
 * JSON. With a cache file, a 200 answer's body is written to that file, its ETag beside it.
 */
class HttpRequest {
    static final int METHOD_GET = 1;
    static final int METHOD_POST = 2;
    static final int CONTENT_TYPE_JSON = 1;

    private final String mUrl;
    private final int mMethod;
    /**
     * 0 when setContentType was never called.
     */
    private final int mContentType;
    private final String mBody;
    private final String mEtag;
    private final String mCacheFile;
    private final Map<String, String> mHeaders;

    private HttpRequest(HttpRequestBuilder builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        mContentType = builder.mContentType;
        mBody = builder.mBody;
        mEtag = builder.mEtag;
        mCacheFile = builder.mCacheFile;
        // A copy, so later addHeader calls on the same builder do not reach this request.
        mHeaders = new LinkedHashMap<>(builder.mHeaders);
    }

    String getUrl() {
        return mUrl;
    }

    int getMethod() {
        return mMethod;
    }

    int getContentType() {
        return mContentType;
    }

    String getBody() {
        return mBody;
    }

    String getEtag() {
        return mEtag;
    }

    /** The cache file's path relative to the {@link CacheFiles} root, or null. */
    String getCacheFile() {
        return mCacheFile;
    }

    Map<String, String> getHeaders() {
        // Returns this request's own map rather than a copy.
        return mHeaders;
    }

    static class HttpRequestBuilder {
        private final String mUrl;
        /**
         * Stays GET unless setMethod is called.
         */
        private int mMethod = METHOD_GET;
        private int mContentType;
        private String mBody;
        private String mEtag;
        private String mCacheFile;
        private final Map<String, String> mHeaders = new LinkedHashMap<>();

        HttpRequestBuilder(String url) {
            mUrl = url;
        }

        /**
         * A null name or value is dropped silently. Repeating a name replaces its value but keeps
         * the header in its first position.
         */
        HttpRequestBuilder addHeader(String name, String value) {
            if (name != null && value != null) mHeaders.put(name, value);
            return this;
        }

        HttpRequestBuilder setMethod(int method) {
            mMethod = method;
            return this;
        }

        HttpRequestBuilder setContentType(int contentType) {
            mContentType = contentType;
            return this;
        }

        HttpRequestBuilder setBody(String body) {
            mBody = body;
            return this;
        }

        HttpRequestBuilder setEtag(String etag) {
            mEtag = etag;
            return this;
        }

        /**
         * With a null dir the path is just the name; ("a.json", "venues") gives "venues/a.json".
         */
        HttpRequestBuilder setCacheFile(String name, String dir) {
            mCacheFile = dir == null ? name : dir + "/" + name;
            return this;
        }

        HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
