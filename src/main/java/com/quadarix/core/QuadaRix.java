package com.quadarix.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * The SDK's entry point. {@link #load} syncs a solution's data for an API key from the backend
 * (or, offline, from what an earlier sync cached) and tells the listener once when it is ready.
 */
public final class QuadaRix {
    /**
     * One SDK per process; every static call goes to this instance.
     */
    private static final QuadaRixInternal sInternal = new QuadaRixInternal();
    private static final ImageProvider sImageProvider = new ImageProvider();

    private QuadaRix() {
    }

    /** Loads and syncs all venues of the API key's solution. */
    public static void load(@NonNull Context context, @NonNull String apiKey, @Nullable OnQuadaRixReadyListener listener) {
        // No venue list means all venues.
        load(context, apiKey, null, listener);
    }

    /** Loads and syncs the given venues only, or all with null or none. */
    public static void load(@NonNull Context context, @NonNull String apiKey, @Nullable List<String> venueIds,
                            @Nullable OnQuadaRixReadyListener listener) {
        sInternal.load(context, apiKey, venueIds, listener);
    }

    /** Syncs the loaded data again, e.g. after {@link #setLanguage}. */
    public static void synchronizeContent(@Nullable OnQuadaRixReadyListener listener) {
        sInternal.synchronizeContent(listener);
    }

    /** Sets the language of the data; it arrives with the next {@link #synchronizeContent}. */
    public static void setLanguage(@NonNull String language) {
        sInternal.setLanguage(language);
    }

    /** Stops all loading and forgets the loaded solution. */
    public static void destroy() {
        sInternal.destroy();
    }

    public static boolean isReady() {
        // Only READY counts: a sync that ended with an error leaves this false.
        return sInternal.getState() == QuadaRixState.READY;
    }

    @Nullable
    public static Context getContext() {
        // Null before a load, and once the weakly held application context is gone.
        return sInternal.getContext();
    }

    @Nullable
    public static String getAPIKey() {
        return sInternal.getAPIKey();
    }

    @NonNull
    public static String getLanguage() {
        // Never null: without a set language it is the device's default.
        return sInternal.getLanguage();
    }

    @Nullable
    public static MPSolution getSolution() {
        return sInternal.getLoader().getSolution();
    }

    @Nullable
    public static MPAppConfig getAppConfig() {
        return sInternal.getLoader().getAppConfig();
    }

    @Nullable
    public static MPVenueCollection getVenues() {
        return sInternal.getLoader().getVenues();
    }

    @Nullable
    public static MPBuildingCollection getBuildings() {
        return sInternal.getLoader().getBuildings();
    }

    /** The floorplans of the synced venues; null before they are loaded. */
    @Nullable
    public static List<MPLocation> getFloorplans() {
        return locations(sInternal.getLoader().getDerivedFloorplans());
    }

    /** The walls of the synced venues; null before they are loaded. */
    @Nullable
    public static List<MPLocation> getWalls() {
        return locations(sInternal.getLoader().getDerivedWalls());
    }

    /** The extrusions of the synced venues; null before they are loaded. */
    @Nullable
    public static List<MPLocation> getExtrusions() {
        return locations(sInternal.getLoader().getDerivedExtrusions());
    }

    @Nullable
    public static MPCategoryCollection getCategories() {
        return sInternal.getLoader().getCategories();
    }

    @Nullable
    public static MPUserRoleCollection getUserRoles() {
        return sInternal.getLoader().getUserRoles();
    }

    /** The data set of the loaded API key and venues. */
    @Nullable
    public static MPDataSet getDataSet() {
        // Keyed by API key and venues but not language, so changing the language keeps the same
        // data set.
        return sInternal.getLoader().getDataSet(sInternal.resolveCurrentDataKeyNoLang());
    }

    /** The locations the filter keeps, nearest to the query's point first; answered on the main thread. */
    public static void getLocationsAsync(@Nullable MPQuery query, @NonNull MPFilter filter, @NonNull OnLocationsReadyListener listener) {
        sInternal.getLocationService().getLocationsAsync(query, filter, listener);
    }

    /** Shows the locations open to these user roles; a change reloads the locations. */
    public static void applyUserRoles(@NonNull List<MPUserRole> roles) {
        sInternal.getLocationService().applyUserRoles(roles);
    }

    @NonNull
    public static List<MPUserRole> getAppliedUserRoles() {
        return sInternal.getLocationService().getAppliedUserRoles();
    }

    /** The SDK and its map controls follow the positions this provider reports; null stops listening. */
    public static void setPositionProvider(@Nullable MPPositionProvider provider) {
        // Replaces any provider set before; only one is listened to at a time.
        sInternal.setPositionProvider(provider);
    }

    private static List<MPLocation> locations(LayerCollection layer) {
        // A layer not yet loaded gives null, not an empty list.
        return layer != null ? layer.getLocations() : null;
    }

    static ImageProvider getImageProvider() {
        return sImageProvider;
    }

    static QuadaRixInternal getInternal() {
        return sInternal;
    }
}
