/*
 * Lets the user choose a body location from a wheel of names, with the matching part of a body
 * figure highlighted, and reports the choice to the listener on save. The picker's change handler
 * writes location and re-tints the figure. The save button reads location, so it reports the last
 * value the wheel stopped on.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.britetra.vertex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class bodyLocation_df extends BottomSheetDialogFragment {
    public static final String TAG = "bodyLocation_dialogFragment";
    private ItemClickListener mListener;
    private Context mContext;
    /**
     * This index is shared by the picker, the bodyLocations names and the image list in
     * bodySelector, so those lists must keep the same order.
     */
    private int location;

    public bodyLocation_df(Context context, int location, ItemClickListener itemClickListener) {
        this.mListener = itemClickListener;
        this.mContext = context;
        this.location = location;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public bodyLocation_df() {
        this(null, 0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_record_body_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bodySelector(view, location);

        String[] bodyLocations = getResources().getStringArray(R.array.bodyLocations);
        NumberPicker numberPicker = view.findViewById(R.id.choose);
        numberPicker.setMinValue(0);
        // Values run from 0 to length - 1, one per name; with 13 names that is 0 to 12, matching
        // the 13 images.
        numberPicker.setMaxValue(bodyLocations.length - 1);
        // Wrapping lets the wheel move from the last name back to the first.
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setDisplayedValues(bodyLocations);
        // The wheel starts on the location passed in, which must lie inside the picker's range.
        numberPicker.setValue(location);
        numberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            location = newVal;
            bodySelector(view, newVal);
        });

        view.findViewById(R.id.btn_save).setOnClickListener(v -> {
            if (mListener != null)
                mListener.onItemClick(location);
            dismiss();
        });
    }

    private void bodySelector(View view, int i) {
        int[] list_bodyLoc_img = {R.id.head, R.id.cervical, R.id.chest, R.id.arm_right, R.id.arm_left, R.id.wrist_right, R.id.wrist_left, R.id.thigh_right, R.id.thigh_left, R.id.shank_right, R.id.shank_left, R.id.foot_right, R.id.foot_left};

        // The loop bound of 13 matches the length of the image list. Index i gets the selected
        // tint and the rest are transparent.
        for (int j = 0; j < 13; j++) {
            ((ImageView) view.findViewById(list_bodyLoc_img[j])).setColorFilter(mContext.getResources().getColor((i == j) ? R.color.selected : R.color.transparent));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
