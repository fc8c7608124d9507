package com.quadarix.core;

/**
 * The app config's logging settings. Logging is allowed until an app config says otherwise;
 * without one (null), usage logging is not allowed.
 */
public class AppConfigData {
    /**
     * Starts true; a config can only turn logging off by setting this.
     */
    private boolean loggingAllowed = true;

    public boolean isLoggingAllowed() {
        return loggingAllowed;
    }
}
