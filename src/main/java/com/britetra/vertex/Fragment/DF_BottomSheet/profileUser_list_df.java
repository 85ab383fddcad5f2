/*
 * Bottom sheet of list-wide actions: add a user, delete users, or import users. The choice is
 * reported by button id.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;

import com.britetra.vertex.R;

/**
 * Actions on the user list.
 */
public class profileUser_list_df extends buttons_df {

    public profileUser_list_df(Context context, ItemClickListener mListener) {
        // The three ids must exist in sheet_profile_user_list, or buttons_df fails while binding
        // them.
        super(R.layout.sheet_profile_user_list, mListener, R.id.btn_add_user, R.id.btn_delete_users, R.id.btn_import_users);
    }

    /** The system re-creates a shown sheet with this, without the caller's listener: buttons_df then closes it. */
    public profileUser_list_df() {
        this(null, null);
    }
}
