/*
 * Shows a bottom sheet that cannot be dragged away and reports the stages of an import driven
 * entirely by the caller. After the view is created, the caller moves it between stages with
 * setType and advances the bar with setPercent. The one button never closes the sheet itself: it
 * hands the current stage number to importListener.onCancel, and the caller decides what to do.
 * The back key, cancelling and outside touches stay blocked except after stages 3 and 5.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.vertex.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class importFile_df extends BottomSheetDialogFragment {

    public static final String TAG = "importFile_dialogFragment";
    private Context mContext;
    private importListener mListener;
    private TextView progress_desc, progressBar_percent, title, mBtn;
    private ProgressBar progressBar;
    /**
     * The last value shown, so that setPercent can skip repeats.
     */
    private int percent = 0;
    /**
     * This is the current stage number. It stays 0 until setType is first called and is passed to
     * onCancel on each button press.
     */
    private int type = 0;

    /**
     * Receives the stage at the time of the press, so the caller can tell an abort from a close
     * after stage 3 or 5.
     */
    public interface importListener {
        void onCancel(int type);
    }

    public importFile_df(Context context, importListener mListener) {
        this.mListener = mListener;
        this.mContext = context;
        percent = 0;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public importFile_df() {
        this(null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final BottomSheetDialog bottomSheetDialog =
                (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet =
                        bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setHideable(false);
                }
            }
        });
        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_importing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtn = view.findViewById(R.id.btn);
        title = view.findViewById(R.id.title);
        progressBar_percent = view.findViewById(R.id.progressPercent);
        progress_desc = view.findViewById(R.id.progress_desc);
        progressBar = view.findViewById(R.id.progress);

        // The sheet starts blocked, before any stage is set.
        dialogCancelable(false);

        // The lambda reads type at press time, not when the listener is set.
        view.findViewById(R.id.btn).setOnClickListener((v) -> mListener.onCancel(type));
    }

    /**
     * Besides cancelability, this toggles outside-touch dismissal and installs a key listener for
     * the back key.
     */
    private void dialogCancelable(boolean b) {
        if (getDialog() != null) {
            getDialog().setCancelable(b);
            getDialog().setCanceledOnTouchOutside(b);
            if (getDialog() != null) {
                DialogInterface.OnKeyListener keyListener = (dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning true consumes the key, so the back key is swallowed only while
                        // the sheet is not cancelable.
                        return !b;
                    }
                    return false;
                };
                getDialog().setOnKeyListener(keyListener);
            }
        }
    }

    /**
     * This needs the views from onViewCreated, so the caller must call it only after the sheet's
     * view exists. Each call first blocks the sheet. Stages 1 and 2 switch between a percent bar
     * and an indeterminate one. Stages 3 and 5 unblock it and relabel the button. Stage 4 shows
     * error texts but stays blocked with the button label unchanged. Any other number only stores
     * type and blocks.
     */
    public void setType(int type) {
        this.type = type;
        dialogCancelable(false);
        switch (type) {
            case 1:
                progress_desc.setText(R.string.import_step1);
                progressBar_percent.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(false);
                break;
            case 2:
                progress_desc.setText(R.string.import_step2);
                progressBar_percent.setVisibility(View.INVISIBLE);
                progressBar.setIndeterminate(true);
                break;
            case 3:
                title.setText(R.string.import_step3_title);
                progress_desc.setText(R.string.import_step3);
                progressBar.setVisibility(View.INVISIBLE);
                progressBar_percent.setVisibility(View.INVISIBLE);
                mBtn.setText("Done");
                dialogCancelable(true);
                break;
            case 4:
                title.setText(R.string.import_error_title);
                progress_desc.setText(R.string.import_error_desc);
                progressBar_percent.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case 5:
                title.setText(R.string.import_bad_title);
                progress_desc.setText(R.string.import_bad_desc);
                progressBar_percent.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                mBtn.setText("Dismiss");
                dialogCancelable(true);
                break;
        }
    }

    /**
     * Repeated values are ignored; for example, calls with 5, 5 and 6 update the bar and label
     * twice. Like setType, this needs the views to exist.
     */
    public void setPercent(int new_percent) {
        if (new_percent != percent) {
            percent = new_percent;
            progressBar.setProgress(percent);
            progressBar_percent.setText(percent + " %");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference to the caller is dropped when the sheet leaves its host.
        mListener = null;
    }
}
