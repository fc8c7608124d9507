/*
 * Syncs SDK data in stages. syncData holds a one-at-a-time turn and loads the solution. On
 * success, onSyncComplete starts parallel loads of app config, venues, categories, user roles and
 * the dataset cache. It then loads either buildings, graphs and route layers, or one MapDataLoader
 * per synced venue. Each counted callback goes through recordSyncError, which records failures in
 * loadErrors and counts down a latch; onSyncComplete waits on that latch before calling
 * sdk.onAllDataReady, then starts floorplans, extrusions and walls without waiting. Getters read
 * the lazily built providers, or merge venue handler data when any handler is registered.
 */
package com.quadarix.core

import android.content.Context
import com.quadarix.core.errors.MIError
import com.quadarix.core.errors.MIErrorEnum
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore

/**
 * Holds one ResourceLoader per kind of data and a map of per-venue handlers; every provider is
 * created on first use by its load method and reused on later syncs until terminateDataProviders
 * drops it.
 */
internal class QuadaRixLoader(private val sdk: QuadaRixInternal) {

    /**
     * The MapDataLoaders is a collection of all synced venues, accessed by venue id.
     */
    private var venueHandlers: HashMap<String, MapDataLoader>? = HashMap(1)

    /**
     * Keyed by sdk.resolveCurrentDataKeyNoLang(); entries are written only by onDataSetResult and
     * read by getDataSet.
     */
    private var dataSets: HashMap<String, MPDataSet>? = HashMap(1)
    /**
     * Set to true only by markDataSetReady, which runs when the uncounted dataset load calls back,
     * whether or not that load failed.
     */
    private var dataSetReady = false

    /**
     * A null provider here makes its getter return null and makes checkOfflineDataAvailability
     * return false, because null == true is false.
     */
    private var solutionProvider: ResourceLoader<MPSolution>? = null
    private var appConfigProvider: ResourceLoader<MPAppConfig>? = null
    private var categoryProvider: ResourceLoader<MPCategoryCollection>? = null
    private var venueProvider: ResourceLoader<MPVenueCollection>? = null
    private var dataSetProvider: ResourceLoader<MPDataSet>? = null
    private var userRoleProvider: ResourceLoader<MPUserRoleCollection>? = null

    /**
     * Buildings, graphs, route layers and the three layer kinds are read from these only while no
     * venue handler is registered; otherwise the getters below merge the handlers' data.
     */
    private var buildingProvider: ResourceLoader<MPBuildingCollection>? = null
    private var graphProvider: ResourceLoader<GraphCollection>? = null
    private var routeLayerProvider: ResourceLoader<RouteLayerCollection>? = null
    private var wallProvider: ResourceLoader<LayerCollection>? = null
    private var extrusionProvider: ResourceLoader<LayerCollection>? = null
    private var floorplanProvider: ResourceLoader<LayerCollection>? = null

    /**
     * List of the errors which has occurred during the sync of data
     */
    private var loadErrors = ArrayList<MIError>()

    /** Lets one sync run at a time, as the loaders keep one callback each; destroy makes a new one. */
    @Volatile
    private var syncTurn = Semaphore(1, true)

    /**
     * A later call with the same id replaces the earlier handler; once terminateDataProviders has
     * set the map to null, every call is ignored.
     */
    fun addVenueHandler(id: String?, handler: MapDataLoader?) {
        if (venueHandlers == null) return
        if (id == null) return
        if (handler == null) return
        venueHandlers!![id] = handler
    }

    /**
     * Reports whether every required provider already holds cached data; the dataset provider and
     * the three layer providers are never checked.
     */
    fun checkOfflineDataAvailability() : Boolean {

        if (sdk.getSyncedVenues().isNullOrEmpty()) {

            // With no synced venues, all eight global providers must be cached, including
            // buildings, graphs and route layers.
            return solutionProvider?.hasCachedData() == true
                    && appConfigProvider?.hasCachedData() == true
                    && categoryProvider?.hasCachedData() == true
                    && venueProvider?.hasCachedData() == true
                    && buildingProvider?.hasCachedData() == true
                    && userRoleProvider?.hasCachedData() == true
                    && graphProvider?.hasCachedData() == true
                    && routeLayerProvider?.hasCachedData() == true

        } else {

            // With synced venues, buildings, graphs and route layers come from the venue handlers,
            // so only the five core providers are checked.
            return solutionProvider?.hasCachedData() == true
                    && appConfigProvider?.hasCachedData() == true
                    && categoryProvider?.hasCachedData() == true
                    && venueProvider?.hasCachedData() == true
                    && userRoleProvider?.hasCachedData() == true
        }
    }

    val appConfig: MPAppConfig?
        get() = appConfigProvider?.getData()

    val buildings: MPBuildingCollection?
        get() {
            // Reads the field once, so a null or empty map falls back to the global building
            // provider instead of an empty merged collection.
            val handlers = venueHandlers
            if (handlers.isNullOrEmpty()) return buildingProvider?.getData()
            val buildings: MutableList<MPBuilding> = ArrayList()
            val collections: MutableList<MPBuildingCollection?> = ArrayList()
            for (handler in venueHandlers!!.values) {
                collections.add(handler.getBuildings())
            }
            for (buildingCollection in collections) {
                // A handler that returns null adds nothing; for example, handlers returning 3
                // buildings, null and 2 buildings give a collection of 5.
                if (buildingCollection != null) buildings.addAll(buildingCollection.buildings)
            }
            return MPBuildingCollection(buildings)
        }

