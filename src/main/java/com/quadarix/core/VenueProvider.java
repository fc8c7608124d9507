/*
 * Loads the venue list for one API key and language and caches it under a key built from both. The
 * JSON array is parsed into an MPVenueCollection.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads the venues in the current language; failures carry code 1007.
 */
class VenueProvider extends ResourceLoader<MPVenueCollection> {

    VenueProvider(WeakReference<Context> context, String apiKey, String language) {
        super(context, apiKey, language);
        cacheEnabled = true;
        errorCode = 1007;
    }

    @Override
    protected String currentCacheKey() {
        return CacheKeys.url(apiKey, "venues", language, null);
    }

    @Override
    protected MPVenueCollection parseString(String json) {
        List<MPVenue> venues = MPJsonParser.parse(json, new TypeToken<List<MPVenue>>() {}.getType());
        // When the parser gives null, no collection is made and null is returned, not an empty
        // collection.
        return venues == null ? null : new MPVenueCollection(venues);
    }
}
