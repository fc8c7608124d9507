/*
 * Fetches the categories with disk caching enabled and parses the JSON array into a category
 * collection.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads the location categories in the current language; failures carry code 1011.
 */
class CategoryProvider extends ResourceLoader<MPCategoryCollection> {

    CategoryProvider(WeakReference<Context> context, String apiKey, String language) {
        super(context, apiKey, language);
        cacheEnabled = true;
        errorCode = 1011;
    }

    @Override
    protected String currentCacheKey() {
        // Rebuilt from apiKey and language on every call, so the same string serves as URL, memory
        // key and cache file name for the current language.
        return CacheKeys.url(apiKey, "categories", language, null);
    }

    @Override
    protected MPCategoryCollection parseString(String json) {
        List<MPCategory> categories = MPJsonParser.parse(json, new TypeToken<List<MPCategory>>() {}.getType());
        // A null parse gives null, which the loader reports as an error.
        return categories == null ? null : new MPCategoryCollection(categories);
    }
}
