package com.quadarix.core;

import android.content.Context;

import com.quadarix.core.errors.MIError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The SDK's locations: at the end of every sync a {@link UserRoleLocationLoader} loads the list
 * for the applied user roles and the language into the {@link LocationStore}; searches filter and
 * order it. Searches, answers and listeners run on the main thread unless named Sync.
 */
final class LocationService {
    /** The id of the SDK's one location source, handed to the listeners. */
    static final int SOURCE_ID = 0;
    private static final String TAG = "LocationService";

    final Listeners mListeners = new Listeners();
    private final QuadaRixInternal mSdk;
    private volatile UserRoleLocationLoader mLoader;
    /**
     * These fields are volatile because the sync thread writes them and the main thread reads
     * them.
     */
    private volatile List<MPUserRole> mAppliedUserRoles = Collections.emptyList();
    private volatile MPLocationSourceStatus mStatus = MPLocationSourceStatus.NOT_INITIALIZED;

    LocationService(QuadaRixInternal sdk) {
        mSdk = sdk;
    }

    MPLocationSourceStatus getStatus() {
        return mStatus;
    }

    List<MPUserRole> getAppliedUserRoles() {
        return mAppliedUserRoles;
    }

    /** The loader's key takes the roles, and a changed key syncs the content again. */
    void applyUserRoles(List<MPUserRole> roles) {
        // A copy, so later changes to the caller's list do not change the applied roles. A null
        // list throws NullPointerException.
        mAppliedUserRoles = Collections.unmodifiableList(new ArrayList<>(roles));
        UserRoleLocationLoader loader = mLoader;
        if (loader != null) loader.updateUserRoles(mAppliedUserRoles);
    }

    /** Loads the locations and blocks until they are in the store; the sync calls it off the main thread. */
    void load() {
        UserRoleLocationLoader loader = mLoader;
        if (loader == null) {
            WeakReference<Context> context = mSdk.getApplicationContextReference();
            // Without an application context nothing loads and the status stays as it was.
            if (context == null) return;
            // Made once and reused. Later language and role changes reach it only through
            // setLanguage and applyUserRoles.
            loader = mLoader = new UserRoleLocationLoader(context, mSdk.getAPIKey(), mSdk.getLanguage(), null);
        }
        UserRoleLocationLoader current = loader;
        CountDownLatch done = new CountDownLatch(1);
        loader.load((result, error) -> {
            // A loader dropped by destroy still counts down, but its result is not used.
            if (current == mLoader) onLoaded(result, error);
            done.countDown();
        });
        try {
            // If the callback never comes, this waits for ever. An interrupt keeps its flag and
            // returns without the result.
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void onLoaded(LocationResult result, MIError error) {
        if (result == null) {
            MPDebugLog.LogW(TAG, "Locations not loaded: " + error);
            // A failed load after a good one keeps AVAILABLE and the locations already in the
            // store.
            if (mStatus != MPLocationSourceStatus.AVAILABLE) setStatus(MPLocationSourceStatus.UNAVAILABLE);
            return;
        }
        LocationStore store = LocationStore.getInstance();
        Map<String, MPLocation> before = new HashMap<>();
        // Snapshot by id, taken before the store is replaced.
        for (MPLocation location : store.getLocations(null)) before.put(location.getLocationId(), location);
        List<MPLocation> now = new ArrayList<>(result.getLocations());
        store.setLocations(now);

        List<MPLocation> added = new ArrayList<>();
        boolean changed = false;
        for (MPLocation location : now) {
            // Removing as we go leaves in before only the ids the new list no longer has.
            MPLocation previous = before.remove(location.getLocationId());
            if (previous == null) added.add(location);
            else changed |= previous != location;
        }
        if (!added.isEmpty()) mListeners.invoke(listener -> listener.onLocationsAdded(added, SOURCE_ID));
        // One load can send both events, added first.
        if (changed || !before.isEmpty()) mListeners.invoke(listener -> listener.onLocationsChanged(now, SOURCE_ID));
        setStatus(MPLocationSourceStatus.AVAILABLE);
    }

    private void setStatus(MPLocationSourceStatus status) {
        if (mStatus == status) return;
        mStatus = status;
        mListeners.invoke(listener -> listener.onStatusChanged(status, SOURCE_ID));
    }

    void setLanguage(String language) {
        UserRoleLocationLoader loader = mLoader;
        if (loader != null) loader.updateLanguage(language);
    }

    void clearCache() {
        UserRoleLocationLoader loader = mLoader;
        if (loader != null) loader.clearCache();
    }

    /** Forgets the loader, the locations and the applied roles. */
    void destroy() {
        mLoader = null;
        mAppliedUserRoles = Collections.emptyList();
        LocationStore.getInstance().setLocations(Collections.emptyList());
        setStatus(MPLocationSourceStatus.NOT_INITIALIZED);
    }

    /** The locations the filter keeps (all with null), nearest to the query's point first; a new list. */
    List<MPLocation> getLocationsSync(MPQuery query, MPFilter filter) {
        List<MPLocation> locations = LocationStore.getInstance().getLocations(filter);
        MPPoint near = query == null ? null : query.getNear();
        // Sorts the new list the store returned. Every location needs a point here.
        if (near != null) locations.sort(Comparator.comparingDouble(location -> location.getPoint().distanceTo(near)));
        return locations;
    }

    void getLocationsAsync(MPQuery query, MPFilter filter, OnLocationsReadyListener listener) {
        // The error passed to the listener is always null.
        answerOnMainThread(() -> getLocationsSync(query, filter), locations -> listener.onLocationsReady(locations, null));
    }

    /** One list per filter, in the filters' order. */
    void queryLocations(List<MPFilter> filters, OnResultAndDataReadyListener<List<List<MPLocation>>> listener) {
        answerOnMainThread(() -> {
            List<List<MPLocation>> results = new ArrayList<>();
            for (MPFilter filter : filters) results.add(getLocationsSync(null, filter));
            return results;
        }, results -> listener.onResult(results, null));
    }

    private static <T> void answerOnMainThread(Supplier<T> search, Consumer<T> answer) {
        // The search runs off the main thread; only the answer is posted to it.
        MainThreadExecutor.runAsync(() -> {
            T result = search.get();
            MainThreadExecutor.execute(() -> answer.accept(result));
        });
    }

    /** Hands each event to each registered listener on the main thread. */
    static final class Listeners extends ListenerCollection<LocationUpdateListener, Consumer<LocationUpdateListener>> {
        @Override
        public void invoke(Consumer<LocationUpdateListener> event) {
            List<LocationUpdateListener> listeners;
            synchronized (getListeners()) {
                // A copy taken under the lock, so listeners added or removed during dispatch do
                // not change this round. Each call is its own main-thread task.
                listeners = new ArrayList<>(getListeners());
            }
            for (LocationUpdateListener listener : listeners) MainThreadExecutor.execute(() -> event.accept(listener));
        }
    }
}
