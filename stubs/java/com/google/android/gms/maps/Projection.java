/*
 * Stand-in for the Google Maps SDK's Projection: the region that a view of the given size shows
 * around the camera, in Web Mercator world pixels (256 across the world at zoom 0).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private static final double WORLD = 256;

    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int width, int height) {
        double scale = Math.pow(2, camera.zoom);
        double x = x(camera.target.longitude);
        double y = y(camera.target.latitude);
        double halfWidth = width / 2.0 / scale;
        double halfHeight = height / 2.0 / scale;
        visibleRegion = new VisibleRegion(new LatLngBounds(
                new LatLng(latitude(y + halfHeight), longitude(x - halfWidth)),
                new LatLng(latitude(y - halfHeight), longitude(x + halfWidth))));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    static double x(double longitude) {
        return (longitude + 180) / 360 * WORLD;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD;
    }

    static double longitude(double x) {
        // Clamps to ±180, whereas the SDK's LatLng wraps longitudes, so a view spanning the
        // antimeridian gives a box cut at the edge here.
        return Math.max(-180, Math.min(180, x / WORLD * 360 - 180));
    }

    static double latitude(double y) {
        double clamped = Math.max(0, Math.min(WORLD, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped / WORLD))));
    }
}
