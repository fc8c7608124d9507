package com.quadarix.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * The URLs of the backend's resources, {base}/{apiKey}/api/{resource}, with the language and the
 * venue ids as query parameters. They also key the loaders' caches.
 */
final class CacheKeys {

    private CacheKeys() {
    }

    /** The app config. */
    static String create(String apiKey, String language) {
        return url(apiKey, "appconfig", language, null);
    }

    /** The buildings, of one venue or (null) of all. */
    static String create(String apiKey, String language, String venueId) {
        return url(apiKey, "buildings", language, venueId);
    }

    /** A derived layer: "floorplan", "wall" or "extrusion". Layers have no language. */
    static String createForTenant(String layerType, String apiKey, String venueId) {
        return url(apiKey, "layers/" + layerType, null, venueId);
    }

    static String dataSetsUrl(String apiKey, Collection<String> venueIds, String language) {
        return url(apiKey, "dataset", language, venueIds == null ? null : String.join(",", venueIds));
    }

    static String userRolesUrl(String apiKey, String language) {
        return url(apiKey, "userroles", language, null);
    }

    static String url(String apiKey, String resource, String language, String venueId) {
        StringBuilder b = new StringBuilder(QuadaRix.getInternal().getBackendUrl())
                .append('/').append(apiKey).append("/api/").append(resource);
        char separator = '?';
        if (language != null) {
            b.append(separator).append("lang=").append(encode(language));
            separator = '&';
        }
        if (venueId != null && !venueId.isEmpty()) {
            b.append(separator).append("venue=").append(encode(venueId));
        }
        return b.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