    val categories: MPCategoryCollection?
        get() = categoryProvider?.getData()

    /**
     * Still returns the current entry when the dataset is not ready yet, after logging a warning;
     * a key with no entry gives null.
     */
    fun getDataSet(key: String?): MPDataSet? {
        if (!dataSetReady) MPDebugLog.LogW(TAG, "DataSet is not ready yet")
        return if (dataSets != null) dataSets!![key] else null
    }

    /**
     * The three derived layer getters share one pattern: fall back to the single provider when no
     * handler is registered, otherwise merge each handler's collection under the given layer kind.
     */
    val derivedExtrusions: LayerCollection?
        get() {
            val handlers = venueHandlers
            if (handlers.isNullOrEmpty()) return extrusionProvider?.getData()
            val layers: MutableList<LayerCollection?> = ArrayList()
            for (handler in venueHandlers!!.values) {
                layers.add(handler.getExtrusions())
            }
            return LayerCollection.merge(layers, "extrusion")
        }

    val derivedFloorplans: LayerCollection?
        get() {
            val handlers = venueHandlers
            if (handlers.isNullOrEmpty()) return floorplanProvider?.getData()
            val layers: MutableList<LayerCollection?> = ArrayList()
            for (handler in venueHandlers!!.values) {
                layers.add(handler.getFloorplans())
            }
            return LayerCollection.merge(layers, "floorplan")
        }

    val derivedWalls: LayerCollection?
        get() {
            val handlers = venueHandlers
            if (handlers.isNullOrEmpty()) return wallProvider?.getData()
            val layers: MutableList<LayerCollection?> = ArrayList()
            for (handler in venueHandlers!!.values) {
                layers.add(handler.getWalls())
            }
            return LayerCollection.merge(layers, "wall")
        }

    /**
     * Also used after a venue-specific sync to hand the merged graph to MPDirectionsService.
     */
    val graphs: GraphCollection?
        get() {
            val handlers = venueHandlers
            if (handlers.isNullOrEmpty()) return graphProvider?.getData()
            val collections: MutableList<GraphCollection?> = ArrayList()
            for (handler in venueHandlers!!.values) {
                if (handler != null) collections.add(handler.getGraphs())
            }
            return GraphCollection.merge(collections)
        }

    val routeLayers: RouteLayerCollection?
        get() {
            val handlers = venueHandlers
            if (handlers.isNullOrEmpty()) return routeLayerProvider?.getData()
            val collections: MutableList<RouteLayerCollection?> = ArrayList()
            for (handler in venueHandlers!!.values) {
                if (handler != null) collections.add(handler.getRouteLayers())
            }
            return RouteLayerCollection.merge(collections)
        }

    fun getSolution(): MPSolution? {
        return solutionProvider?.getData()
    }

    val userRoles: MPUserRoleCollection?
        get() = userRoleProvider?.getData()

    /**
     * Returns null for a null id, or after terminateDataProviders has cleared the map.
     */
    fun getVenueHandler(id: String?): MapDataLoader? {
        return if (venueHandlers != null) {
            if (id == null) return null
            venueHandlers!![id]
        } else null
    }

    /**
     * Returns a copy, so callers can iterate it while handlers are added or removed.
     */
    fun getVenueHandlers(): List<MapDataLoader> =
        if (venueHandlers != null) ArrayList(venueHandlers!!.values) else ArrayList()

    val venues: MPVenueCollection?
        get() = venueProvider?.getData()

    /**
     * Only the solution provider is created here; every other provider is created in
     * onSyncComplete once the solution has loaded without error.
     */
    fun initSolutionData(onResultReadyListener: OnResultReadyListener) {
        // Create a new SolutionProvider object
        if (solutionProvider == null) {
            // Without a context reference it returns before loading, so the listener is never
            // called.
            val contextReference: WeakReference<Context> = sdk.getApplicationContextReference() ?: return
            solutionProvider =
                SolutionProvider(contextReference, sdk.getAPIKey())
        }
        // Pass the callback Listener
        solutionProvider?.load { solution, e ->
            notifySolutionResult(
                onResultReadyListener,
                solution,
                e
            )
        }
    }

    fun removeVenueHandler(id: String?) {
        if (venueHandlers == null) return
        if (id == null) return
        venueHandlers!!.remove(id)
    }

