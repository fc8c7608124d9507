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
    private final String tenantId;
    private final String cacheKey;

    /**
     * Construct a LocationListLoader for MPLocation lists
     *
     */
    LocationListLoader(WeakReference<Context> contextRef, String tenantId, String locationSourceKey, String baseUrl)
    {
        super(contextRef, locationSourceKey, null);
        this.tenantId = tenantId;

        this.cacheEnabled = true;
        this.errorCode = 1044;
        cacheKey = baseUrl;
        // The cache file is keyed by tenant, resource name and base URL, so loaders for different
        // tenants or servers keep separate caches.
        cacheFileKey = CacheKeys.createForTenant(this.tenantId, apiKey, cacheKey);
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
        List<MPLocation> result = (List<MPLocation>) MPJsonParser.parse(is, listType);
        // Parsed locations are wrapped with the tenant id; both parse paths return a
        // LayerCollection rather than the raw list.
        return new LayerCollection(result, tenantId);
    }

    @Override
    protected void updateSource(String url) {
        // The url argument is not used; the key is rebuilt from the same values the constructor
        // used, so it stays unchanged.
        cacheFileKey = CacheKeys.createForTenant(tenantId, apiKey, cacheKey);
    }

    @Override
    protected Object parseString(String stringStream) throws IOException, JsonIOException, JsonSyntaxException {
        Type listType = new LocationListStreamType(this).getType();
        List<MPLocation> result = (List<MPLocation>) MPJsonParser.parse(stringStream, listType);
        return new LayerCollection(result, tenantId);
    }
}
