package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loader for MPAppConfig objects.
 */
class AppConfigLoader extends ResourceLoader
{
    /**
     * Construct a AppConfigLoader Loader for MPAppConfig objects
     *
     * @param contextRef weak reference to a context
     * @param appName The name of the requested App Config
     */
    AppConfigLoader(WeakReference<Context> contextRef, String appName, String apiKey) {
        super(contextRef, appName, apiKey);
        cacheEnabled = true;
        errorCode = 1003;
        // The cache key is built from the resource name and the current json, so it must be
        // rebuilt whenever json changes.
        cacheFileKey = CacheKeys.create(resourceName, json);
    }

    @Override
    protected void deliverResult(LoadCallback listener)
    {
        // Results are delivered from the cache file for the current key.
        loadCached(cacheFileKey, listener);
    }

    @Override
    protected Object parseStream(InputStream is) throws IOException, JsonIOException, JsonSyntaxException {
        // Both parse paths return the same MPAppConfig type, so stream and string input give the
        // same result.
        return (MPAppConfig) MPJsonParser.parse(is, new AppConfigTypeToken().getType());
    }

    @Override
    protected void updateSource(String json)
    {
        // The json and key are updated together so later cache reads match the new source.
        this.json = json;
        cacheFileKey = CacheKeys.create(resourceName, json);
    }

    @Override
    protected Object parseString(String jsonString) throws IOException, JsonIOException, JsonSyntaxException {
        return (MPAppConfig) MPJsonParser.parse(jsonString, new AppConfigTypeToken().getType());
    }

    static class AppConfigTypeToken extends TypeToken<MPAppConfig> {
    }
}
