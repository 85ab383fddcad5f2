/*
 * GUI placeholder in the 3D scene. It extends Object3DData with an empty float buffer and
 * implements EventListener by returning false for every event. The calibration and recording views
 * can therefore register it with the scene, the view and the touch controller without it drawing
 * anything or taking input from other listeners.
 */
package com.britetra.vertex.Utility;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.SceneLoader;
import org.andresoviedo.android_3d_model_engine.view.ModelSurfaceView;
import org.andresoviedo.util.event.EventListener;
import org.andresoviedo.util.io.IOUtils;

import java.util.EventObject;

/**
 * GUI object of the 3D views (calibration and recording), kept in the scene's GUI objects. It
 * draws nothing, so it keeps neither the view nor the surface size.
 */
public class ModelViewerGUI extends Object3DData implements EventListener {

    /**
     * Has no vertices of its own; the owner adds it to the scene with addGUIObject and to the
     * view's and touch controller's listeners.
     */
    public ModelViewerGUI(ModelSurfaceView glView, SceneLoader scene) {
        super(IOUtils.createFloatBuffer(0));
    }

    /**
     * The owner passes the surface size on every SURFACE_CHANGED event.
     */
    public void setSize(int width, int height) {
    }

    /**
     * Consumes no event, so the other listeners still get them.
     */
    @Override
    public boolean onEvent(EventObject event) {
        return false;
    }
}
