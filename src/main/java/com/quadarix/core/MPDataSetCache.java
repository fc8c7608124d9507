package com.quadarix.core;

import java.util.List;

/**
 * The offline cache of the current data set. It needs a sync until its synchronizer has run.
 */
class MPDataSetCache {
    private volatile boolean mSynced;
    private final Synchronizer mSynchronizer = new Synchronizer();

    boolean needsSync() {
        return !mSynced;
    }

    Synchronizer getSynchronizer() {
        return mSynchronizer;
    }

    class Synchronizer {
        /**
         * Brings the given items (all when null) up to date, then runs the block on this thread.
         * No item is kept offline yet, so there is nothing to download.
         */
        void synchronize(List<MPDataSetCacheItem> items, Runnable then) {
            mSynced = true;
            then.run();
        }
    }
}
