package com.quadarix.core;

/**
 * How a search orders what its filter keeps: nearest to a point first.
 */
public class MPQuery {
    /**
     * Null unless setNear was called.
     */
    private final MPPoint near;

    private MPQuery(MPPoint near) {
        this.near = near;
    }

    MPPoint getNear() {
        return near;
    }

    public static class Builder {
        private MPPoint near;

        public Builder setNear(MPPoint near) {
            this.near = near;
            return this;
        }

        public MPQuery build() {
            return new MPQuery(near);
        }
    }
}
