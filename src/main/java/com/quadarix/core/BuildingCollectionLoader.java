/*
 * Loads the building list of one venue as a cached resource. load fetches the resource key, the
 * inherited loader passes the payload to parseStream or parseString, which turn a JSON building
 * array into an MPBuildingCollection, and onResult folds that collection into the cache entry for
 * the current key. The key is built from API key, language and venue, so setLanguage must rebuild
 * it or later loads would keep the old language's key. clearCache releases every cached building
 * before the base class clears the map.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class BuildingCollectionLoader extends ResourceLoader {
    private final String venueId;

    /**
     * Turns caching on and builds the key from the same three values that setLanguage later
     * reuses; venueId is kept only for that rebuild.
     */
    BuildingCollectionLoader(WeakReference<Context> _ctx, String _apiKey, String _language, final String _venueId) {
        super(_ctx, _apiKey, _language);
        cacheEnabled = true;
        errorCode = 1009;
        venueId = _venueId;
        resourceKey = CacheKeys.buildingsUrl(apiKey, language, venueId);
    }

    @Override
    protected void onResult(Object result) {
        MPBuildingCollection collection = (MPBuildingCollection) result;

        String key = currentCacheKey();

        // When a collection is already cached under this key, the new one is merged into it
        // instead of replacing it, so holders of the cached instance see the new buildings;
        // otherwise the new collection becomes the entry.
        MPBuildingCollection cached = cache.get(key);
        if (cached != null) {
            cached.merge(collection);
        } else {
            cache.put(key, collection);
        }
    }

    @Override
    protected Object parseStream(InputStream inputStream) throws IOException, JsonIOException, JsonSyntaxException {
        ArrayList<MPBuilding> bl = MPJsonParser.parse(inputStream, (new BuildingListType(this)).getType());
        // A null parse result is passed on as null, not as an empty collection.
        if (bl == null) {
            return null;
        }

        return new MPBuildingCollection(bl);
    }

    @Override
    protected void setLanguage(String newLanguage) {
        language = newLanguage;
        resourceKey = CacheKeys.buildingsUrl(apiKey, newLanguage, venueId);
    }

    @Override
    protected Object parseString(String json) throws IOException, JsonIOException, JsonSyntaxException {
        ArrayList<MPBuilding> bl = MPJsonParser.parse(json, (new BuildingListType(this)).getType());
        // Same null rule as parseStream.
        if (bl == null) {
            return null;
        }

        return new MPBuildingCollection(bl);
    }

    @Override
    protected void load(LoadCallback callback) {
        fetch(resourceKey, callback);
    }

    @Override
    protected void clearCache() {
        HashMap<String, MPBuildingCollection> cache = this.cache;
        if (cache != null) {
            for (Map.Entry<String, MPBuildingCollection> entry : cache.entrySet()) {
                MPBuildingCollection buildings = entry.getValue();
                // Every building of every cached collection is released, last to first, before
                // super.clearCache runs; nothing at all happens when no cache map exists.
                for (int i = buildings.buildings.size() - 1; i >= 0; --i) {
                    buildings.buildings.get(i).release();
                }
            }
            super.clearCache();
        }
    }
}
