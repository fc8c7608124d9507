package com.quadarix.core;

/**
 * What a directions query found.
 */
public class MPRouteResult {
    private final MPRoute route;

    /**
     * Only this package creates results; apps receive them.
     */
    MPRouteResult(MPRoute route) {
        this.route = route;
    }

    public MPRoute getRoute() {
        return route;
    }
}
