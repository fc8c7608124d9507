package com.quadarix.core;

/**
 * Builds a log message piece by piece.
 */
final class LogMessage {
    private LogMessage() {
    }

    /**
     * The caller appends the further pieces to the builder this returns.
     */
    static StringBuilder begin(String text) {
        return new StringBuilder(text);
    }
}
