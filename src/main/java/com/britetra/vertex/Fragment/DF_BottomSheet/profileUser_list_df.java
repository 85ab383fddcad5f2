package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.vertex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Actions on the user list. Any button passes its view id to the listener and closes the sheet.
 */
public class profileUser_list_df extends BottomSheetDialogFragment implements View.OnClickListener {

    private ItemClickListener mListener;

    public profileUser_list_df(Context context, ItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_profile_user_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_add_user).setOnClickListener(this);
        view.findViewById(R.id.btn_delete_users).setOnClickListener(this);
        view.findViewById(R.id.btn_import_users).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v.getId());
        }
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface ItemClickListener {
        void onItemClick(int viewID);
    }
}
