// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.model;

/** Where the camera looks (xView, yView, zView) and its z position; the code writes the fields. */
public class Camera {

    public float xView, yView, zView;
    public float zPos;

    public void setChanged(boolean changed) {
    }
}
