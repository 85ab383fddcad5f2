/*
 * Callback contract that delivers the Uri of a cropped image to its implementer.
 */
package com.britetra.vertex.Utility.Interface;

import android.net.Uri;

public interface Interface_crop_image {
    void croppedImage(Uri ImageCropped);
}
