package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The location providers in use for the current solution. A new sync starts from none.
 */
final class ProviderRegistry {
    private static final ProviderRegistry INSTANCE = new ProviderRegistry();
    /**
     * Guarded by this instance's lock.
     */
    private final List<Object> mProviders = new ArrayList<>();

    private ProviderRegistry() {
    }

    static ProviderRegistry getInstance() {
        return INSTANCE;
    }

    synchronized void reset() {
        mProviders.clear();
    }
}
