// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Where the map camera points and its zoom level. */
public final class CameraPosition {

    public final LatLng target;
    public final double zoom;

    public CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
