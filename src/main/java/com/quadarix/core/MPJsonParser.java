/*
 * Holds a single Gson instance with a custom reader for MPGeometry, so the parse and toJson calls
 * here share one configuration and turn GeoJSON geometry into the SDK's geometry classes.
 */
package com.quadarix.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's one Gson, which reads location geometry through {@link MPLocationGeometryDeserializer}.
 */
final class MPJsonParser {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(MPGeometry.class, new MPLocationGeometryDeserializer())
            .create();

    private MPJsonParser() {
    }

    /**
     * Decodes the stream as UTF-8 whatever the platform default is. The reader is not closed here,
     * so the caller still owns the stream.
     */
    static <T> T parse(InputStream stream, Type type) {
        return GSON.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), type);
    }

    static <T> T parse(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Only a deserializer is registered for MPGeometry, so Gson writes geometry fields by
     * reflection rather than as GeoJSON.
     */
    static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