    /**
     * Retries to load the data that previously failed.
     */
    fun retryLoadingData() {
        // The count equals the number of recorded errors; each copied error is expected to reach
        // exactly one branch below whose callback counts down once.
        val latch = CountDownLatch(loadErrors.size)
        // The copy is taken before clearing, because the replayed loaders record new failures into
        // loadErrors while this loop still reads the old ones.
        val retryErrors = ArrayList(loadErrors)
        loadErrors.clear()

        // upping network timeouts for retry attempts
        val retryOptions = MPNetworkOptions.Builder()
            .setConnectionTimeout(100000)
            .setReadTimeout(100000)
            .build()
        // The longer timeouts are set before any loader is replayed, so every retried request uses
        // them.
        sdk.setNetworkOptions(retryOptions)

        // A failed solution left everything else unloaded: the whole sync runs again, and this
        // waits for it.
        if (retryErrors.any { it.code == 10 }) {
            // onSyncComplete waits on its own latch and calls sdk.onAllDataReady itself, so this
            // path returns early and skips the final call below; its no-op listener discards the
            // app-facing notice.
            val synced = CountDownLatch(1)
            initSolutionData(OnResultReadyListener { e: MIError? ->
                onSyncComplete(OnQuadaRixReadyListener { }, this, e)
                synced.countDown()
            })
            synced.await()
            return
        }

        // For example, if loadErrors held codes 1007 and 1022, the latch starts at 2 and only
        // venues and graphs are loaded again.
        for (e in retryErrors) {
            // Each numeric code picks which loader to replay.
            when (e.code) {
                1003 -> loadAppConfig(
                    OnResultReadyListener { e: MIError? ->
                        countRetryAppConfig(this, latch, e)
                    })
                1007 -> loadVenues(
                    OnResultReadyListener { e: MIError? ->
                        countRetryVenues(this, latch, e)
                    })
                1009 -> loadBuildings(
                    OnResultReadyListener { e: MIError? ->
                        countRetryBuildings(
                            this,
                            latch,
                            e
                        )
                    })
                1011 -> loadCategories(
                    OnResultReadyListener { e: MIError? ->
                        countRetryCategories(
                            this,
                            latch,
                            e
                        )
                    })
                1022 -> loadGraphs(
                    OnResultReadyListener { e: MIError? ->
                        countRetryGraphs(
                            this,
                            latch,
                            e
                        )
                    })
                1038 -> loadUserRoles(
                    OnResultReadyListener { e: MIError? ->
                        countRetryUserRoles(
                            this,
                            latch,
                            e
                        )
                    })
                1041 -> loadRouteLayers(
                    OnResultReadyListener { e: MIError? ->
                        countRetryRouteLayers(
                            this,
                            latch,
                            e
                        )
                    })
                1043 -> loadFloorplans(
                    OnResultReadyListener { e: MIError? ->
                        countRetryFloorplans(
                            this,
                            latch,
                            e
                        )
                    })
                1045 -> loadWalls(
                    OnResultReadyListener { e: MIError? -> countRetryWalls(this, latch, e) })
                1046 -> loadExtrusions(
                    OnResultReadyListener { e: MIError? -> countRetryExtrusions(this, latch, e) })
                // The dataset cache branch records its result through recordSyncError directly,
                // with the same latch and list as the others.
                MIErrorEnum.UNKNOWN_ERROR.code -> loadDataSetCache(
                    OnResultReadyListener { e: MIError? -> recordSyncError(latch, e, loadErrors) })
            }
        }

        // wait for the data to be loaded - then go live!
        try {
            // An interrupt ends the wait early, and onAllDataReady then receives whatever errors
            // were recorded so far.
            latch.await()
        } catch (e: InterruptedException) { /* ignore */
        }
        // loadErrors now holds only failures from this retry, since it was cleared before the
        // replays.
        sdk.onAllDataReady(loadErrors)
    }

    /**
     * Returns at once while the SDK is terminating; otherwise blocks the caller until the previous
     * sync has released its turn.
     */
    fun syncData(listener: OnQuadaRixReadyListener) {
        if (sdk.isTerminating()) return
        // The semaphore is captured locally so the release below goes to the one acquired, even if
        // destroy swaps syncTurn in the meantime.
        val turn = syncTurn
        turn.acquireUninterruptibly()

        sdk.setState(QuadaRixState.DATA_SYNCHRONIZING, null, false)
        // A fresh list keeps errors from an earlier run out of this sync's onAllDataReady report.
        loadErrors  = ArrayList()
        initSolutionData(OnResultReadyListener { e: MIError? ->
            onSyncComplete(
                listener,
                this,
                e
            )
            // Released only after onSyncComplete returns, which on success is after all counted
            // loads finished and onAllDataReady ran, so the next sync cannot overlap this one.
            turn.release()
        })
    }

    /**
     * Clear the cached data responses
     */
    fun clearDataProvidersCache() {
        // Empties caches but keeps every provider and handler, unlike terminateDataProviders, so
        // the next load reuses the same objects.
        solutionProvider?.clearCache()
        appConfigProvider?.clearCache()
        venueProvider?.clearCache()
        buildingProvider?.clearCache()
        categoryProvider?.clearCache()
        graphProvider?.clearCache()
        routeLayerProvider?.clearCache()
        userRoleProvider?.clearCache()
        dataSetProvider?.clearCache()
        floorplanProvider?.clearCache()
        wallProvider?.clearCache()
        extrusionProvider?.clearCache()
        sdk.getLocationService().clearCache()
        venueHandlers?.values?.forEach { it.clearCache() }
    }

    /**
     * Aborts downloads, clears details and cache handlers as well as removes the dataloader object.
     */
    fun destroy() {
        // Providers are dropped first, so a later sync builds new ones before taking the fresh
        // semaphore.
        terminateDataProviders()
        // A sync that destroy stopped never ends, so the next load must not wait for it.
        syncTurn = Semaphore(1, true)
    }

