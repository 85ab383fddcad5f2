package com.britetra.vertex.Utility.model3D;

import android.app.Activity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.LoadListener;
import org.andresoviedo.android_3d_model_engine.services.LoadListenerAdapter;
import org.andresoviedo.android_3d_model_engine.services.LoaderTask;
import org.andresoviedo.android_3d_model_engine.services.wavefront.WavefrontLoader;
import org.andresoviedo.android_3d_model_engine.util.Rescaler;
import org.andresoviedo.util.android.ContentUtils;

public class TrackerLoaderTask extends LoaderTask {

    public TrackerLoaderTask(Activity parent, URI uri, LoadListener callback) {
        super(parent, uri, callback);
        ContentUtils.provideAssets(parent);
    }

    @Override
    protected List<Object3DData> build() throws Exception {
        super.publishProgress("Loading ...");

        List users = new ArrayList<>();
        // Only the first loaded object is kept. A load error is thrown on to LoaderTask, which
        // reports it.
        try {
            Object3DData suit = new WavefrontLoader(6, new LoadListenerAdapter() {
                @Override
                public void onLoad(Object3DData obj) {
                    obj.setName("imu_object");
                    // The object is placed at (-2, -2, -2) and then rescaled to size 4.
                    obj.setLocation(new float[]{-2f, -2f, -2f});
                    // rescale the model
                    Rescaler.rescale(obj, 4);
                    // The outer task's onLoad is named explicitly, because a plain onLoad here
                    // would call this listener method again.
                    TrackerLoaderTask.this.onLoad(obj);
                }
            }).load(new URI("assets://assets/models/imu_2.obj")).get(0);
        } catch (Exception e) {
            throw e;
        }
        return null;
    }

    @Override
    public void onProgress(String message) {
        // Loader progress messages are sent back through publishProgress, so they are reported the
        // same way as the initial "Loading ..." text.
        super.publishProgress(message);
    }
}
