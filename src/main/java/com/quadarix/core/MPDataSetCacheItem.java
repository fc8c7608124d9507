package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One resource of a data set kept offline, fetched by its requests.
 */
class MPDataSetCacheItem {
    private final List<HttpRequest> mRequests;

    MPDataSetCacheItem(List<HttpRequest> requests) {
        mRequests = requests != null ? requests : new ArrayList<>();
    }

    /** Never null. */
    List<HttpRequest> getRequests() {
        return mRequests;
    }
}
