package com.quadarix.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * The URLs of the backend's resources, {base}/{apiKey}/api/{resource}, with the language and the
 * venue ids as query parameters. They also key the loaders' caches.
 */
final class CacheKeys {

    private CacheKeys() {
    }

    /** The app config. */
    static String appConfigUrl(String apiKey, String language) {
        return url(apiKey, "appconfig", language, null);
    }

    /** The buildings, of one venue or (null) of all. */
    static String buildingsUrl(String apiKey, String language, String venueId) {
        return url(apiKey, "buildings", language, venueId);
    }

    /** A derived layer: "floorplan", "wall" or "extrusion". Layers have no language. */
    static String layerUrl(String layerType, String apiKey, String venueId) {
        return url(apiKey, "layers/" + layerType, null, venueId);
    }

    static String dataSetsUrl(String apiKey, Collection<String> venueIds, String language) {
        // The ids are joined with commas and encoded as one value; an empty collection adds no
        // venue parameter.
        return url(apiKey, "dataset", language, venueIds == null ? null : String.join(",", venueIds));
    }

    static String userRolesUrl(String apiKey, String language) {
        return url(apiKey, "userroles", language, null);
    }

    /** The locations open to the user roles (none: null or empty), in the language, of the session if one. */
    static String locationsUrl(String apiKey, String language, List<MPUserRole> roles, String sessionKey) {
        StringBuilder b = new StringBuilder(url(apiKey, "locations", language, null));
        // Sorted and without duplicates, so the same roles in any order give the same URL and
        // cache key: roles b, a, a give "roles=a%2Cb".
        TreeSet<String> ids = new TreeSet<>();
        if (roles != null) for (MPUserRole role : roles) ids.add(role.getId());
        // "&" when a lang parameter is already there, "?" otherwise.
        if (!ids.isEmpty()) b.append(b.indexOf("?") < 0 ? '?' : '&').append("roles=").append(encode(String.join(",", ids)));
        if (sessionKey != null) b.append(b.indexOf("?") < 0 ? '?' : '&').append("session=").append(encode(sessionKey));
        return b.toString();
    }

    static String url(String apiKey, String resource, String language, String venueId) {
        StringBuilder b = new StringBuilder(QuadaRix.getInternal().getBackendUrl())
                .append('/').append(apiKey).append("/api/").append(resource);
        char separator = '?';
        // A null language leaves lang out, as layer URLs do.
        if (language != null) {
            b.append(separator).append("lang=").append(encode(language));
            separator = '&';
        }
        // An empty venue id counts as none.
        if (venueId != null && !venueId.isEmpty()) {
            b.append(separator).append("venue=").append(encode(venueId));
        }
        return b.toString();
    }

    private static String encode(String value) {
        try {
            // Form encoding: a space becomes "+", a comma "%2C".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The platform always supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }
}
