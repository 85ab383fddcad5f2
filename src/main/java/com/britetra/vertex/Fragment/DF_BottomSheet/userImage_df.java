package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;

import com.britetra.vertex.R;

/**
 * Source of a user's picture: camera or gallery.
 */
public class userImage_df extends buttons_df {

    public userImage_df(Context context, ItemClickListener mListener) {
        super(R.layout.sheet_user_image, mListener, R.id.btn_camera, R.id.btn_gallery);
    }
}
