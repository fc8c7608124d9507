/*
 * Holds the connection and read timeouts for requests, fixed once built. The Builder starts at 15
 * seconds to connect and 30 seconds to read, and either can be replaced before build().
 */
package com.quadarix.core;

/**
 * Timeouts, in milliseconds, for the SDK's requests.
 */
class MPNetworkOptions {
    private final int mConnectionTimeout;
    private final int mReadTimeout;

    private MPNetworkOptions(Builder builder) {
        mConnectionTimeout = builder.mConnectionTimeout;
        mReadTimeout = builder.mReadTimeout;
    }

    int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    int getReadTimeout() {
        return mReadTimeout;
    }

    static class Builder {
        /**
         * 15000 ms is 15 seconds; the 30000 ms below is 30 seconds.
         */
        private int mConnectionTimeout = 15000;
        private int mReadTimeout = 30000;

        Builder setConnectionTimeout(int timeout) {
            mConnectionTimeout = timeout;
            return this;
        }

        Builder setReadTimeout(int timeout) {
            mReadTimeout = timeout;
            return this;
        }

        MPNetworkOptions build() {
            return new MPNetworkOptions(this);
        }
    }
}
