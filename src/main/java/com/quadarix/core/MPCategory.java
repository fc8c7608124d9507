/*
 * Holds a category's key and display name, read through getters.
 */
package com.quadarix.core;

public class MPCategory {
    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