    /**
     * Abort all loading data and clear cache handlers
     */
    fun terminateDataProviders() {
        // Each provider is terminated before its field is cleared, so the next load method creates
        // a new instance instead of reusing a stopped one.
        solutionProvider?.terminate()
        solutionProvider = null
        appConfigProvider?.terminate()
        appConfigProvider = null
        venueProvider?.terminate()
        venueProvider = null
        buildingProvider?.terminate()
        buildingProvider = null
        categoryProvider?.terminate()
        categoryProvider = null
        graphProvider?.terminate()
        graphProvider = null
        routeLayerProvider?.terminate()
        routeLayerProvider = null
        dataSetProvider?.terminate()
        dataSetProvider = null
        userRoleProvider?.terminate()
        userRoleProvider = null
        floorplanProvider?.terminate()
        floorplanProvider = null
        wallProvider?.terminate()
        wallProvider = null
        extrusionProvider?.terminate()
        extrusionProvider = null
        venueHandlers?.let { venueHandlers ->
            for (handler in venueHandlers.values) handler.cancel()
            venueHandlers.clear()
        }
        // With the map null, addVenueHandler is ignored and the getters fall back to the now-null
        // providers, until onSyncComplete creates a new map for a venue-specific sync.
        venueHandlers = null
    }

    /**
     * Update the data providers and venue handlers with the given language
     */
    fun updateDataProviderUrls(language: String?) {
        // Only providers that already exist are updated; one created later takes sdk.getLanguage()
        // in its constructor.
        solutionProvider?.updateLanguage(language)
        appConfigProvider?.updateLanguage(language)
        venueProvider?.updateLanguage(language)
        buildingProvider?.updateLanguage(language)
        categoryProvider?.updateLanguage(language)
        graphProvider?.updateLanguage(language)
        routeLayerProvider?.updateLanguage(language)
        userRoleProvider?.updateLanguage(language)
        dataSetProvider?.updateLanguage(language)

        venueHandlers?.values?.forEach { it.setLanguage(language) }
    }

    /**
     * Unlike the other loaders, this one is built without first checking the context reference.
     */
    private fun loadBuildings(listener: OnResultReadyListener) {
        if (buildingProvider == null) buildingProvider = BuildingCollectionLoader(
            sdk.getApplicationContextReference(),
            sdk.getAPIKey(),
            sdk.getLanguage(),
            null
        )
        buildingProvider?.load { buildingCollection, e ->
            notifyBuildingsResult(
                listener,
                buildingCollection,
                e
            )
        }
    }

    private fun loadCategories(listener: OnResultReadyListener) {
        if (categoryProvider == null) {
            val contextReference: WeakReference<Context> = sdk.getApplicationContextReference() ?: return
            categoryProvider = CategoryProvider(contextReference, sdk.getAPIKey(), sdk.getLanguage())
        }
        categoryProvider?.load { categoryCollection, e ->
            notifyCategoriesResult(
                listener,
                categoryCollection,
                e
            )
        }
    }

    /**
     * Built with the synced venue ids at creation; later changes to the synced venues do not reach
     * an existing provider.
     */
    private fun loadDataSet(listener: OnResultReadyListener) {
        if (dataSetProvider == null) {
            val contextReference: WeakReference<Context> = sdk.getApplicationContextReference() ?: return
            dataSetProvider =
                DataSetLoader(
                    contextReference,
                    sdk.getAPIKey(), sdk.getLanguage(), sdk.getSyncedVenues()
                )
        }
        dataSetProvider?.load { mpDataSet, mpError ->
            onDataSetResult(
                this,
                listener,
                mpDataSet,
                mpError
                )
        }
    }

    /**
     * A missing cache is reported to the listener as an error, so a counting caller still counts
     * down.
     */
    private fun loadDataSetCache(listener: OnResultReadyListener) {
        val currentDataSetCache = sdk.getCurrentDataSetCache()
        if (currentDataSetCache == null) {
            listener.onResultReady(
                MIError(
                    MIErrorEnum.UNKNOWN_ERROR,
                    "Current dataset cache was unexpected null!"
                )
            )
            return
        }

        // After each synchronize pass, loadDataSetIfCached decides whether another pass is needed
        // before the listener is told.
        currentDataSetCache.getSynchronizer().synchronize(null) {
            loadDataSetIfCached(currentDataSetCache, this, listener)
        }
    }

    /**
     * Loads a new set of Extrusions if available for the current solution
     */
    private fun loadExtrusions(listener: OnResultReadyListener) {
        if (extrusionProvider == null) {
            val contextReference: WeakReference<Context> = sdk.getApplicationContextReference() ?: return
            extrusionProvider = LocationListLoader(contextReference, "extrusion", sdk.getAPIKey(), null)
        }
        // The provider is created even when the solution disables 3D extrusions, so it exists for
        // later calls.
        if (getSolution() != null && getSolution()?.is3DExtrusionsEnabled == true) {
            extrusionProvider?.load { layerCollection, e -> notifyLayersResult(listener, layerCollection, e) }
        } else { // notify listener as no extrusions will be set
            // A null result counts as success, so a counting listener still counts down once.
            listener.onResultReady(null)
        }
    }

