package com.quadarix.core;

import java.util.List;

/**
 * A route from an origin to a destination, in legs, one per floor walked.
 */
public class MPRoute {
    private final List<MPRouteLeg> legs;

    MPRoute(List<MPRouteLeg> legs) {
        // The list is kept as given, not copied.
        this.legs = legs;
    }

    public List<MPRouteLeg> getLegs() {
        return legs;
    }
}
