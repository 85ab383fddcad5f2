// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.services;

import android.app.Activity;
import android.util.Log;

import org.andresoviedo.android_3d_model_engine.model.Camera;
import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.view.ModelSurfaceView;
import org.andresoviedo.util.event.EventListener;

import java.net.URI;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * The scene: its camera, its objects (in the order added; a loader's objects arrive through
 * onLoad). Changes, and GUI objects added (which it does not keep), redraw the attached view.
 */
public class SceneLoader implements LoadListener, EventListener {

    private final URI uri;
    private final int type;
    private final boolean option;
    private ModelSurfaceView view;
    private final Camera camera = new Camera();
    private final List<Object3DData> objects = new ArrayList<>();

    public SceneLoader(Activity parent, URI uri, int type, boolean option, ModelSurfaceView view) {
        this.uri = uri;
        this.type = type;
        this.option = option;
        this.view = view;
    }

    public void setView(ModelSurfaceView view) {
        this.view = view;
    }

    /** Starts showing the scene in its view. */
    public void init() {
        // Loads no model here: the engine's SceneLoader starts loading from uri in init, while
        // this one only logs its arguments and redraws.
        Log.i("SceneLoader", "init: uri=" + uri + " type=" + type + " option=" + option + ", " + objects.size() + " objects");
        redraw();
    }

    public Camera getCamera() {
        return camera;
    }

    public List<Object3DData> getObjects() {
        return objects;
    }

    public void addObject(Object3DData obj) {
        objects.add(obj);
        redraw();
    }

    public void addGUIObject(Object3DData obj) {
        redraw();
    }

    private void redraw() {
        if (view != null) view.postInvalidate();
    }

    @Override
    public void onProgress(String message) {
        Log.i("SceneLoader", message);
    }

    @Override
    public void onLoad(Object3DData obj) {
        addObject(obj);
    }

    @Override
    public boolean onEvent(EventObject event) {
        return false;
    }
}
