package com.quadarix.core;

import android.content.Context;
import android.graphics.Point;

import com.quadarix.core.models.MPLatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LocationTapHandler implements Runnable
{
    MPLatLng latLng;
    MPIProjection projection;
    OnLocationSelectedListener locationSelectedListener;
    Context context;
    int floor;
    ArrayList<MPLocation> candidates;
    MPOnMapClickListener mapClickListener;

    static final String TAG = "LocationTapHandler";

    LocationTapHandler(MPLatLng latLng
        , MPIProjection projection
        , OnLocationSelectedListener locationSelectedListener
        , Context context
        , int floor
        , ArrayList<MPLocation> candidates
        , MPOnMapClickListener mapClickListener)
    {
        this.latLng = latLng;
        this.projection = projection;
        this.locationSelectedListener = locationSelectedListener;
        this.context = context;
        this.floor = floor;
        this.candidates = candidates;
        this.mapClickListener = mapClickListener;
    }

    @Override
    public void run()
    {
        // Without a context the tap is reported as a plain map click.
        if (context == null) {

            if(mapClickListener != null) {
                mapClickListener.onMapClick(latLng, Collections.<MPLocation>emptyList());
            }
            return;
        }
        Point screenPoint = projection.toScreenLocation(latLng);
        if (screenPoint == null)
        {
            MPDebugLog.LogE(TAG, "Map tapped with invalid LatLng that cannot be parsed to a screen coordinate");
            // Listeners always get a non-null list, empty when no location qualifies.
            if(mapClickListener != null)  mapClickListener.onMapClick(latLng, Collections.<MPLocation>emptyList());
            return;
        }

        // The tap area is a 48dp square centred on the tap; the shift halves its pixel side, so
        // 96px becomes 48px each way.
        int halfTapArea = DensityUtils.dpToPx(48) >> 1;
        // Screen y grows downward, so the top edge is y minus the half side.
        Point topRight = new Point((screenPoint.x + halfTapArea), (screenPoint.y - halfTapArea));
        Point bottomLeft = new Point((screenPoint.x - halfTapArea), (screenPoint.y + halfTapArea));

        MPLatLng tappedTopRight = projection.fromScreenLocation(topRight);
        MPLatLng tappedBottomLeft = projection.fromScreenLocation(bottomLeft);

        // If either corner cannot be projected back, the tap is dropped without notifying any
        // listener.
        if (tappedTopRight == null || tappedBottomLeft == null) {
            return;
        }

        // At this point we know the given LatLng is valid

        MPMapExtend tappedMapArea = new MPMapExtend(tappedBottomLeft, tappedTopRight);

        // The overlapping rect is the area around the marker that we intend to tap.
        List<MPLocation> nearLocations = LocationStore.getInstance().getLocationsOverlappingRect(tappedMapArea, floor);

        int numTappedLocations = 0;
        // A location must cover more than about 34% of the tap area's map area; with an area of
        // 100 the limit is about 34.
        float minTappedLocationArea = (float)(tappedMapArea.area()) * 0.3402777778f;

        ArrayList<MPLocation> tappedLocations = new ArrayList<>(nearLocations.size());

        // Collect the nearby locations that meet the tap criteria
        if (!nearLocations.isEmpty())
        {
            // The loop walks backwards, so before sorting the list holds the overlapping locations
            // in reverse store order.
            for (int idx = (nearLocations.size() - 1); idx >= 0; idx--)
            {
                MPLocation location = nearLocations.get(idx);
                // First check if the location is in the filtered ones.
                // Then check if the location's area is large enough to be tappable.
                if (candidates.contains(location)
                        && location.getGeometry().getArea() > minTappedLocationArea
                        && location.getGeometry().isInside(latLng) && location.isSelectable()) {
                    tappedLocations.add(location);
                    numTappedLocations++;
                }
            }
        }

        // We have got at least one tapped location that meets out "tapped" criterias
        if (numTappedLocations > 0)
        {
            // Every collected location already contains the tap, so the ordering comes down to
            // distance from the tap, nearest first. The cast assumes every geometry that is not a
            // multipolygon is a polygon.
            Collections.sort(tappedLocations, (location1, location2) -> {
                MPGeometry geometry1 = location1.getGeometry();
                MPGeometry geometry2 = location2.getGeometry();

                boolean l1ContainsTap = geometry1.isInside(latLng);
                boolean l2ContainsTap = geometry2.isInside(latLng);

                if (l1ContainsTap != l2ContainsTap) {
                    return (l1ContainsTap ? -1 : 1);
                }

                float l1Distance = (geometry1 instanceof MPMultiPolygonGeometry)
                        ? ((MPMultiPolygonGeometry)geometry1).distanceTo(latLng)
                        : ((MPPolygonGeometry)geometry1).distanceTo(latLng);

                float l2Distance = (geometry2 instanceof MPMultiPolygonGeometry)
                        ? ((MPMultiPolygonGeometry)geometry2).distanceTo(latLng)
                        : ((MPPolygonGeometry)geometry2).distanceTo(latLng);

                return (l1Distance < l2Distance ? -1 : (l1Distance > l2Distance ? 1 : 0));
            });

        }


        if (mapClickListener != null)
        {
            // If tappedLocations.isEmpty() then it is a map click not a POI click
            // This is OK because we want to return a non null list in both cases.
            ArrayList<MPLocation> listenerLocations = tappedLocations;
            if (tappedLocations.isEmpty()) {
                listenerLocations = new ArrayList<>();
            }

            // The listener consumed the event
            if (mapClickListener.onMapClick(latLng, listenerLocations)) {
                return;
            }
        }

        if (tappedLocations.isEmpty()) { // Means a map click or a POI click that was not handled by another listener
           return;
        }
        //Find the clicked POI and fire event
        MPLocation clickedPOI = tappedLocations.get(0);
        if (clickedPOI != null) {
            // Nothing here checks locationSelectedListener for null; it is only reached when a
            // location was tapped and the click was not consumed.
            locationSelectedListener.onLocationSelected(clickedPOI);
        }
    }
}
