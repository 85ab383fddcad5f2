// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.services;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;

import java.net.URI;
import java.util.List;

/**
 * Runs build() off the main thread. Progress, each object passed to onLoad while building, and
 * the objects build() returns reach the LoadListener on the main thread.
 */
public abstract class LoaderTask extends AsyncTask<Void, String, List<Object3DData>> implements LoadListener {

    protected final Activity parent;
    private final LoadListener callback;

    public LoaderTask(Activity parent, URI uri, LoadListener callback) {
        this.parent = parent;
        // The uri is ignored in this stub, whereas the engine's LoaderTask keeps it.
        this.callback = callback;
    }

    protected abstract List<Object3DData> build() throws Exception;

    @Override
    protected List<Object3DData> doInBackground(Void... params) {
        try {
            return build();
        } catch (Exception e) {
            Log.e("LoaderTask", "build failed: " + e.getMessage(), e);
            // A failed build is only logged here; the listener hears nothing of it.
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(List<Object3DData> result) {
        if (result == null) return;
        for (Object3DData obj : result) callback.onLoad(obj);
    }

    @Override
    public void onProgress(String message) {
        publishProgress(message);
    }

    @Override
    public void onLoad(Object3DData obj) {
        parent.runOnUiThread(() -> callback.onLoad(obj));
    }
}
