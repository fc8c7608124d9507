package com.quadarix.core;

import java.util.List;

/**
 * How the backend wants users authenticated, as the gateway tells it.
 */
class MPAuthDetails {
    /**
     * Stored as given, not copied, so the caller's later changes to the list show here.
     */
    private List<Object> authClients;
    private String authIssuer;
    /**
     * False until setAuthRequired is called.
     */
    private boolean authRequired;

    void setAuthClients(List<Object> authClients) {
        this.authClients = authClients;
    }

    void setAuthIssuer(String authIssuer) {
        this.authIssuer = authIssuer;
    }

    void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }
}
