// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment: its style, markers and camera. Camera changes apply at once
 * (no animation), with the zoom held between the min and max zoom preferences.
 */
public final class MapboxMap {

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private double minZoom = 0, maxZoom = 25.5;
    private Style style;

    MapboxMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Loads the style named by the builder and calls back on the main thread. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        // Nothing is fetched or parsed from the URI; the style starts with no sources or layers.
        style = builder.build();
        Style loaded = style;
        new Handler(Looper.getMainLooper()).post(() -> callback.onStyleLoaded(loaded));
    }

    public void setMinZoomPreference(double zoom) {
        minZoom = zoom;
    }

    public void setMaxZoomPreference(double zoom) {
        maxZoom = zoom;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.getCameraPosition(this);
        cameraPosition = new CameraPosition(p.target, Math.max(minZoom, Math.min(maxZoom, p.zoom)));
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Width of the map view in pixels. */
    public int getWidth() {
        return view.getWidth();
    }

    /** Height of the map view in pixels. */
    public int getHeight() {
        return view.getHeight();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }
}
