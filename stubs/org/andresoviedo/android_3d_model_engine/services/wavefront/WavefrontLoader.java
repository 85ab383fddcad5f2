// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.services.wavefront;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.LoadListener;
import org.andresoviedo.util.io.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads the vertices ("v x y z" lines) of a Wavefront .obj into one object. */
public class WavefrontLoader {

    private final int triangulationMode;
    private final LoadListener callback;

    public WavefrontLoader(int triangulationMode, LoadListener callback) {
        this.triangulationMode = triangulationMode;
        this.callback = callback;
    }

    /** Reads the file at uri, hands the object to the listener's onLoad and returns it. */
    public List<Object3DData> load(URI uri) throws IOException {
        List<Float> coords = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(uri.toURL().openStream()))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                // Only vertex lines are read; faces, normals, texture coordinates and materials,
                // which the engine's loader parses, are skipped.
                if (!parts[0].equals("v")) continue;
                for (int i = 1; i <= 3; i++) coords.add(Float.parseFloat(parts[i]));
            }
        }
        FloatBuffer vertices = IOUtils.createFloatBuffer(coords.size());
        for (float c : coords) vertices.put(c);
        vertices.position(0);
        Object3DData obj = new Object3DData(vertices).setDrawMode(triangulationMode).setId(uri.toString());
        callback.onLoad(obj);
        return Collections.singletonList(obj);
    }
}
