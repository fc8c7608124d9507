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
     * @param apiKey the API key
     * @param language the language of the app config
     */
    AppConfigLoader(WeakReference<Context> contextRef, String apiKey, String language) {
        super(contextRef, apiKey, language);
        cacheEnabled = true;
        errorCode = 1003;
        // The cache key is built from the API key and the current language, so it must be
        // rebuilt whenever the language changes.
        cacheFileKey = CacheKeys.appConfigUrl(apiKey, language);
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
        return MPJsonParser.parse(is, new AppConfigTypeToken().getType());
    }

    @Override
    protected void updateSource(String language)
    {
        // The language and key are updated together so later cache reads match the new language.
        this.language = language;
        cacheFileKey = CacheKeys.appConfigUrl(apiKey, language);
    }

    @Override
    protected Object parseString(String jsonString) throws IOException, JsonIOException, JsonSyntaxException {
        return MPJsonParser.parse(jsonString, new AppConfigTypeToken().getType());
    }

    static class AppConfigTypeToken extends TypeToken<MPAppConfig> {
    }
}
