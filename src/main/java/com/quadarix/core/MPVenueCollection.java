package com.quadarix.core;

import java.util.List;

public class MPVenueCollection {
    private final List<MPVenue> venues;

    MPVenueCollection(List<MPVenue> venues) {
        this.venues = venues;
    }

    public List<MPVenue> getVenues() {
        return venues;
    }
}
