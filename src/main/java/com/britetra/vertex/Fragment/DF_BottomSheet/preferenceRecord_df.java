/*
 * Shows a full-height bottom sheet that loads the recording preferences from the Room database
 * into switches, checkboxes and seek bars. It stores them only after the sensor hardware confirms
 * a new accelerometer range. Save sends the range over BLE through BSN_Service and opens a loading
 * dialog. The reply arrives as an Event_accConfig on the EventBus: the first reply requests the
 * IMU configuration, and the second writes the controls' state to the database, tells the listener
 * and closes the sheet. The autozero button runs a similar round trip for the barometer offset,
 * answered by Event_barometerOffset. Replies are received only between onResume and onPause, so
 * one arriving while the sheet is paused is not handled here.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;

import com.britetra.vertex.Activity.RecordActivity;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.sysEntity;
import com.britetra.vertex.Utility.eventbus.Event_accConfig;
import com.britetra.vertex.Utility.eventbus.Event_barometerOffset;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class preferenceRecord_df extends BottomSheetDialogFragment {

    public static final String TAG = "preference_dialogFragment";

    /**
     * Time of the first loading-dialog callback in the current wait, or 0 when no wait is running.
     * The save and autozero flows share it, so a wait finished by either one resets it for both.
     */
    private long freezeTime = 0L;


    /**
     * Null only when the system re-created the sheet through the no-argument constructor;
     * otherwise used as the context for toasts.
     */
    private final Context mContext;

    private IndicatorSeekBar mChart_rate, mSample_rate, mAcc_range;
    /**
     * Current seek-bar positions, updated while the user drags so the BLE command and the later
     * database write use the latest values. acc_rate is a seek-bar index, not the stored range
     * value.
     */
    private int sample_rate,acc_rate;
    private TextView mAutozero;

    private SwitchCompat mSwitch_3d, mSwitch_light;

    private AppCompatCheckBox mShow_acc, mShow_gr, mShow_mg, mShow_hr, mShow_gps,mShow_br,
            mCheck_ecg, mCheck_hr, mCheck_gps, mCheck_imu, mCheck_barometer;

    /**
     * Told true once the new preferences are stored; cleared in onDetach.
     */
    private ItemClickListener mListener;

    private AppDatabase db;

    public interface ItemClickListener {
        void onItemClick(boolean isChange);
    }

    public preferenceRecord_df(Context context, ItemClickListener listener) {
        mListener = listener;
        mContext = context;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public preferenceRecord_df() {
        this(null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }


    @Override
    public void onStart() {
        // Sets the bottom-sheet frame's layout height to MATCH_PARENT each time the fragment
        // starts, so the sheet is laid out at full height.
        super.onStart();
        final Dialog dialog = getDialog();
        if (null != dialog) {
            final FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            final ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Opens the sheet fully expanded instead of at its peek height.
                BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) dialog)
                        .findViewById(R.id.design_bottom_sheet));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                // keep the sheet expanded when the user tries to drag it
                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        if (newState == BottomSheetBehavior.STATE_DRAGGING)
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
                });
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_preference, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the stored preference row on the calling thread; the widgets below are filled from
        // it, so the sheet opens showing the saved values.
        db = BSN_Application.getDB();
        sysEntity preference = db.sysDao().getPreference();

        mSwitch_3d = view.findViewById(R.id.switch_3D);
        mSwitch_light = view.findViewById(R.id.switch_light);

        mShow_acc = view.findViewById(R.id.show_acc);
        mShow_gr = view.findViewById(R.id.show_gr);
        mShow_mg = view.findViewById(R.id.show_mg);
        mShow_hr = view.findViewById(R.id.show_hr);
        mShow_gps = view.findViewById(R.id.show_gps);
        mShow_br = view.findViewById(R.id.show_br);

        mAutozero = view.findViewById(R.id.btn_autozero);

        mCheck_imu = view.findViewById(R.id.check_imu);
        mCheck_gps = view.findViewById(R.id.check_gps);
        mCheck_ecg = view.findViewById(R.id.check_ecg);
        mCheck_hr = view.findViewById(R.id.check_hr);
        mCheck_barometer = view.findViewById(R.id.check_barometer);

        mSwitch_3d.setChecked(preference.isShow_3d());
        mSwitch_light.setChecked(preference.isDisplay_alwaysOn());

        mShow_acc.setChecked(preference.isShow_acc());
        mShow_gr.setChecked(preference.isShow_gr());
        mShow_mg.setChecked(preference.isShow_mg());
        mShow_hr.setChecked(preference.isShow_hr());
        mShow_gps.setChecked(preference.isShow_gps());
        mShow_br.setChecked(preference.isShow_br());

        mCheck_imu.setChecked(preference.isSensor_imu());
        mCheck_gps.setChecked(preference.isSensor_gps());
        mCheck_ecg.setChecked(preference.isSensor_ecg());
        mCheck_hr.setChecked(preference.isSensor_heart_rate());
        mCheck_barometer.setChecked(preference.isSensor_barometer());

        mChart_rate = view.findViewById(R.id.seekBar_update_rate);
        mSample_rate = view.findViewById(R.id.seekBar_sample_rate);
        mAcc_range = view.findViewById(R.id.seekBar_acc);

        sample_rate = preference.getTracker_sample_rate();
        // Converts the stored accelerometer range to a seek-bar index; acc_iTo_value does the
        // reverse when the preferences are written.
        acc_rate = PreferenceTools.acc_valueTo_i(preference.getAcc_range());


        mSample_rate.setProgress(sample_rate);
        mAcc_range.setProgress(acc_rate);


        mAcc_range.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only the last position reached is kept; nothing is sent to the hardware until
                // Save.
                acc_rate = seekParams.progress;
                Log.e(TAG, "onSeeking: " + acc_rate);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });


        mSample_rate.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                sample_rate = seekParams.progress;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });


        // Save stores nothing itself: it opens the loading dialog and sends the accelerometer
        // range, and the database write waits for the Event_accConfig reply.
        view.findViewById(R.id.btn_save).setOnClickListener(v -> {


            RecordActivity.getPref().dialogLoading(17, () -> {
                // Runs when the loading dialog calls back. The first call starts the wait, and a
                // call more than 5000 ms later closes the dialog and resets the wait; e.g. a first
                // call at t sets freezeTime to t, and a call at t + 6000 passes because t + 5000 <
                // t + 6000. Earlier calls only show a toast.
                if (freezeTime == 0)
                    freezeTime = System.currentTimeMillis();

                if (freezeTime + 5000 < System.currentTimeMillis()) {
                    RecordActivity.getPref().dialogLoading(0, null);
                    freezeTime = 0;
                } else
                    Toast.makeText(mContext, "Please wait (" + ((freezeTime + 10000) - System.currentTimeMillis()) / 1000 + " secs) ...", Toast.LENGTH_SHORT).show();
            });

            // Sends the seek-bar index as chosen, built into a command by the hardware interface.
            BSN_Service.bleWrite_CMD2(BSN_Service.getHW_interface().Set_Acc_range(acc_rate));


        });

        mAutozero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                altimeter_offset();
            }
        });

    }

    /**
     * Starts the barometer zeroing round trip: the same loading-dialog wait as Save, then a BLE
     * offset command whose outcome comes back as Event_barometerOffset.
     */
    private void altimeter_offset() {

        RecordActivity.getPref().dialogLoading(16, () -> {
            if (freezeTime == 0)
                freezeTime = System.currentTimeMillis();

            if (freezeTime + 5000 < System.currentTimeMillis()) {
                RecordActivity.getPref().dialogLoading(0, null);
                freezeTime = 0;
            } else
                Toast.makeText(mContext, "Please wait (" + ((freezeTime + 10000) - System.currentTimeMillis()) / 1000 + " secs) ...", Toast.LENGTH_SHORT).show();
        });

        BSN_Service.bleWrite_CMD2(BSN_Service.getHW_interface().barometer_offset_cmd());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for the hardware replies only while resumed; onPause unregisters, so register
        // and unregister calls stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes any loading dialog still open and drops the listener, so no callback reaches the
        // caller after detach. A sheet re-created by the system (no mContext) opened none.
        if (mContext != null) RecordActivity.getPref().dialogLoading(0, null);
        mListener = null;
    }

    /**
     * Handles the barometer offset reply on the main thread, where the toast and dialog calls must
     * run; both outcomes close the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doThis(Event_barometerOffset intentServiceResult) {
        if (intentServiceResult.isSuccess()) {
            Log.e(TAG, "notifyBarometer_offset_onSuccess");
            RecordActivity.getPref().dialogLoading(0, null);
            Toast.makeText(mContext, "Configuration set successfully", Toast.LENGTH_SHORT).show();

        } else {
            Log.e(TAG, "notifyBarometer_offset_onFailed");
            RecordActivity.getPref().dialogLoading(0, null);
            Toast.makeText(mContext, "Problem in set zero Altimeter", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doThis(Event_accConfig intentServiceResult) {
        // Result 1 means the range was set, so the IMU configuration is requested next; its reply
        // comes back here as result 2. Any other value is handled as a failure.
        if (intentServiceResult.result()==1) {
            Log.e(TAG, "notifyAcc_config => " + "Config_acc_set");
            BSN_Service.bleWrite_CMD2(BSN_Service.getHW_interface().get_IMU_config_cmd());
        }else if(intentServiceResult.result()==2){
            // Reads the controls when the reply arrives, so changes made while waiting are saved
            // too; the accelerometer range is converted back from the seek-bar index before it is
            // stored.
            db.sysDao().setLivePreference(mSwitch_3d.isChecked(), mSwitch_light.isChecked(),
                    sample_rate, PreferenceTools.acc_iTo_value(acc_rate),
                    mShow_acc.isChecked(), mShow_gr.isChecked(), mShow_mg.isChecked(), mShow_hr.isChecked(), mShow_gps.isChecked(),mShow_br.isChecked(),
                    mCheck_imu.isChecked(), mCheck_gps.isChecked(), mCheck_ecg.isChecked(), mCheck_hr.isChecked(),
                    mCheck_barometer.isChecked());
            RecordActivity.getPref().dialogLoading(0, null);
            // The listener is null after onDetach, so it is only told while the sheet is attached.
            if (null != mListener) mListener.onItemClick(true);
            dismiss();
        } else {
            Log.e(TAG, "notifyAcc_config => " + "onFailed");
            RecordActivity.getPref().dialogLoading(0, null);
            Toast.makeText(mContext, "Problem in set Acc", Toast.LENGTH_SHORT).show();
        }
    }
}
