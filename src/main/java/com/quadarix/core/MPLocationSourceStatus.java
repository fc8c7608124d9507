package com.quadarix.core;

/** Whether the SDK's locations can be searched: AVAILABLE once a load delivered them. */
enum MPLocationSourceStatus {
    NOT_INITIALIZED,
    AVAILABLE,
    UNAVAILABLE
}
