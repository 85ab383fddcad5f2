// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** A marker on the map, at the position and with the icon of its options. */
public class Marker {

    private final LatLng position;
    private final Icon icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
