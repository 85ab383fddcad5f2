/*
 * Shows a bottom sheet where the user picks a record type and a body location to filter records
 * by, then passes both to the listener on Save. Body locations 0 to 12 match the body images.
 * Index 13 is the picker's no-filter entry, and it is converted to and from Constant.FILTER_NONE
 * at the edges. Record type is FILTER_NONE for all, 0 for live or 1 for goniometer, and the row
 * click handler keeps the radio buttons and the field in step.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Constant;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class recordFilter_df extends BottomSheetDialogFragment {

    public static final String TAG = "recordFilter_dialogFragment";

    private final Context mContext;

    /**
     * bodyLocation starts as a picker index, 13 for no filter, but becomes FILTER_NONE once the
     * user picks that entry; both forms are sent as FILTER_NONE on Save.
     */
    private int bodyLocation, record_type;

    private LinearLayout mAll, mLive, mGoniometer;
    private AppCompatRadioButton check_all, check_live, check_goniometer;


    private ItemClickListener mListener;

    public interface ItemClickListener {
        void onFilter(int record_type, int bodyLoc);
    }

    public recordFilter_df(Context context, int bodyloc, int rec_type, ItemClickListener listener) {
        mListener = listener;
        mContext = context;
        // picker index 13 stands for "no body location filter"
        bodyLocation = bodyloc == Constant.FILTER_NONE ? 13 : bodyloc;
        record_type = rec_type;

    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public recordFilter_df() {
        this(null, 0, 0, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_filter_records, container, false);
    }

    @SuppressLint("UseCompatLoadingForColors")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Log.e(TAG, "recordFilter_df: " + record_type + "|" + bodyLocation);

        // Highlights the starting body location; with 13 no image index matches, so all images
        // stay transparent.
        bodySelector(view, bodyLocation);

        String[] bodyLocations = getResources().getStringArray(R.array.bodyLocations_filter);
        NumberPicker choose_bodyLocation = view.findViewById(R.id.choose);
        check_all = view.findViewById(R.id.check_all);
        check_live = view.findViewById(R.id.check_live);
        check_goniometer = view.findViewById(R.id.check_goniometer);
        mAll = view.findViewById(R.id.ll_all);
        mLive = view.findViewById(R.id.ll_live);
        mGoniometer = view.findViewById(R.id.ll_goniometer);

        choose_bodyLocation.setMinValue(0);
        // The maximum comes from the label array, so each picker index from 0 up has a displayed
        // label.
        choose_bodyLocation.setMaxValue(bodyLocations.length - 1);
        choose_bodyLocation.setWrapSelectorWheel(true);

        choose_bodyLocation.setDisplayedValues(bodyLocations);
        // Starts on the saved location, or on index 13 when no filter is set.
        choose_bodyLocation.setValue(bodyLocation);
        choose_bodyLocation.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Picking entry 13 stores FILTER_NONE, which bodySelector treats as clearing every
            // image.
            if (newVal == 13) newVal = Constant.FILTER_NONE;
            bodyLocation = newVal;
            bodySelector(view, newVal);

        });
        mAll.setOnClickListener(this::onClick);

        mLive.setOnClickListener(this::onClick);

        mGoniometer.setOnClickListener(this::onClick);

        // Clicking the matching row syncs the radio buttons with the starting record type; with
        // any other value no button is checked and record_type stays as given.
        if (record_type == Constant.FILTER_NONE)
            mAll.performClick();
        if (record_type == 0)
            mLive.performClick();
        if (record_type == 1)
            mGoniometer.performClick();


        view.findViewById(R.id.btn_save).setOnClickListener(v -> {
            // The initial value can still be 13 if the picker was never moved, so it is mapped to
            // FILTER_NONE here.
            if (null != mListener)
                mListener.onFilter(record_type, bodyLocation == 13 ? Constant.FILTER_NONE : bodyLocation);
            dismiss();
        });
    }

    @SuppressLint("UseCompatLoadingForColors")
    private void bodySelector(View view, int bodyloc) {
        int[] list_bodyLoc_img = new int[]{R.id.head, R.id.cervical,
                R.id.chest, R.id.arm_right, R.id.arm_left, R.id.wrist_right, R.id.wrist_left,
                R.id.thigh_right, R.id.thigh_left, R.id.shank_right, R.id.shank_left,
                R.id.foot_right, R.id.foot_left
        };
        if (bodyloc == Constant.FILTER_NONE) {
            for (int i = 0; i < 13; i++) {
                ((ImageView) view.findViewById(list_bodyLoc_img[i])).setColorFilter(mContext.getColor(R.color.transparent));
            }
        } else
            for (int i = 0; i < 13; i++) {
                ((ImageView) view.findViewById(list_bodyLoc_img[i])).setColorFilter(mContext.getColor(bodyloc == i ? R.color.selected : R.color.transparent));
            }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Checks the tapped row's radio button and unchecks the other two, then records the chosen
     * type; other view ids change nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_all:
                check_all.setChecked(true);
                check_live.setChecked(false);
                check_goniometer.setChecked(false);

                record_type = Constant.FILTER_NONE;
                break;
            case R.id.ll_goniometer:
                check_all.setChecked(false);
                check_live.setChecked(false);
                check_goniometer.setChecked(true);

                record_type = 1;
                break;
            case R.id.ll_live:
                check_all.setChecked(false);
                check_live.setChecked(true);
                check_goniometer.setChecked(false);

                record_type = 0;
                break;
        }
    }
}
