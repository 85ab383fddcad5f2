// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.util;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;

import java.nio.FloatBuffer;

public final class Rescaler {

    private Rescaler() {
    }

    /**
     * Moves the object's vertices so their bounding box is centred on 0 and scales them so its
     * largest side is maxSize. A flat point (all vertices equal) is only centred.
     */
    public static void rescale(Object3DData obj, float maxSize) {
        FloatBuffer v = obj.getVertexBuffer();
        int n = v.limit() / 3 * 3;
        if (n == 0) return;
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < n; i++) {
            min[i % 3] = Math.min(min[i % 3], v.get(i));
            max[i % 3] = Math.max(max[i % 3], v.get(i));
        }
        float side = Math.max(max[0] - min[0], Math.max(max[1] - min[1], max[2] - min[2]));
        float factor = side == 0 ? 1 : maxSize / side;
        for (int i = 0; i < n; i++) {
            float centre = (min[i % 3] + max[i % 3]) / 2;
            v.put(i, (v.get(i) - centre) * factor);
        }
    }
}
