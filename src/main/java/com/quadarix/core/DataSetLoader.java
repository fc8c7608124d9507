package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * Internal class used for loading data sets for the items specified by {@link #ids}
 */
class DataSetLoader extends ResourceLoader<MPDataSet>  {

    private final Collection<String> ids;

    /**
     * Instantiates a new DataSetLoader.
     *
     * @param context the context
     * @param apiKey  the api key which was used to initialize the api.
     * @param lang    the lang
     */
    DataSetLoader(final WeakReference<Context> context, String apiKey, String lang, Collection<String> ids) {
        super(context, apiKey, lang);
        this.ids = ids;
        cacheEnabled = true;
        // Data sets are cached, and this loader reports failures with error code 11.
        errorCode = 11;
        this.url = CacheKeys.dataSetsUrl(this.apiKey, ids, this.language);
    }


    @Override
    protected void fetch(final LoadCallback<MPDataSet> callback) {
        load(this.url, callback);
    }


    @Override
    protected MPDataSet parseStream(InputStream stream) throws IOException, JsonIOException, JsonSyntaxException {
        return MPJsonParser.parse(stream, new TypeToken<MPDataSet>() {}.getType());
    }


    @Override
    protected void setLanguage(String lang) {
        this.language = lang;
        // Reuses the same ids, so only the language part of the URL changes.
        this.url = CacheKeys.dataSetsUrl(this.apiKey, this.ids, lang);
    }

    @Override
    protected MPDataSet parseString(String jsonString) throws IOException, JsonIOException, JsonSyntaxException {
        // Unlike the user role loader, this may return null on an empty body.
        return MPJsonParser.parse(jsonString, new TypeToken<MPDataSet>() {}.getType());
    }
}
