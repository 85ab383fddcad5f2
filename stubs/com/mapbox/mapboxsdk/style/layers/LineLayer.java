// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.style.layers;

/** A layer drawing the lines of one source. */
public class LineLayer extends Layer {

    private final String sourceId;

    public LineLayer(String id, String sourceId) {
        super(id);
        // Kept only; nothing draws the source's lines.
        this.sourceId = sourceId;
    }
}
