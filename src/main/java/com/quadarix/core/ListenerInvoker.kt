package com.quadarix.core

/**
 * Hands an event of type Y to every registered listener of type T.
 */
public interface ListenerInvoker<T, Y> {
    /**
     * Called once per event; how each listener is reached is up to the implementation.
     */
    public fun invoke(event: Y)
}
