// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Position and icon of a marker to add. */
public final class MarkerOptions {

    LatLng position;
    Icon icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }
}
