// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.services;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;

/** Told of a loader's progress and of each object it loads. */
public interface LoadListener {

    void onProgress(String message);

    void onLoad(Object3DData obj);
}