    /**
     * Loads a new set of Floorplans if 2D walls are enabled for the current solution
     */
    private fun loadFloorplans(listener: OnResultReadyListener) {
        if (floorplanProvider == null) {
            val contextReference: WeakReference<Context> = sdk.getApplicationContextReference() ?: return
            floorplanProvider = LocationListLoader(contextReference, "floorplan", sdk.getAPIKey(), null)
        }
        // Floorplans are gated on the solution's 2D walls flag.
        if (getSolution() != null && getSolution()?.is2DWallsEnabled == true) {
            floorplanProvider?.load { layerCollection, e -> notifyFloorplansResult(listener, layerCollection, e) }
        } else { // notify listener as no floorplan will be set
            listener.onResultReady(null)
        }
    }

    /**
     * Loads a new set of Walls if available for the current solution
     */
    private fun loadWalls(listener: OnResultReadyListener) {
        if (wallProvider == null) {
            val contextReference: WeakReference<Context> = sdk.getApplicationContextReference() ?: return
            wallProvider = LocationListLoader(contextReference, "wall", sdk.getAPIKey(), null)
        }
        // Walls are gated on the 3D walls flag; when it is off or no solution is loaded, the
        // listener hears success at once.
        if (getSolution() != null && getSolution()?.is3DWallsEnabled == true) {
            wallProvider?.load { layerCollection, e -> notifyWallsResult(listener, layerCollection, e) }
        } else {
            listener.onResultReady(null)
        }
    }

    /**
     * The result goes through onGraphsResult, which may also pass the graph to MPDirectionsService
     * before the listener hears the outcome.
     */
    private fun loadGraphs(listener: OnResultReadyListener) {
        if (graphProvider == null) {
            val contextReference: WeakReference<Context> = sdk.getApplicationContextReference() ?: return
            graphProvider = GraphProvider(contextReference, sdk.getAPIKey(), sdk.getLanguage(), null)
        }
        // Load new data into the graphProvider and pass the listener (contains the callback method)
        graphProvider?.load { graphCollection, e ->
            onGraphsResult(
                this,
                listener,
                graphCollection,
                e
            )
        }
    }

    /**
     * The result goes through onRouteLayersResult, which may also pass the layers to
     * MPDirectionsService before the listener hears the outcome.
     */
    private fun loadRouteLayers(listener: OnResultReadyListener) {
        if (routeLayerProvider == null) {
            val contextReference: WeakReference<Context> = sdk.getApplicationContextReference() ?: return
            routeLayerProvider = RouteLayerProvider(contextReference, sdk.getAPIKey(), sdk.getLanguage(), null)
        }
        // Load new data into the routeLayerProvider and pass the listener (contains the callback method)
        routeLayerProvider?.load { routeLayerCollection, e ->
            onRouteLayersResult(
                this,
                listener,
                routeLayerCollection,
                e
            )
        }
    }

    /**
     * Like the other global loaders, it returns without calling the listener when no context
     * reference is available.
     */
    private fun loadUserRoles(listener: OnResultReadyListener) {
        if (userRoleProvider == null) {
            val contextReference: WeakReference<Context> = sdk.getApplicationContextReference() ?: return
            userRoleProvider = UserRoleLoader(contextReference, sdk.getAPIKey(), sdk.getLanguage())
        }
        userRoleProvider?.load { userRoleCollection, e ->
            notifyUserRolesResult(
                listener,
                userRoleCollection,
                e
            )
        }
    }

    /**
     * Only the error reaches the listener; the venue collection is read later through the venues
     * getter.
     */
    private fun loadVenues(listener: OnResultReadyListener) {
        if (venueProvider == null) {
            val contextReference: WeakReference<Context> = sdk.getApplicationContextReference() ?: return
            venueProvider = VenueProvider(contextReference, sdk.getAPIKey(), sdk.getLanguage())
        }
        venueProvider?.load { venueCollection, e ->
            notifyVenuesResult(
                listener,
                venueCollection,
                e
            )
        }
    }

    /**
     * Counts down whether or not the load failed, so the latch tracks finished callbacks, not
     * successful ones; each failure is also passed to sdk.handleSyncError.
     */
    private fun recordSyncError(latch: CountDownLatch, e: MIError?, errorList: MutableList<MIError>) {
        if (e != null) {
            sdk.handleSyncError(e)
            errorList.add(e)
        }
        latch.countDown()
    }

    /**
     * Its completion goes through onAppConfigLoaded during a sync, which also applies the logging
     * configuration.
     */
    private fun loadAppConfig(listener: OnResultReadyListener) {
        if (appConfigProvider == null) {
            val contextReference: WeakReference<Context> = sdk.getApplicationContextReference() ?: return
            appConfigProvider = AppConfigLoader(
                contextReference,
                sdk.getAPIKey(), sdk.getLanguage())
        }

        // Load new data into the provider and pass the listener (contains the callback method)
        appConfigProvider?.load { appConfig, e -> notifyAppConfigResult(listener, appConfig, e) }
    }

