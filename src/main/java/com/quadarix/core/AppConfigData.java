package com.quadarix.core;

/**
 * The app config's logging settings. Without one, usage logging is not allowed.
 */
public class AppConfigData {
    private boolean loggingAllowed;

    public boolean isLoggingAllowed() {
        return loggingAllowed;
    }
}
