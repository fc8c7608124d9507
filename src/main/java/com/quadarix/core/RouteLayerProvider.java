package com.quadarix.core;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads the route layers of one venue, or of all with a null venue id, in the current language;
 * failures carry code 1041.
 */
class RouteLayerProvider extends ResourceLoader<RouteLayerCollection> {
    private final String venueId;

    /**
     * A null venueId loads the layers of all venues.
     */
    RouteLayerProvider(WeakReference<Context> context, String apiKey, String language, String venueId) {
        super(context, apiKey, language);
        this.venueId = venueId;
        cacheEnabled = true;
        errorCode = 1041;
    }

    @Override
    protected String currentCacheKey() {
        // Language and venueId are in the key, so each language and venue, and the all-venues
        // request, are cached apart.
        return CacheKeys.url(apiKey, "routelayers", language, venueId);
    }

    @Override
    protected RouteLayerCollection parseString(String json) {
        List<RouteLayerCollection.RouteLayer> layers = MPJsonParser.parse(json, new TypeToken<List<RouteLayerCollection.RouteLayer>>() {}.getType());
        // A failed parse stays null instead of becoming an empty collection.
        return layers == null ? null : new RouteLayerCollection(layers);
    }
}
