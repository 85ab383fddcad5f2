// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

/** A marker image. */
public class Icon {

    private final Bitmap bitmap;

    Icon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
