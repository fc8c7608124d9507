/*
 * Tests the location service of the demo solution through the public async lookup, which search()
 * wraps by polling until a list arrives. The tests cover filters by type, category and floor, and
 * a near query that orders results by distance. They check that applying and removing a user role
 * adds and removes a room, with a listener registered for the updates and removed afterwards. They
 * also check the location store's rectangle overlap query together with polygon area, inside and
 * distance. A language change after roles were applied before the load must reload the names in
 * the new language while keeping those roles.
 */
package com.quadarix.core;

import static com.quadarix.core.QuadaRixSyncTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadarix.core.models.MPLatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends StandInBackendFixture {
    /**
     * An empty filter passes every location.
     */
    private static final MPFilter ALL = new MPFilter.Builder().build();

    @Test
    public void filtersKeepTheMatchingLocationsAndAQueryOrdersThemByDistance() {
        assertNull(QuadaRixSyncTest.load("demo", null));
        assertEquals(List.of("meeting-north", "meeting-south", "boardroom"),
                ids(search(null, new MPFilter.Builder().setTypes(List.of("meeting-room")).build())));
        assertEquals(List.of("cafe", "canteen"), ids(search(null, new MPFilter.Builder().setCategories(List.of("food")).build())));
        // A floor filter keeps only the locations on that floor index.
        assertEquals(List.of("meeting-north", "meeting-south", "office101", "printer1"),
                ids(search(null, new MPFilter.Builder().setFloorIndex(1).build())));
        // The demo has 11 locations while no user role is applied.
        assertEquals(11, search(null, ALL).size());
        MPQuery nearStairs = new MPQuery.Builder().setNear(new MPPoint(new MPLatLng(57.0483, 9.9206))).build();
        // The near point orders the floor 0 results from the stairs outwards.
        assertEquals(List.of("stairs0", "elevator0", "toilet0", "cafe", "reception"),
                ids(search(nearStairs, new MPFilter.Builder().setFloorIndex(0).build())));
    }

    @Test
    public void applyingAUserRoleShowsItsRoomAndRemovingItHidesIt() {
        assertNull(QuadaRixSyncTest.load("demo", null));
        List<List<MPLocation>> added = new CopyOnWriteArrayList<>();
        List<List<MPLocation>> changed = new CopyOnWriteArrayList<>();
        // Added events record the locations a role reveals; changed events record the full list
        // after the role is removed.
        LocationUpdateListener listener = new LocationUpdateListener() {
            public void onLocationsAdded(List<MPLocation> locations, int sourceId) {
                added.add(locations);
            }

            public void onLocationsChanged(List<MPLocation> locations, int sourceId) {
                changed.add(locations);
            }

            public void onStatusChanged(MPLocationSourceStatus status, int sourceId) {
            }
        };
        // The finally block removes the listener so that later tests get no callbacks.
        QuadaRix.getInternal().addLocationsUpdatedListener(listener);
        try {
            assertTrue(!ids(search(null, ALL)).contains("lounge"));
            // The first user role is the one that reveals the staff lounge.
            QuadaRix.applyUserRoles(List.of(QuadaRix.getUserRoles().getUserRoles().get(0)));
            waitFor(() -> !added.isEmpty());
            assertEquals(List.of("lounge"), ids(added.get(0)));
            assertTrue(ids(search(null, ALL)).contains("lounge"));

            QuadaRix.applyUserRoles(List.of());
            // The wait ends only once a change event lists no lounge, because earlier change
            // events may still hold it.
            waitFor(() -> !changed.isEmpty() && !ids(changed.get(changed.size() - 1)).contains("lounge"));
            assertEquals(11, search(null, ALL).size());
            assertEquals(MPLocationSourceStatus.AVAILABLE, QuadaRix.getInternal().getLocationService().getStatus());
        } finally {
            QuadaRix.getInternal().removeLocationsUpdatedListener(listener);
        }
    }

    @Test
    public void theStoreAnswersWhichLocationsOverlapARectangleOnAFloor() {
        assertNull(QuadaRixSyncTest.load("demo", null));
        LocationStore store = LocationStore.getInstance();
        MPLatLng cafeCentre = new MPLatLng(57.04814, 9.92006);
        // The tap area is a small rectangle centred on the cafe on floor 0.
        MPMapExtend tapArea = new MPMapExtend(new MPLatLng(57.04813, 9.92004), new MPLatLng(57.04815, 9.92008));
        List<MPLocation> hits = store.getLocationsOverlappingRect(tapArea, 0);
        assertEquals(List.of("cafe"), ids(hits));
        // The same rectangle on floor 1 overlaps nothing.
        assertEquals(List.of(), store.getLocationsOverlappingRect(tapArea, 1));
        // The café is 0.00012 by 0.00008 degrees, 7.26 by 8.90 m at latitude 57; the tap area 2.42 by 2.22 m.
        MPPolygonGeometry cafe = (MPPolygonGeometry) hits.get(0).getGeometry();
        // Worked: 7.26 m times 8.90 m is about 64.6 square metres; the tap area's 2.42 m times
        // 2.22 m is about 5.37.
        assertEquals(64.6, cafe.getArea(), 0.2);
        assertEquals(5.38, tapArea.area(), 0.02);
        assertTrue(cafe.isInside(cafeCentre) && !cafe.isInside(new MPLatLng(57.04819, 9.92006)));
        // 3.63 m is half the cafe's 7.26 m width, the distance from its centre to its nearest
        // edge.
        assertEquals(3.63, cafe.distanceTo(cafeCentre), 0.02);
        // A rectangle over the wall between reception and café, and the toilets' point.
        assertEquals(List.of("reception", "cafe", "toilet0"), ids(store.getLocationsOverlappingRect(
                new MPMapExtend(new MPLatLng(57.04805, 9.92011), new MPLatLng(57.04811, 9.9204)), 0)));
    }

    @Test
    public void aLanguageChangeReloadsTheNamesForTheRolesAppliedBeforeTheLoad() {
        // The role is applied before the load, so the first load already includes the staff
        // lounge.
        QuadaRix.applyUserRoles(List.of(MPJsonParser.<MPUserRole>parse("{\"id\": \"staff\"}", MPUserRole.class)));
        assertNull(QuadaRixSyncTest.load("demo", null));
        assertTrue(names().containsAll(List.of("Canteen", "Staff lounge")));
        QuadaRix.setLanguage("da");
        // The sync after setLanguage reloads the content in Danish, using the same roles.
        assertNull(QuadaRixSyncTest.sync(QuadaRix::synchronizeContent));
        // The roles applied before the load stay in the loader's key after the language change.
        assertTrue(names().containsAll(List.of("Kantine", "Personalestue")));
    }

    private static List<MPLocation> search(MPQuery query, MPFilter filter) {
        AtomicReference<List<MPLocation>> result = new AtomicReference<>();
        QuadaRix.getLocationsAsync(query, filter, (locations, error) -> result.set(locations));
        // This polls for a non-null list and never reads the error passed to the callback.
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static List<String> names() {
        return search(null, ALL).stream().map(MPLocation::getName).collect(Collectors.toList());
    }

    private static List<String> ids(List<MPLocation> locations) {
        return locations.stream().map(MPLocation::getLocationId).collect(Collectors.toList());
    }
}
