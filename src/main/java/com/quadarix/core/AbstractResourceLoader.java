package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.quadarix.core.errors.MIError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Objects;

/**
 * Loads one resource of type T from its URL, keeps the parsed value in memory per key and, when
 * caching is on, keeps the response on disk with its ETag. Offline, on a 304, and on a timeout or
 * server error with a cached copy, the cached value is delivered instead.
 * <p>
 * The loaders name the same thing in several ways; the base routes each group in one direction,
 * so a subclass overrides whichever name it uses:
 * <ul>
 * <li>entry: load(cb) → fetch(cb) → deliverResult(cb) → applyParams(cb) → load(key, cb);
 * fetch(key, cb) and loadCached(key, cb) → load(key, cb)</li>
 * <li>network: fetchFromNetwork → resetCacheFlag; cache: loadFromCache → enableCacheMode,
 * loadFromDisk → loadWithRetry → parseCached → readStream → parseStream</li>
 * <li>parsing: parseStream → parseAndMerge → parseString → parseAndMergeString</li>
 * <li>result: onResult → storeValue; getData → getValue → readCache</li>
 * <li>language: updateLanguage → setLanguage → updateSource; stop: terminate → cancel</li>
 * <li>fields: the key is whichever of url, resourceKey, cacheFileKey and cacheKey is set</li>
 * </ul>
 * Failures carry the loader's error code with the HTTP status (408 when no answer came).
 */
abstract class AbstractResourceLoader<T> {

    /**
     * Weak so the loader never keeps the context alive; a cleared one falls back to Connectivity's
     * own choice.
     */
    protected final WeakReference<Context> contextRef;
    protected String apiKey;
    protected String language;
    protected String url;
    protected String resourceKey;
    protected String cacheFileKey;
    protected String cacheKey;
    /**
     * The code every failure of this loader carries; subclasses set it.
     */
    protected int errorCode;
    protected boolean cacheEnabled;
    protected int retryCount;
    protected long lastFileSize;
    protected LoadCallback<T> callback;
    /** Parsed values by key; its get(String) gives the value typed, also in raw subclasses. */
    protected final ValueCache cache = new ValueCache();
    /**
     * Volatile because network callbacks read it on another thread.
     */
    private volatile boolean cancelled;
    /** The key read until the data in a new language has arrived. */
    private String previousKey;
    /** The ETag of the response the value in memory was read from. */
    private String loadedEtag;

    AbstractResourceLoader(WeakReference<Context> contextRef, String apiKey, String language) {
        this.contextRef = contextRef;
        this.apiKey = apiKey;
        this.language = language;
    }

    protected String currentCacheKey() {
        // The first non-null field wins, in this order.
        return url != null ? url : resourceKey != null ? resourceKey : cacheFileKey != null ? cacheFileKey : cacheKey;
    }

    protected String getUrl() {
        return currentCacheKey();
    }

    protected void load(LoadCallback<T> callback) {
        fetch(callback);
    }

    protected void fetch(LoadCallback<T> callback) {
        deliverResult(callback);
    }

    protected void deliverResult(LoadCallback<T> callback) {
        applyParams(callback);
    }

    protected void applyParams(LoadCallback<T> callback) {
        load(currentCacheKey(), callback);
    }

    protected void fetch(String key, LoadCallback<T> callback) {
        load(key, callback);
    }

    protected void loadCached(String key, LoadCallback<T> callback) {
        load(key, callback);
    }

    protected void load(String key, LoadCallback<T> callback) {
        // Once cancelled, a loader ignores every load.
        if (isCancelled()) return;
        // Kept for deliverResult and refresh; a later load replaces it.
        this.callback = callback;
        boolean isCached = isCached();
        // Not through readCache: a loader may answer it differently once (UserRoleLocationLoader
        // after a roles change), and that answer belongs to the load's parser.
        boolean hasValue = cache.get(key) != null;
        Context context = contextRef != null ? contextRef.get() : null;
        // Online, the network is asked even when a value is held, so a newer one wins; offline
        // with neither memory nor file, the error has no HTTP status.
        if (Connectivity.isConnected(context)) {
            fetchFromNetwork(key, hasValue, isCached);
        } else if (isCached || hasValue) {
            loadFromCache(key, hasValue, isCached);
        } else {
            deliverResult(null, new MIError(errorCode));
        }
    }

    protected void fetchFromNetwork(String url, boolean hasValue, boolean isCached) {
        resetCacheFlag(url, hasValue, isCached);
    }

    protected void resetCacheFlag(String url, boolean hasValue, boolean isCached) {
        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder(url);
        if (cacheEnabled) {
            // Sending the saved ETag lets the server answer 304; without caching there is neither
            // ETag nor file.
            builder.setEtag(getEtag()).setCacheFile(getFilePath(), null);
        }
        NetworkClient.send(builder.build(), (request, response, status, etag) -> {
            // A response arriving after cancel is dropped.
            if (isCancelled()) return;
            // Only a 200 body is parsed; one that parses to null falls through to the status
            // checks and fails with 200.
            T value = status == HttpURLConnection.HTTP_OK ? read(response, false) : null;
            if (value != null) {
                onResult(value);
                // Set after onResult so it names the response the value in memory came from.
                loadedEtag = etag;
                deliverResult(getValue(), null);
            } else if (status == HttpURLConnection.HTTP_NOT_MODIFIED
                    || (isCached && (status == HttpURLConnection.HTTP_CLIENT_TIMEOUT || status >= HttpURLConnection.HTTP_INTERNAL_ERROR))) {
                // A 304 for a file another download replaced is read from the file.
                loadFromCache(url, hasValue && (status != HttpURLConnection.HTTP_NOT_MODIFIED || Objects.equals(request.getEtag(), loadedEtag)), isCached);
            } else {
                // Any other status fails with it, including a timeout or server error with no file
                // on disk.
                deliverResult(null, new MIError(errorCode, status));
            }
        });
    }

