// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.camera;

import org.andresoviedo.android_3d_model_engine.model.Camera;
import org.andresoviedo.util.event.EventListener;

import java.util.EventObject;

/** The stand-in moves the scene's camera on no event. */
public class CameraController implements EventListener {

    public CameraController(Camera camera) {
    }

    @Override
    public boolean onEvent(EventObject event) {
        return false;
    }
}
