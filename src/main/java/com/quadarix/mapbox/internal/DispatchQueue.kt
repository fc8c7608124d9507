package com.quadarix.mapbox.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Runs each added block one at a time, in the order received, on a single coroutine consuming the
 * channel.
 */
class DispatchQueue(dispatcher: CoroutineDispatcher = Dispatchers.Default) {
    private val channel = Channel<suspend () -> Unit>(Channel.UNLIMITED)
    private val job = CoroutineScope(dispatcher).launch {
        channel.consumeEach { block ->
            block()
        }
    }

    /**
     * Queues the block; null is returned only once the queue is stopped.
     */
    fun add(block: suspend () -> Unit) = runBlocking {
        channel.trySend(block).getOrNull()
    }

    /**
     * Cancelling the channel drops the blocks not yet run and ends the consumer, so later add calls
     * can no longer run.
     */
    fun stop() = channel.cancel()
}
