/*
 * Base bottom sheet for the action menus. A subclass supplies a layout and the ids of its buttons,
 * and each of those buttons reports its id to the caller's ItemClickListener, then closes the
 * sheet. The listener is held only in a field, so it is lost when the system re-creates the sheet
 * and is cleared in onDetach.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A sheet of buttons. Any button passes its view id to the listener and closes the sheet.
 */
public class buttons_df extends BottomSheetDialogFragment implements View.OnClickListener {

    private ItemClickListener mListener;
    private final int layout;
    private final int[] buttons;

    /**
     * Package-private, so only the subclasses in this package build sheets. Every id must exist in
     * the layout, or findViewById returns null and onViewCreated throws.
     */
    buttons_df(int layout, ItemClickListener mListener, int... buttons) {
        this.mListener = mListener;
        this.layout = layout;
        this.buttons = buttons;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, a re-created sheet would show buttons whose taps reach no one.
        if (mListener == null) dismiss(); // re-created by the system, without the caller's listener
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is null after onDetach, so a late tap then only closes the sheet.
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

    /**
     * Receives the clicked button's view id, for example R.id.btn_camera from userImage_df.
     */
    public interface ItemClickListener {
        void onItemClick(int viewID);
    }
}
