package com.quadarix.core;

import java.util.List;

/**
 * Which location near a route leg's end lends the end marker its icon or name: of the types and
 * categories (none set: any), within the distance in metres, used as the scope says.
 */
public class MPContextualInfoSettings {
    /**
     * The builder never sets types or categories, so built settings leave them null, which means
     * any type or category.
     */
    private List<String> mTypes;
    private List<String> mCategories;
    /**
     * Zero unless setMaxDistance was called on the builder.
     */
    private double mMaxDistance;
    private MPContextualInfoScope mScope;

    public List<String> getTypes() {
        return mTypes;
    }

    public List<String> getCategories() {
        return mCategories;
    }

    public double getMaxDistance() {
        return mMaxDistance;
    }

    public MPContextualInfoScope getContextualInfoScope() {
        return mScope;
    }

    public static class Builder {
        private double mMaxDistance;
        private MPContextualInfoScope mScope = MPContextualInfoScope.ICON_NAME;

        public Builder setMaxDistance(double metres) {
            mMaxDistance = metres;
            return this;
        }

        public Builder setContextualInfoScope(MPContextualInfoScope scope) {
            mScope = scope;
            return this;
        }

        /**
         * Each build makes a new settings object, so the builder can be reused.
         */
        public MPContextualInfoSettings build() {
            MPContextualInfoSettings settings = new MPContextualInfoSettings();
            settings.mMaxDistance = mMaxDistance;
            settings.mScope = mScope;
            return settings;
        }
    }
}
