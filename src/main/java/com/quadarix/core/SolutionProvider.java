package com.quadarix.core;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Loads the solution. It has no language; failures carry code 10, the sync error.
 */
class SolutionProvider extends ResourceLoader<MPSolution> {

    SolutionProvider(WeakReference<Context> context, String apiKey) {
        // No language: the solution is the same in all of them.
        super(context, apiKey, null);
        cacheEnabled = true;
        errorCode = 10;
    }

    @Override
    protected String currentCacheKey() {
        // Neither language nor venue is in the key, so there is one cached solution per API key.
        return CacheKeys.url(apiKey, "solution", null, null);
    }

    @Override
    protected MPSolution parseString(String json) {
        return MPJsonParser.parse(json, MPSolution.class);
    }
}
