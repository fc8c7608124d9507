package com.quadarix.core;

import com.quadarix.core.errors.MIError;

/**
 * Told when a load has finished: null on success, else the error.
 */
interface OnResultReadyListener {
    /**
     * Unlike OnResultAndDataReadyListener, only the error is handed over.
     */
    void onResultReady(MIError error);
}
