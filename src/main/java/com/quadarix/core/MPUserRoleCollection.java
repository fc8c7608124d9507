/*
 * Holds the user role list it was built with and returns that same list.
 */
package com.quadarix.core;

import java.util.List;

public class MPUserRoleCollection {
    private final List<MPUserRole> userRoles;

    MPUserRoleCollection(List<MPUserRole> userRoles) {
        this.userRoles = userRoles;
    }

    public List<MPUserRole> getUserRoles() {
        return userRoles;
    }
}
