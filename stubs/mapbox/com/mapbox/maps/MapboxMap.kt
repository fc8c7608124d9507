// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.MapboxMap, for now only the type handed to the map provider.
package com.mapbox.maps

class MapboxMap
