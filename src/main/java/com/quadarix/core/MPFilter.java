package com.quadarix.core;

import java.util.Collections;
import java.util.List;

/**
 * Which locations a search keeps: those of one of the types, in one of the categories, on the
 * floor and overlapping the map extent. A criterion left unset (or empty) keeps every location.
 */
public class MPFilter {
    private final List<String> types;
    private final List<String> categories;
    private final Integer floorIndex;
    private final MPMapExtend mapExtend;

    /**
     * The lists are held as passed, not copied, so later changes to them change what this filter
     * keeps.
     */
    private MPFilter(Builder builder) {
        types = builder.types;
        categories = builder.categories;
        floorIndex = builder.floorIndex;
        mapExtend = builder.mapExtend;
    }

    boolean matches(MPLocation location) {
        // A location matches the categories when it shares at least one of them. A null floor
        // index keeps every floor, and a null extent keeps every area.
        return (types == null || types.isEmpty() || types.contains(location.getType()))
                && (categories == null || categories.isEmpty() || !Collections.disjoint(categories, location.getCategories()))
                && (floorIndex == null || floorIndex == location.getFloorIndex())
                && (mapExtend == null || mapExtend.overlaps(location.getGeometry().getBounds()));
    }

    public static class Builder {
        private List<String> types;
        private List<String> categories;
        private Integer floorIndex;
        private MPMapExtend mapExtend;

        public Builder setTypes(List<String> types) {
            this.types = types;
            return this;
        }

        /** Category keys; a location in any of them is kept. */
        public Builder setCategories(List<String> categories) {
            this.categories = categories;
            return this;
        }

        /**
         * The int is boxed into the Integer field; until this is called, the filter keeps every
         * floor.
         */
        public Builder setFloorIndex(int floorIndex) {
            this.floorIndex = floorIndex;
            return this;
        }

        public Builder setMapExtend(MPMapExtend mapExtend) {
            this.mapExtend = mapExtend;
            return this;
        }

        public MPFilter build() {
            return new MPFilter(this);
        }
    }
}
