package com.quadarix.core

/**
 * Declared as a fun interface so callers can pass a lambda.
 */
public fun interface OnInternalStateChangedListener  {
    
    /**
     * This method is invoked when the state changes.
     * @param newState - the new state
     */
    public fun onStateChanged(newState: QuadaRixState)
}
