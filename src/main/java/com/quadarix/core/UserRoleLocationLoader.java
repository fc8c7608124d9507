package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for loading {@link LocationResult} data
 */
class UserRoleLocationLoader extends ResourceLoader<LocationResult> {

    private final String sessionKey;
    /**
     * Determines which parser should be used for the inputstream
     */
    boolean                      useCachedFormat = false;
    boolean                      rolesChanged    = false;
    /**
     * Container for user roles
     */
    private List<MPUserRole>     userRoles       = null;

    /**
     * Constructs a new {@link UserRoleLocationLoader}.
     *
     * @param contextRef reference to the context
     * @param apiKey     the API key
     * @param language   the language
     * @param sessionKey the session key, or null
     */
    UserRoleLocationLoader(WeakReference<Context> contextRef, String apiKey, String language,
            String sessionKey) {
        super(contextRef, apiKey, language);

        // Caching is on from construction, so readCache and storeValue are used for every load.
        cacheEnabled = true;
        errorCode = 1015;

        // The cache key mixes API key, language, applied user roles and session key, so a change
        // to any of them points at a different cache entry.
        cacheKey = CacheKeys.locationsUrl(apiKey, language, userRoles = QuadaRix.getAppliedUserRoles(), sessionKey);
        this.sessionKey = sessionKey;
    }

    @Override
    protected void storeValue(Object data) {
        cache.put(this.cacheKey, data);
    }

    protected LocationResult parseLocations(InputStream inputStream)
            throws IOException, JsonIOException, JsonSyntaxException {
        List<MPLocation> locations = MPJsonParser.parse(inputStream
                , new TypeToken<ArrayList<MPLocation>>() {
                }.getType());
        if (locations != null) {
            return new LocationResult(locations);
        }
        return null;
    }

    @Override
    protected LocationResult readCache() {

        // If rolesChanged is true, flip the flag back to false, then return null
        if (rolesChanged) {
            rolesChanged = false;
            return null;
        }
        return cache.get(this.cacheKey);
    }

    @Override
    protected LocationResult loadWithRetry() {
        String urlStr = getUrl();
        LocationResult data = null;

        InputStream inputStream = openStream(urlStr);
        if (inputStream == null) {
            return null;
        }

        try (inputStream) {
            // useCachedFormat is set by enableCacheMode and cleared by resetCacheFlag; it picks
            // the cached-file parser over the plain location list parser.
            if (!useCachedFormat) {
                data = parseLocations(inputStream);
            } else {
                data = (LocationResult) parseCached(inputStream);
            }

            // A stream that parses to nothing is treated as a bad file and deleted so it is not
            // read again.
            if (data == null) {
                // if all else fails, get rid of file
                CacheFiles.delete(urlStr, null);
            }

            return data;
        } catch (IOException
                | IllegalArgumentException
                | JsonIOException
                | JsonSyntaxException e) {
            // The file may still be in the middle of being written; its size now and after a short
            // pause shows whether it is still growing.
            long fileSize = CacheFiles.getFile(urlStr, null).length();

            this.lastFileSize = fileSize;

            // Give the file some time to finish writing.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                // An interrupted sleep ends the load; the thread keeps its interrupt.
                Thread.currentThread().interrupt();
                return null;
            }

            fileSize = CacheFiles.getFile(urlStr, null).length();

            // Retry only while the file keeps growing; a stable file that still fails to parse is
            // deleted and null returned.
            if (this.lastFileSize < fileSize) {
                // Try reading the file again since the previous still seems to be growing
                return loadWithRetry();
            } else {
                // if all else fails, get rid of file
                CacheFiles.delete(urlStr, null);
                return null;
            }
        }
    }

    @Override
    protected void resetCacheFlag(String url, boolean hasValue, boolean isCached) {
        useCachedFormat = false;
        super.resetCacheFlag(url, hasValue, isCached);
    }

    @Override
    protected void applyParams(LoadCallback loadCallback) {
        load(this.cacheKey, loadCallback);
    }

    @Override
    protected Object parseAndMerge(InputStream inputStream)
            throws IOException
            , JsonIOException, JsonSyntaxException {
        List<MPLocation> locations = MPJsonParser.parse(inputStream, new LocationListStreamType(this).getType());
        // readCache clears rolesChanged and returns null once after a roles change, so the merge
        // then starts a fresh result.
        LocationResult cacheData = readCache();

        if (locations != null) {
            if (cacheData != null) {
                cacheData.merge(locations);
            } else {
                cacheData = new LocationResult(locations);
            }
        }
        return cacheData;
    }

    @Override
    protected void enableCacheMode(String url, boolean hasValue, boolean isCached) {
        useCachedFormat = true;
        super.enableCacheMode(url, hasValue, isCached);
    }

    /**
     * Returns true only when the roles give a new cache key. The old cached result is copied under
     * the new key, and rolesChanged makes the next readCache miss once. A content sync follows.
     */
    protected boolean updateUserRoles(List<MPUserRole> roles) {
        String key = CacheKeys.locationsUrl(apiKey, language, roles, sessionKey);
        if (!this.cacheKey.equals(key)) {
            this.userRoles = roles;

            // Read before rolesChanged is set, otherwise this read would use up the one forced
            // miss.
            LocationResult result = readCache();

            rolesChanged = true;
            this.cacheKey = key;

            if (result != null) {
                cache.put(key, result);
            }
            QuadaRix.synchronizeContent(null);
            return true;
        }
        return false;
    }

    @Override
    protected void setLanguage(String language) {
        this.language = language;
        // The roles the key was built with: the applied ones at construction, then updateUserRoles'.
        this.cacheKey = CacheKeys.locationsUrl(apiKey, language, this.userRoles, sessionKey);
    }

    @Override
    protected Object parseAndMergeString(String jsonString)
            throws IOException, JsonIOException, JsonSyntaxException {
        List<MPLocation> locations = MPJsonParser.parse(jsonString, new LocationListStreamType(this).getType());
        LocationResult cacheData = readCache();

        if (locations != null) {
            if (cacheData != null) {
                cacheData.merge(locations);
            } else {
                cacheData = new LocationResult(locations);
            }
        }
        return cacheData;
    }


}
