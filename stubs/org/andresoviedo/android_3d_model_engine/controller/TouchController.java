// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.controller;

import android.app.Activity;

import org.andresoviedo.util.event.EventListener;

/** The stand-in view sends it no touches, so it keeps neither listeners nor the surface size. */
public class TouchController {

    public TouchController(Activity parent) {
    }

    public void addListener(EventListener listener) {
    }

    public void setSize(int width, int height) {
    }
}
