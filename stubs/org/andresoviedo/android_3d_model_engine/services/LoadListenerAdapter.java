// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.services;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;

/** A LoadListener that ignores everything; subclasses override what they need. */
public class LoadListenerAdapter implements LoadListener {

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onLoad(Object3DData obj) {
    }
}
