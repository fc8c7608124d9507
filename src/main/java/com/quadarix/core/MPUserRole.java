/*
 * A user role: an id and a name, both read-only.
 */
package com.quadarix.core;

public class MPUserRole {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
