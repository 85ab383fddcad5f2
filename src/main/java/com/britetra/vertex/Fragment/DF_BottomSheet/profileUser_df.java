/*
 * Bottom sheet of actions on a single user. A tap reports one of six button ids to the listener.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;

import com.britetra.vertex.R;

/**
 * Actions on one user's profile.
 */
public class profileUser_df extends buttons_df {

    public profileUser_df(Context context, ItemClickListener mListener) {
        // All six ids must exist in sheet_profile_user, since buttons_df sets a click listener on
        // each one.
        super(R.layout.sheet_profile_user, mListener, R.id.btn_sync, R.id.btn_import, R.id.btn_import_server, R.id.btn_delete_records, R.id.btn_edit, R.id.btn_delete_user);
    }

    /** The system re-creates a shown sheet with this, without the caller's listener: buttons_df then closes it. */
    public profileUser_df() {
        this(null, null);
    }
}
