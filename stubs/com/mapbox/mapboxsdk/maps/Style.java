// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A loaded map style: the sources and the layers (bottom first) the code adds. Ids are unique
 * within each: adding a second source or layer with a taken id throws.
 */
public class Style {

    private final String uri;
    private final Map<String, GeoJsonSource> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();

    Style(String uri) {
        this.uri = uri;
    }

    public void addSource(GeoJsonSource source) {
        if (sources.containsKey(source.getId())) {
            // Mapbox throws CannotAddSourceException on a taken id; this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Source " + source.getId() + " already exists in " + uri);
        }
        sources.put(source.getId(), source);
    }

    public boolean removeSource(String id) {
        return sources.remove(id) != null;
    }

    public void addLayer(Layer layer) {
        addLayerAt(layer, layers.size());
    }

    /** Puts the layer just below the layer named below, or on top when there is none. */
    public void addLayerBelow(Layer layer, String below) {
        int index = indexOf(below);
        addLayerAt(layer, index < 0 ? layers.size() : index);
    }

    private void addLayerAt(Layer layer, int index) {
        if (indexOf(layer.getId()) >= 0) {
            // Mapbox throws CannotAddLayerException on a taken id; this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Layer " + layer.getId() + " already exists in " + uri);
        }
        layers.add(index, layer);
    }

    private int indexOf(String id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    public boolean removeLayer(String id) {
        int index = indexOf(id);
        if (index >= 0) layers.remove(index);
        return index >= 0;
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public static class Builder {

        private String uri;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        Style build() {
            return new Style(uri);
        }
    }

    public interface OnStyleLoaded {

        void onStyleLoaded(Style style);
    }
}
