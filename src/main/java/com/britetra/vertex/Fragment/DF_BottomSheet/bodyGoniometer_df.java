/*
 * Highlights one body location on a body figure, names it in a circular progress view, and reports
 * it to the listener when the start button is pressed. location is fixed at construction. It is
 * the index into both the highlight list and the bodyLocations string array.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.progressbar.CircleProgress;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class bodyGoniometer_df extends BottomSheetDialogFragment {
    public static final String TAG = "bodyGoniometer_dialogFragment";
    private ItemClickListener mListener;
    private Context mContext;
    private int location;
    private int currentDegree = 0;

    public bodyGoniometer_df(Context context, int location, ItemClickListener itemClickListener) {
        this.mListener = itemClickListener;
        this.mContext = context;
        this.location = location;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public bodyGoniometer_df() {
        this(null, 0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_goniometer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bodySelector(view, location);

        CircleProgress circleProgress = view.findViewById(R.id.progress);
        String[] loc = getResources().getStringArray(R.array.bodyLocations);
        // location must be a valid index into bodyLocations, or this line throws.
        circleProgress.setDesc(loc[location]);

        // The location reported is the one given at construction; nothing in this sheet changes
        // it.
        view.findViewById(R.id.btn_start).setOnClickListener(v -> {
            if (mListener != null)
                mListener.onItemClick(location);
            dismiss();
        });
    }

    /**
     * Tints the image at index i with the selected color and the other twelve transparent; an i
     * outside 0 to 12 leaves all of them transparent.
     */
    private void bodySelector(View view, int i) {
        int[] list_bodyLoc_img = {R.id.head, R.id.cervical, R.id.chest, R.id.arm_right, R.id.arm_left, R.id.wrist_right, R.id.wrist_left, R.id.thigh_right, R.id.thigh_left, R.id.shank_right, R.id.shank_left, R.id.foot_right, R.id.foot_left};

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
