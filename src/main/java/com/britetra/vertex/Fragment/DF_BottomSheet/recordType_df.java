/*
 * Shows a bottom sheet for choosing among the live, offline and goniometer record types, marking
 * the current choice with a checked radio button and a highlighted title colour. Tapping a row
 * moves the mark, then after 250 ms reports the type to the listener and closes the sheet.
 * onDetach clears the listener and any pending report, so nothing is delivered after the sheet is
 * gone.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.britetra.vertex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class recordType_df extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "recordType_dialogFragment";


    /**
     * Null when the sheet is re-created by the system; otherwise used for colour lookups.
     */
    private Context mContext;

    /**
     * 0 live, 1 offline, 2 goniometer; updated on each tap and read when the delayed report runs,
     * so the report carries the latest choice.
     */
    private int type;
    /**
     * Posts the delayed report on the looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler();
    private LinearLayout mLive, mOffline, mGoniometer;
    private TextView mTitle_live, mTitle_offline, mTitle_goniometer;
    private AppCompatRadioButton check_live,check_offline,check_goniometer;
    private ItemClickListener mListener;

    public interface ItemClickListener {
        void onItemClick(int type);
    }

    public recordType_df(Context context, int type,ItemClickListener listener) {
        mListener = listener;
        mContext = context;
        this.type = type;

    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public recordType_df() {
        this(null, 0, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_record_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        check_live=view.findViewById(R.id.check_live);
        check_offline=view.findViewById(R.id.check_offline);
        check_goniometer=view.findViewById(R.id.check_goniometer);
        mTitle_live = view.findViewById(R.id.title_live);
        mTitle_offline = view.findViewById(R.id.title_offline);
        mTitle_goniometer = view.findViewById(R.id.title_goniometer);
        mLive = view.findViewById(R.id.ll_live);
        mOffline = view.findViewById(R.id.ll_offline);
        mGoniometer = view.findViewById(R.id.ll_goniometer);

        mLive.setOnClickListener(this);
        mOffline.setOnClickListener(this);
        mGoniometer.setOnClickListener(this);

        // Any type other than 0 or 1, not only 2, starts with the goniometer row selected.
        if (type == 0) {

            mTitle_live.setTextColor(mContext.getColor(R.color.textTitle));
            mTitle_offline.setTextColor(mContext.getColor(R.color.textDesc));
            mTitle_goniometer.setTextColor(mContext.getColor(R.color.textDesc));
            check_live.setChecked(true);

        } else if (type == 1) {

            mTitle_live.setTextColor(mContext.getColor(R.color.textDesc));
            mTitle_offline.setTextColor(mContext.getColor(R.color.textTitle));
            mTitle_goniometer.setTextColor(mContext.getColor(R.color.textDesc));
            check_offline.setChecked(true);

        }else {
            mTitle_live.setTextColor(mContext.getColor(R.color.textDesc));
            mTitle_offline.setTextColor(mContext.getColor(R.color.textDesc));
            mTitle_goniometer.setTextColor(mContext.getColor(R.color.textTitle));
            check_goniometer.setChecked(true);

        }
    }

    @Override
    public void onClick(View v) {


        // Each row sets its own title colour and radio button and resets the other two, so only
        // one choice is shown.
        switch (v.getId()) {

            case R.id.ll_live:
                mTitle_live.setTextColor(mContext.getColor(R.color.textTitle));
                mTitle_offline.setTextColor(mContext.getColor(R.color.textDesc));
                mTitle_goniometer.setTextColor(mContext.getColor(R.color.textDesc));
                check_live.setChecked(true);
                check_offline.setChecked(false);
                check_goniometer.setChecked(false);

                type = 0;
                break;
            case R.id.ll_offline:
                mTitle_live.setTextColor(mContext.getColor(R.color.textDesc));
                mTitle_offline.setTextColor(mContext.getColor(R.color.textTitle));
                mTitle_goniometer.setTextColor(mContext.getColor(R.color.textDesc));
                check_live.setChecked(false);
                check_offline.setChecked(true);
                check_goniometer.setChecked(false);
                type = 1;
                break;
            case R.id.ll_goniometer:
                mTitle_live.setTextColor(mContext.getColor(R.color.textDesc));
                mTitle_offline.setTextColor(mContext.getColor(R.color.textDesc));
                mTitle_goniometer.setTextColor(mContext.getColor(R.color.textTitle));
                check_live.setChecked(false);
                check_offline.setChecked(false);
                check_goniometer.setChecked(true);
                type = 2;
                break;
            // Ids other than the three rows leave type unchanged but still post the report.
            default:
                break;

        }
        // short delay so the selection is visible before the sheet closes
        mHandler.postDelayed(() -> {
            // onDetach removes this task, and the dismiss allows a state already saved when the
            // app went to the background.
            if (null != mListener)
                mListener.onItemClick(type);
            dismissAllowingStateLoss();

        }, 250);


    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Clears every pending task on this handler, including reports posted by several quick
        // taps.
        mHandler.removeCallbacksAndMessages(null);
    }

}
