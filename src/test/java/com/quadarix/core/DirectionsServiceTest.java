package com.quadarix.core;

import static com.quadarix.core.QuadaRixSyncTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPLatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DirectionsServiceTest extends StandInBackendFixture {

    @Test
    public void aRouteTwoFloorsUpHasALegPerFloorWithTheLevelChangeStartingTheNext() {
        // load gives back null when the demo solution loads without an error.
        assertNull(QuadaRixSyncTest.load("demo", null));
        MPPoint reception = point("reception");
        MPPoint canteen = point("canteen");
        MPRoute route = query(reception, canteen).getRoute();
        List<MPRouteLeg> legs = route.getLegs();
        // The corridor is straight on floor 1 only, so the elevator goes up one floor and the stairs the other.
        assertEquals(List.of(List.of("footway"), List.of("elevator", "footway"), List.of("steps", "footway")),
                legs.stream().map(leg -> leg.getSteps().stream().map(MPRouteStep::getHighway)
                        .collect(Collectors.toList())).collect(Collectors.toList()));
        // Each leg ends on the next floor up, and its end floor name follows that floor.
        assertEquals(List.of(0, 1, 2), legs.stream().map(leg -> leg.getEndLocation().getFloorIndex()).collect(Collectors.toList()));
        assertEquals(List.of("Ground floor", "First floor", "Second floor"),
                legs.stream().map(MPRouteLeg::getEndFloorName).collect(Collectors.toList()));
        // The elevator step opens leg 1 yet starts on floor 0, at the very point where leg 0 ends,
        // so legs join at each level change.
        MPRouteStep elevator = legs.get(1).getSteps().get(0);
        assertEquals(0, elevator.getStartLocation().getFloorIndex());
        assertEquals(reception.getLatLng(), legs.get(0).getStartLocation().getLatLng());
        assertEquals(canteen.getLatLng(), legs.get(2).getEndLocation().getLatLng());
        assertEquals(legs.get(0).getEndLocation().getLatLng(), elevator.getStartLocation().getLatLng());
    }

    @Test
    public void aRouteWithNoPathGivesAnError() {
        assertNull(QuadaRixSyncTest.load("demo", null));
        AtomicReference<MIError> error = new AtomicReference<>();
        // The staff lounge's own path is joined to nothing; no graph has floor 3.
        for (MPPoint destination : List.of(new MPPoint(new MPLatLng(57.04804, 9.92036), 2), new MPPoint(new MPLatLng(57.0482, 9.9203), 3))) {
            // For each destination the result is null and the listener still reports an error.
            assertNull(query(point("reception"), destination, error));
            assertNotNull(error.get());
        }
    }

    @Test
    public void theSnapperFindsTheNearestEdgeAtTheVenuesLatitudeAndPassesOverExcludedNodes() {
        assertNull(QuadaRixSyncTest.load("demo", null));
        // The snapper comes from the service after the demo load, so it works on the demo's
        // graphs.
        RouteSnapper snapper = MPDirectionsService.routeSnapper();
        // 6.65 m east of the north-south corridor e0-x0 and 8.34 m south of x0-s0; measured
        // without cos(latitude) east-west, e0-x0 would be 12.2 m away.
        MPPoint point = new MPPoint(new MPLatLng(57.048225, 9.92046), 0);
        assertEquals("e0-x0", ids(snapper.findNearestEdge(point, "graph1", List.of())));
        // With e0 excluded, edges through e0 are passed over and the next nearest edge, x0-s0, is
        // found.
        assertEquals("x0-s0", ids(snapper.findNearestEdge(point, "graph1", List.of("e0"))));
    }

    @Test
    public void aRouteTakesTheGraphNearestTheOriginAndRunsFromTheOriginsFootOnItsEdgeToTheDestinationsFoot() {
        // The main building's corridor is 1.1 km south of the annex's, which bends north at a1.
        MPDirectionsService.setGraph(new GraphCollection(MPJsonParser.parse("[{id: main, nodes: [{id: m0, lat: 57.0, lng: 10.0},"
                + " {id: m1, lat: 57.0, lng: 10.002}], edges: [{from: m0, to: m1}]}, {id: annex, nodes: [{id: a0, lat: 57.01, lng: 10.0},"
                + " {id: a1, lat: 57.01, lng: 10.002}, {id: a2, lat: 57.012, lng: 10.002}], edges: [{from: a0, to: a1}, {from: a1, to: a2}]}]",
                new TypeToken<List<GraphCollection.Graph>>() {}.getType())));
        MPPoint origin = new MPPoint(new MPLatLng(57.0101, 10.0005));
        // Beside the same edge, the route runs along it.
        MPPoint besideTheEdge = new MPPoint(new MPLatLng(57.0101, 10.0015));
        // Worked: the origin's foot on a0-a1 is (57.01, 10.0005) and the destination's foot on the
        // same edge is (57.01, 10.0015). The path runs origin, foot, foot, destination.
        assertEquals(List.of(origin.getLatLng(), new MPLatLng(57.01, 10.0005), new MPLatLng(57.01, 10.0015), besideTheEdge.getLatLng()),
                path(query(origin, besideTheEdge).getRoute()));
        MPPoint pastTheBend = new MPPoint(new MPLatLng(57.0115, 10.0021));
        // The destination's foot lies on a1-a2 at (57.0115, 10.002), so the path passes the bend
        // node a1 at (57.01, 10.002).
        assertEquals(List.of(origin.getLatLng(), new MPLatLng(57.01, 10.0005), new MPLatLng(57.01, 10.002), new MPLatLng(57.0115, 10.002),
                pastTheBend.getLatLng()), path(query(origin, pastTheBend).getRoute()));
    }

    /** The route's points, to a metre. */
    private static List<MPLatLng> path(MPRoute route) {
        // Rounding to 5 decimals gives about 1.1 m in latitude. Only leg 0 is read, since these
        // routes stay on one floor.
        return route.getLegs().get(0).getPoints().stream().map(point -> new MPLatLng(Math.round(point.getLat() * 1e5) / 1e5,
                Math.round(point.getLatLng().getLng() * 1e5) / 1e5)).collect(Collectors.toList());
    }

    private static String ids(RouteEdge edge) {
        return edge.getBeginNode().id + "-" + edge.getEndNode().id;
    }

    static MPPoint point(String locationId) {
        // Optional.get() throws NoSuchElementException when no location has this id.
        return QuadaRix.getInternal().getLocationService().getLocationsSync(null, new MPFilter.Builder().build()).stream()
                .filter(location -> location.getLocationId().equals(locationId)).findFirst().get().getPoint();
    }

    static MPRouteResult query(MPPoint origin, MPPoint destination) {
        AtomicReference<MIError> error = new AtomicReference<>();
        MPRouteResult result = query(origin, destination, error);
        assertNull(error.get());
        return result;
    }

    private static MPRouteResult query(MPPoint origin, MPPoint destination, AtomicReference<MIError> error) {
        AtomicReference<MPRouteResult> result = new AtomicReference<>();
        // The done flag is separate from the result because a failed query sets a null result.
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        MPDirectionsService service = new MPDirectionsService();
        service.setRouteResultListener((routeResult, e) -> {
            result.set(routeResult);
            error.set(e);
            done.set(true);
        });
        service.query(origin, destination);
        // The query answers asynchronously, so the caller polls until the listener has run.
        waitFor(done::get);
        return result.get();
    }
}