    protected void loadFromCache(String url, boolean hasValue, boolean isCached) {
        enableCacheMode(url, hasValue, isCached);
    }

    protected void enableCacheMode(String url, boolean hasValue, boolean isCached) {
        // Memory first; the file is read only when memory has nothing.
        T value = hasValue ? readCache() : null;
        if (value == null && isCached) {
            value = loadFromDisk();
            if (value != null) onResult(value);
            // After an unreadable file was deleted this reads null, so the next request asks for
            // the whole response.
            loadedEtag = getEtag();
        }
        deliverResult(value, value == null ? new MIError(errorCode) : null);
    }

    protected T loadFromDisk() {
        return loadWithRetry();
    }

    protected T loadWithRetry() {
        InputStream stream = openStream(getFilePath());
        return stream == null ? null : read(stream, true);
    }

    @SuppressWarnings("unchecked")
    private T read(InputStream stream, boolean cached) {
        try (InputStream s = stream) {
            // Cached files go through parseCached and network bodies through parseStream, so a
            // subclass can read each its own way.
            return cached ? (T) parseCached(s) : parseStream(s);
        } catch (IOException | RuntimeException e) {
            MPDebugLog.LogE("ResourceLoader", "Unreadable " + getFilePath() + ": " + e);
            // Both the file and its ETag go, so the server cannot answer 304 for data that no
            // longer exists.
            clearFiles();
            return null;
        }
    }

    protected Object parseCached(InputStream stream) throws IOException {
        return readStream(stream);
    }

    protected T readStream(InputStream stream) throws IOException {
        return parseStream(stream);
    }

    @SuppressWarnings("unchecked")
    protected T parseStream(InputStream stream) throws IOException, JsonIOException, JsonSyntaxException {
        return (T) parseAndMerge(stream);
    }

    protected Object parseAndMerge(InputStream stream) throws IOException, JsonIOException, JsonSyntaxException {
        return parseString(new String(NetworkClient.readBytes(stream), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    protected T parseString(String string) throws IOException, JsonIOException, JsonSyntaxException {
        return (T) parseAndMergeString(string);
    }

    protected Object parseAndMergeString(String string) throws IOException, JsonIOException, JsonSyntaxException {
        // With no parse step overridden, every body parses to null and every load fails.
        return null;
    }

    protected void onResult(Object value) {
        storeValue(value);
    }

    @SuppressWarnings("unchecked")
    protected void storeValue(Object value) {
        // Stored under the current key, which changes with the language in loaders that build it
        // from the language.
        cache.put(currentCacheKey(), value);
    }

    protected T readCache() {
        return cache.get(currentCacheKey());
    }

    T getValue() {
        T value = readCache();
        // Until data in the new language arrives, the value under the old key is still given.
        return value != null || previousKey == null ? value : cache.get(previousKey);
    }

    T getData() {
        return getValue();
    }

    protected void deliverResult(T data, MIError error) {
        LoadCallback<T> cb = callback;
        // Read once into a local because cancel may clear the field from another thread.
        if (cb != null && !isCancelled()) cb.onResult(data, error);
    }

    boolean hasCachedData() {
        return getValue() != null || isCached();
    }

    protected boolean isCached() {
        // False whenever caching is off, even if a file exists.
        return cacheEnabled && CacheFiles.exists(getFilePath(), null);
    }

    protected String getFilePath() {
        return currentCacheKey();
    }

    /** The ETag NetworkClient saved beside the cached response, or null. */
    protected String getEtag() {
        // The ETag lives beside the file as path + ".etag" and is only read while the file itself
        // exists.
        InputStream stream = isCached() ? openStream(getFilePath() + ".etag") : null;
        if (stream == null) return null;
        try (InputStream s = stream) {
            return new String(NetworkClient.readBytes(s), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    protected InputStream openStream(String path) {
        File file = CacheFiles.getFile(path, null);
        try {
            // Missing paths and directories give null.
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    protected void clearCache() {
        cache.clear();
        clearFiles();
    }

    private void clearFiles() {
        CacheFiles.delete(getFilePath(), null);
        CacheFiles.delete(getFilePath() + ".etag", null);
    }

    void updateLanguage(String language) {
        // Taken before setLanguage changes the key, and only when that key holds a value.
        if (cache.get(currentCacheKey()) != null) previousKey = currentCacheKey();
        setLanguage(language);
    }

    protected void setLanguage(String language) {
        updateSource(language);
    }

    protected void updateSource(String language) {
        this.language = language;
    }

    void refresh() {
        LoadCallback<T> cb = callback;
        // Does nothing if the loader never loaded or was cancelled, since cancel clears the
        // callback.
        if (cb != null) fetch(cb);
    }

    void terminate() {
        cancel();
    }

    void cancel() {
        // Permanent: no load runs afterwards.
        cancelled = true;
        callback = null;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    @SuppressWarnings("rawtypes")
    static class ValueCache extends HashMap {
        @SuppressWarnings("unchecked")
        <V> V get(String key) {
            return (V) super.get(key);
        }
    }
}
