// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.util.android;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Holds the app's assets, which the assets:// URLs of AndroidURLStreamHandlerFactory read. */
public final class ContentUtils {

    private static AssetManager assets;

    private ContentUtils() {
    }

    public static void provideAssets(Activity activity) {
        assets = activity.getApplicationContext().getAssets();
    }

    /** Opens an asset by its path inside the assets folder, e.g. "models/imu_2.obj". */
    static InputStream openAsset(String path) throws IOException {
        if (assets == null) throw new FileNotFoundException("no assets provided for " + path);
        return assets.open(path);
    }
}
