// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;

/** Makes marker icons from bitmaps. */
public final class IconFactory {

    private static IconFactory instance;

    private IconFactory() {
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) instance = new IconFactory();
        return instance;
    }

    public Icon fromBitmap(android.graphics.Bitmap bitmap) {
        return new Icon(bitmap);
    }
}
