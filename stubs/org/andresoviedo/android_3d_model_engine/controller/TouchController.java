// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.controller;

import android.app.Activity;

import org.andresoviedo.util.event.EventListener;

import java.util.ArrayList;
import java.util.List;

/** Keeps the touch listeners and the surface size; the stand-in view sends it no touches. */
public class TouchController {

    private final List<EventListener> listeners = new ArrayList<>();
    private int width, height;

    public TouchController(Activity parent) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
