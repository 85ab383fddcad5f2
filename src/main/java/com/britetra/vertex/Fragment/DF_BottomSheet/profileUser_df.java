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
 * Actions on one user's profile. Any button passes its view id to the listener and closes the
 * sheet.
 */
public class profileUser_df extends BottomSheetDialogFragment implements View.OnClickListener {

    private ItemClickListener mListener;

    public profileUser_df(Context context, ItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_profile_user, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_sync).setOnClickListener(this);
        view.findViewById(R.id.btn_import).setOnClickListener(this);
        view.findViewById(R.id.btn_import_server).setOnClickListener(this);
        view.findViewById(R.id.btn_delete_records).setOnClickListener(this);
        view.findViewById(R.id.btn_edit).setOnClickListener(this);
        view.findViewById(R.id.btn_delete_user).setOnClickListener(this);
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
