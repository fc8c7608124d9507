/*
 * Runs each request through perform on a worker task and hands back a single Response of status,
 * body bytes, ETag and error. execute turns the body into UTF-8 text; send turns it into a stream
 * and prefers the freshly written cache file. Options are held in one volatile field and read once
 * per request. A 200 answer to a request that names a cache file writes the body there, and writes
 * or removes a sibling ".etag" file beside it.
 */
package com.quadarix.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends {@link HttpRequest}s on a worker thread and answers there, never on the caller's thread.
 * A request that gets no answer (refused, unreachable, timed out) is reported as HTTP 408.
 */
final class NetworkClient {

    interface ResponseCallback {
        /**
         * @param error the failure's message, null on a 2xx or 304 answer
         * @param body  the response body as text, null when there was none
         */
        void onResponse(HttpRequest request, String error, int status, String body);
    }

    interface StreamCallback {
        /**
         * @param response the body: the cache file's stream when the request names one and the
         *                 answer is 200, else the body in memory (empty when none)
         */
        void onResponse(HttpRequest request, InputStream response, int status, String etag);
    }

    /**
     * Replaced whole by setNetworkOptions; a request already running keeps the options it read.
     */
    private static volatile MPNetworkOptions sOptions = new MPNetworkOptions.Builder().build();

    private NetworkClient() {
    }

    static void setNetworkOptions(MPNetworkOptions options) {
        sOptions = options;
    }

    static void execute(HttpRequest request, ResponseCallback callback) {
        MainThreadExecutor.runAsync(() -> {
            Response r = perform(request);
            callback.onResponse(request, r.error, r.status,
                    r.body == null ? null : new String(r.body, StandardCharsets.UTF_8));
        });
    }

    static void send(HttpRequest request, StreamCallback callback) {
        MainThreadExecutor.runAsync(() -> {
            Response r = perform(request);
            InputStream in = new ByteArrayInputStream(r.body == null ? new byte[0] : r.body);
            // perform has just written the cache file for this case, so the stream comes from
            // disk. If opening the file fails, the in-memory stream is kept.
            if (r.status == HttpURLConnection.HTTP_OK && request.getCacheFile() != null) {
                try {
                    in = new FileInputStream(CacheFiles.getFile(request.getCacheFile(), null));
                } catch (IOException ignore) {
                    // the body is still handed on from memory
                }
            }
            callback.onResponse(request, in, r.status, r.etag);
        });
    }

    private static Response perform(HttpRequest request) {
        Response r = new Response();
        HttpURLConnection c = null;
        try {
            MPNetworkOptions options = sOptions;
            c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            c.setConnectTimeout(options.getConnectionTimeout());
            c.setReadTimeout(options.getReadTimeout());
            c.setUseCaches(false);
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            // A matching ETag lets the server answer 304; that answer is below 400, so it carries
            // no error and rewrites no cache file.
            if (request.getEtag() != null) c.setRequestProperty("If-None-Match", request.getEtag());
            if (request.getMethod() == HttpRequest.METHOD_POST) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                if (request.getContentType() == HttpRequest.CONTENT_TYPE_JSON) {
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write((request.getBody() == null ? "" : request.getBody()).getBytes(StandardCharsets.UTF_8));
                }
            }
            r.status = c.getResponseCode();
            r.etag = c.getHeaderField("ETag");
            // Answers from 400 up have their body in the error stream, which may be null.
            InputStream in = r.status >= HttpURLConnection.HTTP_BAD_REQUEST ? c.getErrorStream() : c.getInputStream();
            if (in != null) {
                try (InputStream s = in) {
                    r.body = readBytes(s);
                }
            }
            if (r.status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                r.error = c.getResponseMessage();
            } else if (r.status == HttpURLConnection.HTTP_OK && request.getCacheFile() != null) {
                // A 200 with no body still writes an empty cache file.
                CacheFiles.write(request.getCacheFile(), null, r.body == null ? new byte[0] : r.body);
                if (r.etag != null) {
                    CacheFiles.write(request.getCacheFile() + ".etag", null, r.etag.getBytes(StandardCharsets.UTF_8));
                } else {
                    // When the answer has no ETag, the stale one is removed, so no later request
                    // sends an ETag that does not match the cached body.
                    CacheFiles.delete(request.getCacheFile() + ".etag", null);
                }
            }
        } catch (IOException | RuntimeException e) {
            MPDebugLog.LogW("NetworkClient", request.getUrl() + ": " + e);
            // A status of 0 means no response code arrived, so 408 is reported. A failure after
            // the code was read, such as while reading the body, keeps the real status.
            r.status = r.status == 0 ? HttpURLConnection.HTTP_CLIENT_TIMEOUT : r.status;
            // A null message becomes the text "null", so a failure always has a non-null error.
            r.error = String.valueOf(e.getMessage());
        } finally {
            if (c != null) c.disconnect();
        }
        return r;
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A status left at 0 and null fields are the defaults until perform sets them.
     */
    private static final class Response {
        int status;
        byte[] body;
        String etag;
        String error;
    }
}
