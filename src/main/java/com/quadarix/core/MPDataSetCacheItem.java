package com.quadarix.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * One resource of a data set kept offline: its URLs, each downloaded into the cache file the
 * resource's loader reads.
 */
class MPDataSetCacheItem {
    private final String mName;
    private final List<String> mUrls;

    MPDataSetCacheItem(String name, List<String> urls) {
        mName = name;
        mUrls = urls;
    }

    String getName() {
        return mName;
    }

    /** Never null. A request sends the stored ETag, so an unchanged resource comes back as 304. */
    List<HttpRequest> getRequests() {
        List<HttpRequest> requests = new ArrayList<>();
        for (String url : mUrls) {
            // The body goes to the cache file named by the URL, the same file that isDownloaded
            // checks.
            requests.add(new HttpRequest.HttpRequestBuilder(url).setEtag(storedEtag(url)).setCacheFile(url, null).build());
        }
        return requests;
    }

    boolean isDownloaded() {
        for (String url : mUrls) {
            // Every URL needs its file; one missing file makes the whole item not downloaded.
            if (!CacheFiles.exists(url, null)) return false;
        }
        return true;
    }

    private static String storedEtag(String url) {
        // No ETag is sent without the body file, so a lost file is fetched in full and not
        // answered with 304.
        if (!CacheFiles.exists(url, null)) return null;
        try {
            return new String(Files.readAllBytes(CacheFiles.getFile(url + ".etag", null).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An unreadable ETag file just means a full download.
            return null;
        }
    }
}
