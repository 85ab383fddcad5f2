// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.view;

import android.app.Activity;
import android.graphics.Color;

import android.view.View;

import org.andresoviedo.android_3d_model_engine.controller.TouchController;
import org.andresoviedo.android_3d_model_engine.services.SceneLoader;
import org.andresoviedo.util.event.EventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3D view: a plain area in the background colour; it draws no model. When its size changes it
 * sends a SURFACE_CHANGED ViewEvent to the renderer's listeners, then to its own.
 */
public class ModelSurfaceView extends View {

    private final ModelRenderer renderer = new ModelRenderer();
    private final List<EventListener> listeners = new ArrayList<>();

    /** backgroundColor is RGBA, each 0..1 (larger values count as 1). */
    public ModelSurfaceView(Activity parent, float[] backgroundColor, SceneLoader scene) {
        // A plain View in this stub, while the engine's ModelSurfaceView is an OpenGL
        // GLSurfaceView; the scene argument is ignored.
        super(parent);
        setBackgroundColor(Color.argb(unit(backgroundColor[3]), unit(backgroundColor[0]),
                unit(backgroundColor[1]), unit(backgroundColor[2])));
    }

    private static int unit(float c) {
        return Math.round(Math.max(0f, Math.min(1f, c)) * 255);
    }

    public ModelRenderer getModelRenderer() {
        return renderer;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignored in this stub, so no touch reaches the controller.
     */
    public void setTouchController(TouchController touchController) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ModelRenderer.ViewEvent event = new ModelRenderer.ViewEvent(renderer, ModelRenderer.ViewEvent.Code.SURFACE_CHANGED, w, h);
        renderer.fire(event);
        for (EventListener l : listeners) l.onEvent(event);
    }
}
