/*
 * Holds the logging part of an app configuration behind a getter.
 */
package com.quadarix.core;

public class MPAppConfig {
    private AppConfigData loggingConfig;

    public AppConfigData getLoggingConfig() {
        return loggingConfig;
    }
}
