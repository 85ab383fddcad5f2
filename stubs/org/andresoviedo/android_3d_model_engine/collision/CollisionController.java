// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.collision;

import org.andresoviedo.android_3d_model_engine.services.SceneLoader;
import org.andresoviedo.android_3d_model_engine.view.ModelSurfaceView;
import org.andresoviedo.util.event.EventListener;

import java.util.EventObject;

/** The stand-in finds no collisions, so it keeps no listeners and handles no event. */
public class CollisionController implements EventListener {

    public CollisionController(ModelSurfaceView view, SceneLoader scene) {
    }

    public void addListener(EventListener listener) {
    }

    @Override
    public boolean onEvent(EventObject event) {
        return false;
    }
}
