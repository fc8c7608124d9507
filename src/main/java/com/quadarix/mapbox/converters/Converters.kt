/*
 * Converts between MPLatLng and Mapbox GeoJSON points, swapping the coordinate order in each
 * direction.
 */
package com.quadarix.mapbox.converters

import com.mapbox.geojson.Point
import com.quadarix.core.models.MPLatLng

/** A GeoJSON point, longitude first. */
fun toPoint(latLng: MPLatLng): Point = Point.fromLngLat(latLng.lng, latLng.lat)

fun toLatLng(point: Point): MPLatLng = MPLatLng(point.latitude(), point.longitude())
