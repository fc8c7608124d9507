/*
 * Named SDK errors, each carrying the numeric code that MIError takes from it.
 */
package com.quadarix.core.errors;

public enum MIErrorEnum {
    UNKNOWN_ERROR(-1),
    NETWORK_ERROR(8000);

    private final int code;

    MIErrorEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