    /**
     * The callback helpers take the loader as a parameter; almost all of them only forward to
     * recordSyncError or to the listener.
     */
    companion object {
        private val TAG = QuadaRixLoader::class.java.simpleName

        /**
         * Sync operation has finished.
         * On error the listener is notified and the state is updated.
         * If not - go ahead and load the rest of the data.
         * @param e null or Error details
         */
        private fun onSyncComplete(
            listener: OnQuadaRixReadyListener,
            loader: QuadaRixLoader, e: MIError?
        ) {
            // On a solution error nothing else is loaded, and sdk.onAllDataReady is not called on
            // this path.
            if (e != null) { // error occurred. Notify the app
                // The app listener is told before the error is recorded and the state changes.
                listener.onQuadaRixReady(e)
                loader.loadErrors.add(e)

                // A timed out request means no data was synchronized,
                // any other status is a synchronization error
                when (e.status) {
                    // Only a timeout keeps the original error in the state; forbidden and every
                    // other status set a synchronization error with a new MIError built from code
                    // 10 and the same status.
                    HttpURLConnection.HTTP_CLIENT_TIMEOUT -> loader.sdk.setState(
                        QuadaRixState.NO_DATA_SYNCHRONIZED,
                        e
                    )

                    // This branch and the else branch set the same state and error.
                    HttpURLConnection.HTTP_FORBIDDEN ->
                        loader.sdk.setState(
                            QuadaRixState.DATA_SYNCHRONIZATION_ERROR,
                            MIError(10, e.status)
                        )
                    else ->
                        loader.sdk.setState(
                            QuadaRixState.DATA_SYNCHRONIZATION_ERROR,
                            MIError(10, e.status)
                        )
                }
            } else {
                // load all rest of the data
                ProviderRegistry.getInstance().reset()
                // The latch count must equal the number of callbacks that call countDown before
                // the await below. Without a specific venue there are 8: app config, venues,
                // categories, user roles, dataset cache, buildings, graphs and route layers. The
                // dataset load is not counted.
                val latch: CountDownLatch
                // For example, without a specific venue the latch starts at 8; with three synced
                // venues it starts at 5 + 3 = 8 as well, but counts the venue handlers instead of
                // buildings, graphs and route layers.
                if (!loader.sdk.isSpecificVenueLoaded()) {
                    latch =
                        CountDownLatch(8) // 8-> Rest of global data objects.
                } else {
                    latch =
                        CountDownLatch(5 + loader.sdk.getSyncedVenues().size) // 5 -> 5 Core Global Data objects. + number of venues to sync
                }

                // load global data (appconfig, venues, categories, userroles, dataset cache + dataset)
                loader.loadAppConfig(OnResultReadyListener { e: MIError? -> onAppConfigLoaded(loader, latch, e) })
                loader.loadVenues(OnResultReadyListener { e: MIError? -> countVenuesLoaded(loader, latch, e) })
                loader.loadCategories(OnResultReadyListener { e: MIError? ->
                    countCategoriesLoaded(
                        loader,
                        latch,
                        e
                    )
                })
                loader.loadUserRoles(OnResultReadyListener { e: MIError? ->
                    countUserRolesLoaded(
                        loader,
                        latch,
                        e
                    )
                })
                loader.loadDataSetCache(OnResultReadyListener { e: MIError? ->
                    countDataSetCacheLoaded(
                        loader,
                        latch,
                        e
                    )
                })
                // The dataset load is not counted, so the sync can go live before markDataSetReady
                // runs.
                loader.loadDataSet(OnResultReadyListener { e: MIError? -> markDataSetReady(loader, e) })

                // upfront we need to determine if we're loading a specific venue, or everything available.
                if (loader.sdk.isSpecificVenueLoaded()) {
                    // Recreated here because terminateDataProviders leaves the map null.
                    if (loader.venueHandlers == null) {
                        loader.venueHandlers = HashMap()
                    }
                    // venues ids are contained in syncedVenues array.
                    for (venue in loader.sdk.getSyncedVenues()) {
                        if (loader.venueHandlers != null) {
                            // An id listed twice reuses the handler created for its first entry
                            // and calls loadAll, so both entries count down once each.
                            if (loader.venueHandlers!!.containsKey(venue)) {
                                val handler = loader.venueHandlers!![venue]
                                if (handler != null) handler.loadAll(OnResultReadyListener { e: MIError? ->
                                    countVenueHandlerSynced(
                                        loader,
                                        latch,
                                        e
                                    )
                                })
                            } else {
                                // The latch counts this handler, so the listener passed to its
                                // constructor is expected to be called once when its data is
                                // loaded.
                                loader.venueHandlers!![venue] = MapDataLoader(
                                    venue,
                                    OnResultReadyListener { e: MIError? ->
                                        countVenueHandlerLoaded(
                                            loader,
                                            latch,
                                            e
                                        )
                                    }
                                )
                            }
                        }
                    }
                } else { // sync all...
                    // These three count down the three slots beyond the five global loads.
                    loader.loadBuildings(OnResultReadyListener { e: MIError? ->
                        countBuildingsLoaded(
                            loader,
                            latch,
                            e
                        )
                    })
                    loader.loadGraphs(OnResultReadyListener { e: MIError? -> countGraphsLoaded(loader, latch, e) })
                    loader.loadRouteLayers(OnResultReadyListener { e: MIError? ->
                        countRouteLayersLoaded(
                            loader,
                            latch,
                            e
                        )
                    })
                }

                // wait for the data to be loaded - then go live!
                try {
                    // Runs on whatever thread delivered the solution callback, blocking it until
                    // every counted load has called back.
                    latch.await()
                } catch (e1: InterruptedException) { /* ignore */
                }
                // In venue-specific mode loadGraphs and loadRouteLayers never ran, so the merged
                // handler data is passed to MPDirectionsService here.
                if (loader.sdk.isSpecificVenueLoaded()) {
                    MPDirectionsService.setGraph(loader.graphs)
                    MPDirectionsService.setRouteLayers(loader.routeLayers)
                }
                // The three layer loads below start after this call and report nothing to
                // loadErrors.
                loader.sdk.onAllDataReady(loader.loadErrors)

                // load floorplans, extrusions and walls without waiting for them
                loader.loadFloorplans(OnResultReadyListener { e -> ignoreError(e) })
                // Extrusions and walls use separate no-op callbacks, so their outcomes are dropped
                // like the floorplans'.
                loader.loadExtrusions(OnResultReadyListener { e -> ignoreExtrusionsError(e) })
                loader.loadWalls(OnResultReadyListener { e -> ignoreWallsError(e) })
            }
        }

        /**
         * Takes the place of a counting callback for loads that nothing waits on.
         */
        private fun ignoreError(e: MIError?) {}

        /**
         * Each count helper below only forwards to recordSyncError with the loader's own
         * loadErrors list.
         */
        private fun countVenueHandlerSynced(
            loader: QuadaRixLoader,
            latch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(latch, e, loader.loadErrors)
        }

        private fun countVenueHandlerLoaded(
            loader: QuadaRixLoader,
            latch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(latch, e, loader.loadErrors)
        }

        private fun countBuildingsLoaded(
            loader: QuadaRixLoader,
            latch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(latch, e, loader.loadErrors)
        }

        private fun countDataSetCacheLoaded(
            loader: QuadaRixLoader,
            latch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(latch, e, loader.loadErrors)
        }

        /**
         * Drops the collection; the floorplans are read later through derivedFloorplans.
         */
        private fun notifyFloorplansResult(
            listener: OnResultReadyListener,
            layerCollection: LayerCollection?,
            e: MIError?
        ) {
            listener.onResultReady(e)
        }

        private fun countUserRolesLoaded(
            loader: QuadaRixLoader,
            latch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(latch, e, loader.loadErrors)
        }

        private fun countCategoriesLoaded(
            loader: QuadaRixLoader,
            latch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(latch, e, loader.loadErrors)
        }

        private fun countRouteLayersLoaded(
            loader: QuadaRixLoader,
            latch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(latch, e, loader.loadErrors)
        }

        private fun countGraphsLoaded(
            loader: QuadaRixLoader,
            latch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(latch, e, loader.loadErrors)
        }

        private fun countVenuesLoaded(
            loader: QuadaRixLoader,
            latch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(latch, e, loader.loadErrors)
        }

        /**
         * Counts down before applying the logging configuration, so the waiting sync may resume
         * before the configuration is set.
         */
        private fun onAppConfigLoaded(
            loader: QuadaRixLoader,
            latch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(latch, e, loader.loadErrors)
            // A failed load leaves the existing logging configuration unchanged.
            if (e != null) return
            if (loader.appConfigProvider != null) {
                val appConfig = loader.appConfigProvider!!.getData()
                if (appConfig != null) LogManager.getInstance()
                    .setLoggingConfig(appConfig.loggingConfig)
            }
        }

        private fun countRetryExtrusions(
            loader: QuadaRixLoader,
            retryLatch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(retryLatch, e, loader.loadErrors)
        }

        private fun countRetryWalls(
            loader: QuadaRixLoader,
            retryLatch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(retryLatch, e, loader.loadErrors)
        }

        private fun ignoreExtrusionsError(e: MIError?) {}

        private fun countRetryFloorplans(
            loader: QuadaRixLoader,
            retryLatch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(retryLatch, e, loader.loadErrors)
        }

        private fun countRetryUserRoles(
            loader: QuadaRixLoader,
            retryLatch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(retryLatch, e, loader.loadErrors)
        }

        private fun ignoreWallsError(e: MIError?) {}

        private fun countRetryRouteLayers(
            loader: QuadaRixLoader,
            retryLatch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(retryLatch, e, loader.loadErrors)
        }

        private fun countRetryBuildings(
            loader: QuadaRixLoader,
            retryLatch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(retryLatch, e, loader.loadErrors)
        }

        private fun countRetryCategories(
            loader: QuadaRixLoader,
            retryLatch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(retryLatch, e, loader.loadErrors)
        }

        private fun countRetryVenues(
            loader: QuadaRixLoader,
            retryLatch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(retryLatch, e, loader.loadErrors)
        }

        private fun countRetryGraphs(
            loader: QuadaRixLoader,
            retryLatch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(retryLatch, e, loader.loadErrors)
        }

        /**
         * Runs after each synchronize pass: while the cache still needs syncing it starts another
         * pass, and the listener is told only once a pass leaves nothing to sync.
         */
        private fun loadDataSetIfCached(
            cache: MPDataSetCache,
            loader: QuadaRixLoader,
            listener: OnResultReadyListener
        ) {
            if (cache.needsSync()) {
                loader.loadDataSetCache(listener)
            } else {
                listener.onResultReady(null)
            }
        }

        /**
         * On success, a delivered dataset replaces the entry for the current key, and a null one
         * falls back to the provider's data; on error nothing is stored.
         */
        private fun onDataSetResult(
            loader: QuadaRixLoader,
            listener: OnResultReadyListener?,
            dataSet: MPDataSet?,
            e: MIError?
        ) {
            if (e == null) {
                val currentDataSetKey: String = loader.sdk.resolveCurrentDataKeyNoLang()
                if (dataSet != null) {
                    if (loader.dataSets == null) return
                    loader.dataSets!![currentDataSetKey] = dataSet
                } else {
                    if (loader.dataSets == null) return
                    // Fall back to the provider's data when no data set is stored for the key yet
                    if (loader.dataSets!![currentDataSetKey] == null) {
                        // The provider's data fills only an empty key, so an entry stored earlier
                        // is not replaced.
                        if (loader.dataSetProvider == null) return
                        val internalDataSet = loader.dataSetProvider!!.getData()
                        if (internalDataSet != null) {
                            if (loader.dataSets == null) return
                            loader.dataSets!![currentDataSetKey] = internalDataSet
                        }
                    }
                }
            }
            // The listener hears the original error or null whichever branch ran, except when a
            // return above stopped the call first.
            if (listener != null) listener.onResultReady(e)
        }

        private fun countRetryAppConfig(
            loader: QuadaRixLoader,
            retryLatch: CountDownLatch,
            e: MIError?
        ) {
            loader.recordSyncError(retryLatch, e, loader.loadErrors)
        }

        private fun notifyWallsResult(
            listener: OnResultReadyListener,
            layerCollection: LayerCollection?,
            e: MIError?
        ) {
            listener.onResultReady(e)
        }

        /**
         * Ignores the error, so a failed dataset load is still marked ready.
         */
        private fun markDataSetReady(loader: QuadaRixLoader, e: MIError?) {
            loader.dataSetReady = true
        }

        private fun notifyLayersResult(
            listener: OnResultReadyListener,
            layerCollection: LayerCollection?,
            e: MIError?
        ) {
            listener.onResultReady(e)
        }

        private fun notifyBuildingsResult(
            listener: OnResultReadyListener,
            buildingCollection: MPBuildingCollection?,
            e: MIError?
        ) {
            listener.onResultReady(e)
        }

        private fun notifyVenuesResult(
            listener: OnResultReadyListener,
            venueCollection: MPVenueCollection?,
            e: MIError?
        ) {
            listener.onResultReady(e)
        }

        private fun notifyUserRolesResult(
            listener: OnResultReadyListener,
            userRoleCollection: MPUserRoleCollection?,
            e: MIError?
        ) {
            listener.onResultReady(e)
        }

        private fun notifyCategoriesResult(
            listener: OnResultReadyListener, categoryCollection: MPCategoryCollection?,
            e: MIError?
        ) {
            listener.onResultReady(e)
        }

        private fun notifyAppConfigResult(
            listener: OnResultReadyListener,
            appConfig: MPAppConfig?,
            e: MIError?
        ) {
            listener.onResultReady(e)
        }

        private fun notifySolutionResult(
            listener: OnResultReadyListener,
            solution: MPSolution?,
            e: MIError?
        ) {
            listener.onResultReady(e)
        }

        /**
         * A null collection with no error means the provider's own data is used instead, and the
         * listener always hears e after any graph update.
         */
        private fun onGraphsResult(
            loader: QuadaRixLoader, listener: OnResultReadyListener,
            graphCollection: GraphCollection?, e: MIError?
        ) {
            if (e == null) {
                val usedCached = graphCollection == null
                var internalGraphCollection = graphCollection
                if (usedCached) internalGraphCollection = loader.graphProvider?.getData()
                // If using cached solutions then we need to set it only if it has not been already set
                if (!usedCached || !MPDirectionsService.hasGraph()) {
                    // A fresh graph always replaces the one in MPDirectionsService; data taken
                    // from the provider only fills an empty service, and the debug assert fires
                    // when neither is available.
                    if (internalGraphCollection != null) MPDirectionsService.setGraph(
                        internalGraphCollection
                    )
                    else MPDebugLog.Assert(false, "loadGraphData() --> No graph to be set")
                }
            }
            listener.onResultReady(e)
        }

        /**
         * Mirrors onGraphsResult: a null collection with no error means the provider's data is
         * used, and that data only fills an empty MPDirectionsService.
         */
        private fun onRouteLayersResult(
            loader: QuadaRixLoader,
            listener: OnResultReadyListener,
            routeLayerCollection: RouteLayerCollection?,
            e: MIError?
        ) {
            if (e == null) {
                val usedCached = routeLayerCollection == null
                var internalRouteLayers = routeLayerCollection
                if (usedCached) {
                    internalRouteLayers = loader.routeLayerProvider?.getData()
                }
                // Cached route layers are only set if none have been set already
                if (usedCached && MPDirectionsService.hasRouteLayers() || internalRouteLayers == null) {
                    // The && binds tighter than ||, so this returns when data from the provider
                    // meets layers already set, or when no layers exist at all; the listener still
                    // hears success.
                    listener.onResultReady(e)
                    return
                }
                MPDirectionsService.setRouteLayers(internalRouteLayers)
            }
            // Reached after a successful set, or directly on error, so the listener is called
            // exactly once on every path.
            listener.onResultReady(e)
        }
    }
}
