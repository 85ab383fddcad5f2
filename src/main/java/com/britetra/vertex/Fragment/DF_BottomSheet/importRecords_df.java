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
 * Kind of records to import from the server: IMU records or goniometer results. Any button passes
 * its view id to the listener and closes the sheet.
 */
public class importRecords_df extends BottomSheetDialogFragment implements View.OnClickListener {

    private ItemClickListener mListener;

    public importRecords_df(Context context, ItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_import_records, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_imu).setOnClickListener(this);
        view.findViewById(R.id.btn_goniometer).setOnClickListener(this);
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
