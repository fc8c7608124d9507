package com.quadarix.core;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads the route network of one venue, or of all with a null venue id. The graph has no
 * language; failures carry code 1022.
 */
class GraphProvider extends ResourceLoader<GraphCollection> {
    private final String venueId;

    GraphProvider(WeakReference<Context> context, String apiKey, String language, String venueId) {
        super(context, apiKey, language);
        this.venueId = venueId;
        // The result is cached under currentCacheKey.
        cacheEnabled = true;
        errorCode = 1022;
    }

    @Override
    protected String currentCacheKey() {
        // The language is left out of the key, so all languages share one cached graph. A null
        // venue id keys the all-venues graph.
        return CacheKeys.url(apiKey, "graph", null, venueId);
    }

    @Override
    protected GraphCollection parseString(String json) {
        List<GraphCollection.Graph> graphs = MPJsonParser.parse(json, new TypeToken<List<GraphCollection.Graph>>() {}.getType());
        // An unreadable answer stays null and is not turned into an empty collection.
        return graphs == null ? null : new GraphCollection(graphs);
    }
}
