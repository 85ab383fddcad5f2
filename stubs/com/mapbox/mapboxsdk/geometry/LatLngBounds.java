// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.geometry;

/** The smallest latitude/longitude box around the positions given to its Builder. */
public class LatLngBounds {

    private final double latNorth, lonEast, latSouth, lonWest;

    private LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public static final class Builder {

        private double north = -90, east = -180, south = 90, west = 180;

        public Builder include(LatLng p) {
            north = Math.max(north, p.getLatitude());
            south = Math.min(south, p.getLatitude());
            east = Math.max(east, p.getLongitude());
            west = Math.min(west, p.getLongitude());
            return this;
        }

        public LatLngBounds build() {
            // Builds from any number of points, unlike Mapbox's Builder, which throws on fewer
            // than two; with none, north stays below south.
            return new LatLngBounds(north, east, south, west);
        }
    }
}
