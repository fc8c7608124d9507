package com.quadarix.core;

import android.content.Context;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK behind {@link QuadaRix}: the context, API key, language and venues of the current load,
 * the backend URL the gateway named, the state, and the loader that syncs the data.
 * <p>
 * The gateway is asked at {@code <base>/<apiKey>/api/gateway}, where the base is the system
 * property {@value #BACKEND_URL_PROPERTY} or else the SDK's own host; its first backend URL then
 * serves every resource. Without an answer the base serves them itself.
 */
final class QuadaRixInternal {
    static final String BACKEND_URL_PROPERTY = "quadarix.backend.url";
    private static final String DEFAULT_BACKEND_URL = "https://api.quadarix.com";
    static final String SDK_VERSION = "1.0.0";
    static final int SDK_VERSION_CODE = 10000;
    private static final String TAG = "QuadaRix";

    private final QuadaRixLoader mLoader = new QuadaRixLoader(this);
    private final LocationService mLocationService = new LocationService(this);
    /**
     * Guarded by itself; notifyReady copies and clears it under that lock.
     */
    private final List<OnQuadaRixReadyListener> mReadyListeners = new ArrayList<>();
    /**
     * Copy-on-write, so listeners can be added or removed while another thread iterates.
     */
    private final List<OnInternalStateChangedListener> mStateListeners = new CopyOnWriteArrayList<>();
    private final List<OnPositionUpdateListener> mPositionListeners = new CopyOnWriteArrayList<>();
    /** Passes the positions of the app's provider on to the position listeners. */
    private final OnPositionUpdateListener mProviderListener = new OnPositionUpdateListener() {
        @Override
        public void onPositionUpdate(MPPositionResultInterface positionResult) {
            notifyPositionUpdate(positionResult);
        }

        @Override
        public void onPositioningStarted(MPPositionProvider positionProvider) {
        }

        @Override
        public void onPositionFailed(MPPositionProvider positionProvider) {
        }
    };
    private MPPositionProvider mPositionProvider;
    private volatile WeakReference<Context> mContextRef;
    private volatile String mApiKey;
    private volatile String mLanguage;
    private volatile List<String> mSyncedVenues = Collections.emptyList();
    private volatile String mBackendUrl;
    private volatile MPDataSetCache mDataSetCache;
    private volatile QuadaRixState mState = QuadaRixState.NOT_INITIALIZED;
    private volatile MIError mError;
    private volatile boolean mTerminating;
    private volatile DisplayRuleManager mDisplayRuleManager;

    void load(Context context, String apiKey, List<String> venueIds, OnQuadaRixReadyListener listener) {
        // Only the application context is kept, and weakly, so no activity is held.
        Context appContext = context.getApplicationContext();
        // Copied, so later changes to the caller's list do not alter it; null and empty both mean
        // all venues, while ["a","b"] and ["b","a"] differ and trigger destroy.
        List<String> venues = venueIds == null ? Collections.emptyList() : new ArrayList<>(venueIds);
        // Another key or venue list starts from nothing.
        if (mApiKey != null && (!mApiKey.equals(apiKey) || !mSyncedVenues.equals(venues))) destroy();
        // destroy must run before these are stored, as it clears the API key and venues.
        mContextRef = new WeakReference<>(appContext);
        mApiKey = apiKey;
        mSyncedVenues = venues;
        mDataSetCache = new MPDataSetCache();
        setState(QuadaRixState.INITIALIZING, null);
        SdkVersionStore.saveVersion(appContext, SDK_VERSION, SDK_VERSION_CODE);
        LogManager.getInstance().start(appContext);
        // A load made while another is running adds its listener, and both are told by the same
        // notifyReady.
        addReadyListener(listener);
        // The gateway lookup and sync run off the calling thread.
        MainThreadExecutor.runAsync(this::resolveGatewayAndSync);
    }

    private void resolveGatewayAndSync() {
        // Offline the gateway is skipped and the sync uses the backend URL as it stands.
        if (!Connectivity.isConnected(getContext())) {
            mLoader.syncData(this::notifyReady);
            return;
        }
        setState(QuadaRixState.INITIALIZING_RESOLVING_GATEWAY, null);
        String url = configuredBackendUrl() + "/" + mApiKey + "/api/gateway";
        NetworkClient.execute(new HttpRequest.HttpRequestBuilder(url).build(), (request, error, status, body) -> {
            try {
                // A non-200 answer or one that fails to parse leaves mBackendUrl as it was; the
                // sync runs either way.
                if (status == HttpURLConnection.HTTP_OK) mBackendUrl = MPJsonParser.<Gateway>parse(body, Gateway.class).getBackendUrl();
            } catch (RuntimeException e) {
                MPDebugLog.LogW(TAG, "Unusable gateway answer: " + e);
            }
            mLoader.syncData(this::notifyReady);
        });
    }

    /** Syncs the loaded API key's data again; the listener is told when it is done. */
    void synchronizeContent(OnQuadaRixReadyListener listener) {
        // Without a load there is nothing to sync; the listener gets an error on the main thread
        // and is not kept.
        if (mApiKey == null) {
            if (listener != null) {
                MainThreadExecutor.execute(() -> listener.onQuadaRixReady(
                        new MIError(MIErrorEnum.UNKNOWN_ERROR, "QuadaRix.load has not been called")));
            }
            return;
        }
        addReadyListener(listener);
        MainThreadExecutor.runAsync(() -> mLoader.syncData(this::notifyReady));
    }

    private void addReadyListener(OnQuadaRixReadyListener listener) {
        if (listener == null) return;
        synchronized (mReadyListeners) {
            mReadyListeners.add(listener);
        }
    }

    /** Tells every waiting listener, once, on the main thread. */
    private void notifyReady(MIError error) {
        List<OnQuadaRixReadyListener> listeners;
        // Copied and cleared under the lock, so each listener is told once even when two syncs
        // finish together; listeners added after this wait for the next one.
        synchronized (mReadyListeners) {
            listeners = new ArrayList<>(mReadyListeners);
            mReadyListeners.clear();
        }
        for (OnQuadaRixReadyListener listener : listeners) {
            MainThreadExecutor.execute(() -> listener.onQuadaRixReady(error));
        }
    }

    void onAllDataReady(List<MIError> errors) {
        MPSolution solution = mLoader.getSolution();
        // Built only on the first sync after a destroy; a later sync keeps the rules built from
        // the earlier solution.
        if (mDisplayRuleManager == null && solution != null) mDisplayRuleManager = new DisplayRuleManager(solution);
        mLocationService.load();
        // Only the first error is reported, so three failed parts still yield one error and
        // DATA_SYNCHRONIZATION_ERROR.
        MIError error = errors.isEmpty() ? null : errors.get(0);
        // The state is set before listeners are told, so isReady already holds in their callbacks.
        setState(error == null ? QuadaRixState.READY : QuadaRixState.DATA_SYNCHRONIZATION_ERROR, error);
        notifyReady(error);
    }

    void handleSyncError(MIError error) {
        MPDebugLog.LogW(TAG, "Sync error: " + error);
    }

    void setState(QuadaRixState state, MIError error, boolean notify) {
        mState = state;
        mError = error;
        if (error != null) MPDebugLog.LogW(TAG, QuadaRixState.getStateNameDebug(state) + ": " + error);
        if (notify) {
            // State listeners are called on the thread that set the state.
            for (OnInternalStateChangedListener listener : mStateListeners) listener.onStateChanged(state);
        }
    }

    void setState(QuadaRixState state, MIError error) {
        setState(state, error, true);
    }

    QuadaRixState getState() {
        return mState;
    }

    /** The error the current state was reached with, if any. */
    MIError getError() {
        return mError;
    }

    void addOnInternalStateChangedListener(OnInternalStateChangedListener listener) {
        mStateListeners.add(listener);
    }

    void clearOnInternalStateChangedListener() {
        mStateListeners.clear();
    }

    /** Hears the positions the SDK's position provider reports. */
    void addOnPositionUpdateListener(OnPositionUpdateListener listener) {
        // A listener already held is not added twice.
        if (!mPositionListeners.contains(listener)) mPositionListeners.add(listener);
    }

    void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        mPositionListeners.remove(listener);
    }

    /** Tells the position listeners of a position the device reported. */
    void notifyPositionUpdate(MPPositionResultInterface positionResult) {
        // Listeners are called on the caller's thread, not moved to the main thread.
        for (OnPositionUpdateListener listener : mPositionListeners) listener.onPositionUpdate(positionResult);
    }

    /** Listens to the app's position provider in place of the one before. */
    synchronized void setPositionProvider(MPPositionProvider provider) {
        // The old provider stops feeding the listeners before the new one starts, so only one is
        // ever registered.
        if (mPositionProvider != null) mPositionProvider.removeOnPositionUpdateListener(mProviderListener);
        mPositionProvider = provider;
        if (provider != null) provider.addOnPositionUpdateListener(mProviderListener);
    }

    /** Stops every load and forgets the loaded API key; the next load starts afresh. */
    void destroy() {
        // Stays true for the whole teardown, for isTerminating to report.
        mTerminating = true;
        mLoader.destroy();
        if (LogManager.getInstance().hasCurrentLog()) LogManager.getInstance().closeCurrentLog();
        mLocationService.destroy();
        MPDirectionsService.setGraph(null);
        MPDirectionsService.setRouteLayers(null);
        // Listeners still waiting are dropped without being told.
        synchronized (mReadyListeners) {
            mReadyListeners.clear();
        }
        mApiKey = null;
        mLanguage = null;
        mSyncedVenues = Collections.emptyList();
        mBackendUrl = null;
        mDataSetCache = null;
        mDisplayRuleManager = null;
        // The state ends NOT_INITIALIZED; state listeners and the position provider stay
        // registered.
        setState(QuadaRixState.NOT_INITIALIZED, null);
        mTerminating = false;
    }

    boolean isTerminating() {
        return mTerminating;
    }

    QuadaRixLoader getLoader() {
        return mLoader;
    }

    LocationService getLocationService() {
        return mLocationService;
    }

    void addLocationsUpdatedListener(LocationUpdateListener listener) {
        mLocationService.mListeners.add(listener);
    }

    void removeLocationsUpdatedListener(LocationUpdateListener listener) {
        mLocationService.mListeners.remove(listener);
    }

    String getBackendUrl() {
        // The gateway's URL once known, else the base.
        return mBackendUrl != null ? mBackendUrl : configuredBackendUrl();
    }

    /** Also the host usage logs are uploaded to. */
    static String configuredBackendUrl() {
        // Read on each call, so the property only needs setting before the next request.
        return System.getProperty(BACKEND_URL_PROPERTY, DEFAULT_BACKEND_URL);
    }

    WeakReference<Context> getApplicationContextReference() {
        return mContextRef;
    }

    Context getContext() {
        WeakReference<Context> ref = mContextRef;
        return ref == null ? null : ref.get();
    }

    String getAPIKey() {
        return mApiKey;
    }

    String getLanguage() {
        String language = mLanguage;
        // Follows the device locale's language at each call; destroy clears a set language back to
        // this.
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    /** Points every loader at the language; the data in it comes with the next sync. */
    void setLanguage(String language) {
        mLanguage = language;
        mLoader.updateDataProviderUrls(language);
        mLocationService.setLanguage(language);
    }

    List<String> getSyncedVenues() {
        return mSyncedVenues;
    }

    boolean isSpecificVenueLoaded() {
        return !mSyncedVenues.isEmpty();
    }

    void setNetworkOptions(MPNetworkOptions options) {
        NetworkClient.setNetworkOptions(options);
    }

    /** The rules of the loaded solution, built once per load; this holds them, callers get a weak reference. */
    WeakReference<DisplayRuleManager> getDisplayRuleManager() {
        // A new weak reference each call; get gives null before the first sync and after destroy
        // once the manager is collected.
        return new WeakReference<>(mDisplayRuleManager);
    }

    MPDataSetCache getCurrentDataSetCache() {
        return mDataSetCache;
    }

    /** The key the data set is stored under: the API key and the synced venues, not the language. */
    String resolveCurrentDataKeyNoLang() {
        // For key "k" and venues ["v1","v2"] this is "k/v1,v2"; with no venues it is "k/", and
        // before a load "null/".
        return mApiKey + "/" + String.join(",", mSyncedVenues);
    }
}
