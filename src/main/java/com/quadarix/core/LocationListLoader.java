package com.quadarix.core;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

class LocationListLoader extends ResourceLoader
{
    private final String layerType;
    private final String venueId;

    /**
     * Construct a LocationListLoader for MPLocation lists
     *
     */
    LocationListLoader(WeakReference<Context> contextRef, String layerType, String apiKey, String venueId)
    {
        super(contextRef, apiKey, null);
        this.layerType = layerType;

        this.cacheEnabled = true;
        this.errorCode = 1044;
        this.venueId = venueId;
        // The cache file is keyed by layer type, API key and venue id, so loaders for different
        // layers or venues keep separate caches.
        cacheFileKey = CacheKeys.layerUrl(this.layerType, this.apiKey, this.venueId);
        // The built Gson instance is not kept; parsing below goes through MPJsonParser, which
        // registers the same deserializer.
        new GsonBuilder()
                .registerTypeAdapter(MPGeometry.class, new MPLocationGeometryDeserializer())
                .create();
    }

    @Override
    protected void deliverResult(LoadCallback listener)
    {
        loadCached(cacheFileKey, listener);
    }

    @Override
    protected Object parseStream(InputStream is) throws IOException, JsonIOException, JsonSyntaxException {
        Type listType = new LocationListStreamType(this).getType();
        List<MPLocation> result = MPJsonParser.parse(is, listType);
        // Parsed locations are wrapped with the layer type; both parse paths return a
        // LayerCollection rather than the raw list.
        return new LayerCollection(result, layerType);
    }

    @Override
    protected void updateSource(String language) {
        // Layers have no language, so the argument is not used; the key is rebuilt from the same
        // values the constructor used, so it stays unchanged.
        cacheFileKey = CacheKeys.layerUrl(layerType, apiKey, venueId);
    }

    @Override
    protected Object parseString(String json) throws IOException, JsonIOException, JsonSyntaxException {
        Type listType = new LocationListStreamType(this).getType();
        List<MPLocation> result = MPJsonParser.parse(json, listType);
        return new LayerCollection(result, layerType);
    }
}
