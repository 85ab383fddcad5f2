// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {

    /** Side of the world at zoom 0, in pixels (Web Mercator, 512 px tiles). */
    private static final double WORLD_PX = 512;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return map -> new CameraPosition(latLng, zoom);
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit the map view less padding
     * pixels on each side (Web Mercator). While the view has no size, or the bounds are a single
     * point, the zoom stays as it is.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return map -> {
            double north = mercatorY(bounds.getLatNorth()), south = mercatorY(bounds.getLatSouth());
            LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh((north + south) / 2))),
                    (bounds.getLonEast() + bounds.getLonWest()) / 2);
            double width = map.getWidth() - 2 * padding, height = map.getHeight() - 2 * padding;
            double lonFraction = (bounds.getLonEast() - bounds.getLonWest()) / 360;
            double latFraction = (north - south) / (2 * Math.PI);
            double zoom = map.getCameraPosition().zoom;
            if (width > 0 && height > 0 && (lonFraction > 0 || latFraction > 0)) {
                zoom = Math.min(log2(width / (WORLD_PX * lonFraction)), log2(height / (WORLD_PX * latFraction)));
            }
            return new CameraPosition(centre, zoom);
        };
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
