/*
 * Holds an SDK error as an immutable code, HTTP status and optional message. The raw-code
 * constructors leave the message null. The MIErrorEnum constructors take the constant's code, set
 * status to 0, and use the constant's name as the message unless one is given.
 */
package com.quadarix.core.errors;

import androidx.annotation.NonNull;

/**
 * An SDK error: its code, the HTTP status that caused it (0 when none) and a message.
 */
public class MIError {
    private final int code;
    private final int status;
    private final String message;

    public MIError(int code) {
        this(code, 0);
    }

    public MIError(int code, int status) {
        this.code = code;
        this.status = status;
        this.message = null;
    }

    public MIError(MIErrorEnum error) {
        this(error, error.name());
    }

    public MIError(MIErrorEnum error, String message) {
        this.code = error.getCode();
        this.status = 0;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        // The message part is left out when it is null; for example, new MIError(1007, 404) prints
        // MIError{code=1007, status=404}.
        return "MIError{code=" + code + ", status=" + status + (message != null ? ", message=" + message : "") + "}";
    }
}
