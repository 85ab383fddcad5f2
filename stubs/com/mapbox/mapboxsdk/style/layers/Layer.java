// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

/** A named style layer and the properties set on it. */
public abstract class Layer {

    private final String id;
    private final Map<String, Object> properties = new HashMap<>();

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... values) {
        // Kept here only; unlike the SDK, nothing is drawn from them.
        for (PropertyValue<?> v : values) properties.put(v.name, v.value);
    }
}
