/*
 * Bottom sheet for choosing where a picture comes from. The listener receives R.id.btn_camera or
 * R.id.btn_gallery.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;

import com.britetra.vertex.R;

/**
 * Source of a user's picture: camera or gallery.
 */
public class userImage_df extends buttons_df {

    public userImage_df(Context context, ItemClickListener mListener) {
        // Both ids must exist in sheet_user_image for buttons_df to bind them.
        super(R.layout.sheet_user_image, mListener, R.id.btn_camera, R.id.btn_gallery);
    }

    /** The system re-creates a shown sheet with this, without the caller's listener: buttons_df then closes it. */
    public userImage_df() {
        this(null, null);
    }
}
