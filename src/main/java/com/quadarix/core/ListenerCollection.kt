/*
 * Holds listeners in a hash set, and add, remove and clear each lock on that set.
 */
package com.quadarix.core

public abstract class ListenerCollection<T, Y> : ListenerInvoker<T, Y> {

    protected val listeners: MutableSet<T> = HashSet()


    /**
     * Returns false for a duplicate listener.
     */
    public fun add(listener: T): Boolean = synchronized(listeners) {
        listeners.add(listener)
    }

    public fun clear() = synchronized(listeners) {
        listeners.clear()
    }

    public fun remove(listener: T): Boolean = synchronized(listeners) {
        listeners.remove(listener)
    }
}
