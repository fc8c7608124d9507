/*
 * Converts a GeoJSON geometry object into the SDK's geometry classes by switching on its type. A
 * Point becomes an MPPoint, a Polygon an MPPolygonGeometry of rings, and a MultiPolygon an
 * MPMultiPolygonGeometry of such polygons. Each position, stored longitude first, is swapped into
 * an MPLatLng built latitude first.
 */
package com.quadarix.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.quadarix.core.models.MPLatLng;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a GeoJSON geometry ({"type", "coordinates"}, positions as [lng, lat]) into an
 * {@link MPGeometry}.
 */
class MPLocationGeometryDeserializer implements JsonDeserializer<MPGeometry> {

    @Override
    public MPGeometry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // If the element is not an object, or lacks a type, an exception is thrown instead of
        // returning null.
        JsonObject object = json.getAsJsonObject();
        String type = object.get("type").getAsString();
        JsonArray coordinates = object.getAsJsonArray("coordinates");
        switch (type) {
            case "Point":
                // The one-argument constructor gives the point floor 0, because the GeoJSON
                // carries no floor.
                return new MPPoint(latLng(coordinates));
            case "Polygon":
                return polygon(coordinates);
            case "MultiPolygon":
                List<MPPolygonGeometry> polygons = new ArrayList<>();
                for (JsonElement polygon : coordinates) {
                    polygons.add(polygon(polygon.getAsJsonArray()));
                }
                return new MPMultiPolygonGeometry(polygons);
            default:
                // Other GeoJSON types, such as LineString, are rejected, and this aborts the whole
                // Gson parse.
                throw new JsonParseException("Unknown geometry type " + type);
        }
    }

    private static MPPolygonGeometry polygon(JsonArray rings) {
        List<List<MPLatLng>> result = new ArrayList<>();
        for (JsonElement ring : rings) {
            List<MPLatLng> positions = new ArrayList<>();
            for (JsonElement position : ring.getAsJsonArray()) {
                positions.add(latLng(position.getAsJsonArray()));
            }
            result.add(positions);
        }
        return new MPPolygonGeometry(result);
    }

    private static MPLatLng latLng(JsonArray position) {
        // Index 1 is latitude and index 0 is longitude: [10.5, 55.2] gives latitude 55.2,
        // longitude 10.5. Any further elements, such as altitude, are ignored.
        return new MPLatLng(position.get(1).getAsDouble(), position.get(0).getAsDouble());
    }
}
