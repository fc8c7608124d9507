package com.quadarix.core

/**
 * The state codes run from -1 for the error state up to 7 for READY.
 */
public enum class QuadaRixState(public val state: Int) {
    DATA_SYNCHRONIZATION_ERROR(-1),
    NOT_INITIALIZED(0),
    INITIALIZING(1),
    INITIALIZING_RESOLVING_GATEWAY(2),
    INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING(3),
    NO_DATA_SYNCHRONIZED(4),
    APPUSERROLES_SYNCHRONIZING(5),
    DATA_SYNCHRONIZING(6),
    READY(7);

    companion object
    {
        /**
         * This method provides a readable debug state name for QuadaRixState enum values.
         * @param state the state to name
         * @return the debug name of the state, e.g. STATE_READY
         */
        @JvmStatic
        public fun getStateNameDebug(state: QuadaRixState): String {
            // The when is exhaustive with no else branch, so adding an enum value without a name
            // here fails to compile.
            return when (state) {
                NOT_INITIALIZED -> "STATE_NOT_INITIALIZED"
                INITIALIZING -> "STATE_INITIALIZING"
                INITIALIZING_RESOLVING_GATEWAY -> "STATE_INITIALIZING_RESOLVING_GATEWAY"
                INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING -> "STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING"
                NO_DATA_SYNCHRONIZED -> "STATE_NO_DATA_SYNCHRONIZED"
                APPUSERROLES_SYNCHRONIZING -> "STATE_APPUSERROLES_SYNCHRONIZING"
                DATA_SYNCHRONIZING -> "STATE_DATA_SYNCHRONIZING"
                READY -> "STATE_READY"
                DATA_SYNCHRONIZATION_ERROR -> "STATE_DATA_SYNCHRONIZATION_ERROR"
            }
        }
    }
}
