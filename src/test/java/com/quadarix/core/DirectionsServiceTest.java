package com.quadarix.core;

import static com.quadarix.core.QuadaRixSyncTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
        assertNull(QuadaRixSyncTest.load("demo", null));
        MPPoint reception = point("reception");
        MPPoint canteen = point("canteen");
        MPRoute route = query(reception, canteen).getRoute();
        List<MPRouteLeg> legs = route.getLegs();
        // The corridor is straight on floor 1 only, so the elevator goes up one floor and the stairs the other.
        assertEquals(List.of(List.of("footway"), List.of("elevator", "footway"), List.of("steps", "footway")),
                legs.stream().map(leg -> leg.getSteps().stream().map(MPRouteStep::getHighway)
                        .collect(Collectors.toList())).collect(Collectors.toList()));
        assertEquals(List.of(0, 1, 2), legs.stream().map(leg -> leg.getEndLocation().getFloorIndex()).collect(Collectors.toList()));
        assertEquals(List.of("Ground floor", "First floor", "Second floor"),
                legs.stream().map(MPRouteLeg::getEndFloorName).collect(Collectors.toList()));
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
            assertNull(query(point("reception"), destination, error));
            assertNotNull(error.get());
        }
    }

    @Test
    public void theSnapperFindsTheNearestEdgeAtTheVenuesLatitudeAndPassesOverExcludedNodes() {
        assertNull(QuadaRixSyncTest.load("demo", null));
        RouteSnapper snapper = MPDirectionsService.routeSnapper();
        // 6.65 m east of the north-south corridor e0-x0 and 8.34 m south of x0-s0; measured
        // without cos(latitude) east-west, e0-x0 would be 12.2 m away.
        MPPoint point = new MPPoint(new MPLatLng(57.048225, 9.92046), 0);
        assertEquals("e0-x0", ids(snapper.findNearestEdge(point, "graph1", List.of())));
        assertEquals("x0-s0", ids(snapper.findNearestEdge(point, "graph1", List.of("e0"))));
    }

    private static String ids(RouteEdge edge) {
        return edge.getBeginNode().id + "-" + edge.getEndNode().id;
    }

    static MPPoint point(String locationId) {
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
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        MPDirectionsService service = new MPDirectionsService();
        service.setRouteResultListener((routeResult, e) -> {
            result.set(routeResult);
            error.set(e);
            done.set(true);
        });
        service.query(origin, destination);
        waitFor(done::get);
        return result.get();
    }
}
