// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.maps;

/** Map UI switches, kept as plain fields: the plain map area has no logo, attribution or gestures. */
public final class UiSettings {

    boolean logoEnabled = true;
    boolean attributionEnabled = true;
    boolean zoomGesturesEnabled = true;

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
