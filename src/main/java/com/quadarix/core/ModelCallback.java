package com.quadarix.core;

import com.quadarix.core.errors.MIError;

/**
 * Receives the cache key of a loaded icon or model, or the error. T is bounded by String so that
 * the raw type still hands a String to its lambdas.
 */
interface ModelCallback<T extends String> {
    /**
     * As String is final, T can only ever be String itself.
     */
    void onResult(T result, MIError error);
}
