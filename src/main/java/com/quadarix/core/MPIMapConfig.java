package com.quadarix.core;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPIMapProvider;

/**
 * How a {@link MapControl} is set up: the map (its provider and view) and the settings the app
 * chose. A map module's Builder makes the provider and fills in the settings.
 */
public abstract class MPIMapConfig {
    /**
     * These fields are package-private and written only by Builder.iBuild, so a setting exists on
     * the config only if iBuild copies it.
     */
    MPIMapProvider mMapProvider;
    View mMapView;
    Context mContext;
    MPSelectionMode mBuildingSelectionMode;
    MPSelectionMode mFloorSelectionMode;
    boolean mTileFadeInEnabled;
    IInfoWindowAdapter mInfoWindowAdapter;
    Typeface mMapFont;
    String mLabelColor;
    boolean mShowLabelHalo;
    Integer mLabelTextSize;
    MPClusterIconAdapter mClusterIconAdapter;
    boolean mShowUserPosition;
    Integer mInitialFloorIndex;
    MPFloorSelectorInterface mFloorSelector;
    boolean mShowFloorSelector;
    boolean mShowInfoWindowOnLocationClicked;

    /**
     * Protected so each map module can subclass the config and pass its instance to iBuild.
     */
    protected MPIMapConfig() {
    }

    public abstract static class Builder {
        protected final Context mContext;
        protected final View mMapView;
        /**
         * iBuild copies this as it stands, so it must be set, e.g. from buildProvider, before
         * iBuild runs. Otherwise the config's provider is null.
         */
        protected MPIMapProvider mMap;
        private MPSelectionMode mBuildingSelectionMode = MPSelectionMode.AUTOMATIC;
        private MPSelectionMode mFloorSelectionMode = MPSelectionMode.AUTOMATIC;
        /**
         * Unlike the other defaults this one is protected, so a subclass may change it.
         */
        protected boolean mTileFadeInEnabled = true;
        private IInfoWindowAdapter mInfoWindowAdapter;
        private Typeface mMapFont;
        private String mLabelColor;
        private boolean mShowLabelHalo = true;
        /**
         * Null while unset, in which case labels keep the sizes from the display rules.
         */
        private Integer mLabelTextSize;
        private MPClusterIconAdapter mClusterIconAdapter;
        private boolean mShowUserPosition = true;
        private Integer mInitialFloorIndex;
        /**
         * Null while unset, in which case the default selector is used.
         */
        private MPFloorSelectorInterface mFloorSelector;
        private boolean mShowFloorSelector = true;
        private boolean mShowInfoWindowOnLocationClicked = true;

        /**
         * The context and view are fixed here; every other setting has a default.
         */
        protected Builder(@NonNull Context context, @NonNull View mapView) {
            mContext = context;
            mMapView = mapView;
        }

        /** Makes the map provider from the builder's state. */
        protected abstract MPIMapProvider buildProvider();

        public abstract MPIMapConfig build();

        /** Fills the config in with the provider ({@link #mMap}) and the settings, and returns it. */
        protected MPIMapConfig iBuild(MPIMapConfig config) {
            // Every builder field must be copied here. A setting added to the builder but not here
            // stays at its Java default in the config.
            config.mMapProvider = mMap;
            config.mMapView = mMapView;
            config.mContext = mContext;
            config.mBuildingSelectionMode = mBuildingSelectionMode;
            config.mFloorSelectionMode = mFloorSelectionMode;
            config.mTileFadeInEnabled = mTileFadeInEnabled;
            config.mInfoWindowAdapter = mInfoWindowAdapter;
            config.mMapFont = mMapFont;
            config.mLabelColor = mLabelColor;
            config.mShowLabelHalo = mShowLabelHalo;
            config.mLabelTextSize = mLabelTextSize;
            config.mClusterIconAdapter = mClusterIconAdapter;
            config.mShowUserPosition = mShowUserPosition;
            config.mInitialFloorIndex = mInitialFloorIndex;
            config.mFloorSelector = mFloorSelector;
            config.mShowFloorSelector = mShowFloorSelector;
            config.mShowInfoWindowOnLocationClicked = mShowInfoWindowOnLocationClicked;
            return config;
        }

        public Builder setBuildingSelectionMode(@NonNull MPSelectionMode mode) {
            mBuildingSelectionMode = mode;
            return this;
        }

        /** Whether the map's tiles fade in at the transition zoom. */
        public Builder setTileFadeInEnabled(boolean enableFadeIn) {
            mTileFadeInEnabled = enableFadeIn;
            return this;
        }

        public Builder setInfoWindowAdapter(@NonNull IInfoWindowAdapter adapter) {
            mInfoWindowAdapter = adapter;
            return this;
        }

        /**
         * setMapLabelFont writes the same field, so whichever of the two is called last sets the
         * font.
         */
        public Builder setMapFont(@NonNull Typeface typeface) {
            mMapFont = typeface;
            return this;
        }

        /** The font and colour of every location label, and whether labels get a halo. */
        public Builder setMapLabelFont(@NonNull Typeface typeface, @NonNull String color, boolean showHalo) {
            mMapFont = typeface;
            mLabelColor = color;
            mShowLabelHalo = showHalo;
            return this;
        }

        /** The text size of every location label, in place of the display rules' sizes. */
        public Builder setMapLabelTextSize(int textSize) {
            // The value is not range-checked. The int is boxed, and null (this setter never
            // called) means unset.
            mLabelTextSize = textSize;
            return this;
        }

        /** AUTOMATIC (the default): the map picks the floor of the building in view. */
        public Builder setFloorSelectionMode(@NonNull MPSelectionMode mode) {
            mFloorSelectionMode = mode;
            return this;
        }

        public Builder setClusterIconAdapter(@NonNull MPClusterIconAdapter imageAdapter) {
            mClusterIconAdapter = imageAdapter;
            return this;
        }

        public Builder setShowUserPosition(boolean show) {
            mShowUserPosition = show;
            return this;
        }

        /** The floor shown first; null lets the venue's default floor decide. */
        public Builder setInitialFloorIndex(@Nullable Integer initialFloorIndex) {
            // Unlike the other setters this one accepts null, which clears an earlier choice.
            mInitialFloorIndex = initialFloorIndex;
            return this;
        }

        /** A floor selector of the app's own, shown in place of the default one. */
        public Builder setFloorSelector(@NonNull MPFloorSelectorInterface customFloorSelector) {
            mFloorSelector = customFloorSelector;
            return this;
        }

        public Builder setShowFloorSelector(boolean show) {
            mShowFloorSelector = show;
            return this;
        }

        public Builder setShowInfoWindowOnLocationClicked(boolean show) {
            mShowInfoWindowOnLocationClicked = show;
            return this;
        }
    }
}
