// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

/** A named GeoJSON source holding its features. */
public class GeoJsonSource {

    private final String id;
    private final FeatureCollection features;

    public GeoJsonSource(String id, FeatureCollection features) {
        this.id = id;
        // Held only; no map receives these features.
        this.features = features;
    }

    public String getId() {
        return id;
    }
}
