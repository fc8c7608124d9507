package com.quadarix.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The offline cache of the current data set (the API key and the synced venues): the derived
 * layers the solution turns on (floorplans with 2D walls, walls with 3D walls, extrusions with 3D
 * extrusions), one item per layer with a request per synced venue, or one for all. The sync does
 * not wait for these layers, so the cache downloads them before the data is reported ready, into
 * the files their loaders read offline. It needs a sync while an item is not downloaded.
 */
class MPDataSetCache {
    /**
     * Static, so every cache instance shares one queue and its tasks run one after another.
     */
    private static final TaskQueue sQueue = new TaskQueue();
    private static final String[] LAYERS = {"floorplan", "wall", "extrusion"};

    private final Synchronizer mSynchronizer = new Synchronizer();
    /** Items the last synchronization could not download; the next one tries them again. */
    private final Set<String> mFailed = ConcurrentHashMap.newKeySet();

    List<MPDataSetCacheItem> getItems() {
        List<MPDataSetCacheItem> items = new ArrayList<>();
        MPSolution solution = QuadaRix.getSolution();
        if (solution == null) return items;
        QuadaRixInternal sdk = QuadaRix.getInternal();
        Boolean[] enabled = {solution.is2DWallsEnabled(), solution.is3DWallsEnabled(), solution.is3DExtrusionsEnabled()};
        // Without a specific venue loaded, one null venue stands for the whole data set, so each
        // layer gets a single URL.
        List<String> venues = sdk.isSpecificVenueLoaded() ? sdk.getSyncedVenues() : Collections.singletonList(null);
        for (int i = 0; i < LAYERS.length; i++) {
            // A null setting from the solution counts as off.
            if (!Boolean.TRUE.equals(enabled[i])) continue;
            List<String> urls = new ArrayList<>();
            for (String venue : venues) urls.add(CacheKeys.layerUrl(LAYERS[i], sdk.getAPIKey(), venue));
            items.add(new MPDataSetCacheItem(LAYERS[i], urls));
        }
        return items;
    }

    boolean needsSync() {
        for (MPDataSetCacheItem item : getItems()) {
            // An item that failed in the last sync does not ask for another one, so an item that
            // cannot be downloaded offline does not trigger a sync again and again.
            if (!item.isDownloaded() && !mFailed.contains(item.getName())) return true;
        }
        return false;
    }

    Synchronizer getSynchronizer() {
        return mSynchronizer;
    }

    class Synchronizer {
        /**
         * Downloads the given items (all when null) one after another on the cache's task queue,
         * unless offline, then runs the block there. An unchanged item is answered 304 and not
         * downloaded again.
         */
        void synchronize(List<MPDataSetCacheItem> items, Runnable then) {
            // Cleared first, so every sync tries each item again.
            mFailed.clear();
            for (MPDataSetCacheItem item : items != null ? items : getItems()) {
                sQueue.execute(() -> {
                    // Offline, no download is tried, and the item counts as failed unless its
                    // files already exist.
                    if (Connectivity.isConnected(null)) new DataSetDownloadTask(item).execute(null, null);
                    if (!item.isDownloaded()) mFailed.add(item.getName());
                });
            }
            // Queued last, so it runs after every download task above.
            sQueue.execute(then);
        }
    }
}
