/*
 * Shows the stored app settings for editing and writes them back only when Save is pressed.
 * onViewCreated reads one sysEntity, copies its flags into switches and checkboxes and its numbers
 * into three seek bars. Seek bar moves go into one-element arrays, while switches and checkboxes
 * are read at save time. Save passes everything to setConfig in one call and closes; Close
 * discards the changes. The accelerometer range is shown as a seek bar index and turned back into
 * a range value on save.
 */
package com.britetra.vertex.Fragment.DF;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.sysEntity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class preference_df extends DialogFragment {

    public static final String TAG = "preference_dialogFragment";
    private AppDatabase db;
    /**
     * Used only by the null check in onCreate, which closes a dialog re-created by the system.
     */
    private Context mContext;

    public preference_df(Context context) {
        this.mContext = context;
    }

    /** The system re-creates a shown dialog with this, without the caller's values: onCreate then closes it. */
    public preference_df() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.df_preference, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = BSN_Application.getDB();
        // Every control starts from this one stored preference row.
        sysEntity e = db.sysDao().getPreference();

        SwitchCompat switch_calendar = view.findViewById(R.id.switch_jalali);
        SwitchCompat switch_display = view.findViewById(R.id.switch_light);
        SwitchCompat switch_graph3d = view.findViewById(R.id.switch_3D);
        AppCompatCheckBox show_acc = view.findViewById(R.id.show_acc);
        AppCompatCheckBox show_gr = view.findViewById(R.id.show_gr);
        AppCompatCheckBox show_mg = view.findViewById(R.id.show_mg);
        AppCompatCheckBox show_hr = view.findViewById(R.id.show_hr);
        AppCompatCheckBox show_gps = view.findViewById(R.id.show_gps);
        AppCompatCheckBox show_br = view.findViewById(R.id.show_br);

        AppCompatCheckBox check_imu = view.findViewById(R.id.check_imu);
        AppCompatCheckBox check_gps = view.findViewById(R.id.check_gps);
        AppCompatCheckBox check_ecg = view.findViewById(R.id.check_ecg);
        AppCompatCheckBox check_hr = view.findViewById(R.id.check_hr);
        AppCompatCheckBox check_barometer = view.findViewById(R.id.check_barometer);

        switch_calendar.setChecked(e.isJalali_calendar());
        switch_display.setChecked(e.isDisplay_alwaysOn());
        switch_graph3d.setChecked(e.isShow_3d());

        show_acc.setChecked(e.isShow_acc());
        show_gr.setChecked(e.isShow_gr());
        show_mg.setChecked(e.isShow_mg());
        show_hr.setChecked(e.isShow_hr());
        show_gps.setChecked(e.isShow_gps());
        show_br.setChecked(e.isShow_br());

        check_imu.setChecked(e.isSensor_imu());
        check_gps.setChecked(e.isSensor_gps());
        check_ecg.setChecked(e.isSensor_ecg());
        check_hr.setChecked(e.isSensor_heart_rate());
        check_barometer.setChecked(e.isSensor_barometer());

        IndicatorSeekBar seekbar_calibration_nodes = view.findViewById(R.id.seekBar_calibration_nodes);
        IndicatorSeekBar seekbar_sample_rate = view.findViewById(R.id.seekBar_sample_rate);
        IndicatorSeekBar seekbar_acc = view.findViewById(R.id.seekBar_acc);

        // Progress starts at the stored values; the acceleration bar is set to the index
        // acc_valueTo_i gives for the stored range, not to the range itself.
        seekbar_calibration_nodes.setProgress(e.getCalibration_nodes());
        seekbar_sample_rate.setProgress(e.getTracker_sample_rate());
        seekbar_acc.setProgress(PreferenceTools.acc_valueTo_i(e.getAcc_range()));

        // One-element arrays let the listeners below change values held in this method, since
        // anonymous classes can only capture effectively final locals; they start at the stored
        // values, so an untouched bar saves what was stored.
        final int[] temp_calibration_nodes = {e.getCalibration_nodes()};
        final int[] temp_sample_rate = {e.getTracker_sample_rate()};
        // Holds the seek bar index, converted back to a range value on save
        final int[] temp_acc_range = {PreferenceTools.acc_valueTo_i(e.getAcc_range())};

        seekbar_calibration_nodes.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Each move overwrites the pending count; nothing is written until Save.
                temp_calibration_nodes[0] = seekParams.progress;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekbar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekbar) {

            }
        });

        seekbar_acc.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only the latest index is kept.
                temp_acc_range[0] = seekParams.progress;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekbar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekbar) {

            }
        });

        seekbar_sample_rate.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The sample rate is kept as the raw bar progress, with no conversion on save.
                temp_sample_rate[0] = seekParams.progress;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekbar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekbar) {
            }
        });

        // Closing writes nothing, so changes to switches, checkboxes and bars are lost.
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_save).setOnClickListener(v -> {
            // The argument order must match setConfig: calendar, display, calibration nodes, 3D,
            // sample rate, acc range, then six display checkboxes and five sensor checkboxes;
            // swapping two booleans would still compile but store them under the wrong setting.
            db.sysDao().setConfig(switch_calendar.isChecked(), switch_display.isChecked(), temp_calibration_nodes[0],
                    switch_graph3d.isChecked(), temp_sample_rate[0], PreferenceTools.acc_iTo_value(temp_acc_range[0]),
                    show_acc.isChecked(), show_gr.isChecked(), show_mg.isChecked(), show_hr.isChecked(), show_gps.isChecked(), show_br.isChecked(),
                    check_imu.isChecked(), check_gps.isChecked(), check_ecg.isChecked(), check_hr.isChecked(), check_barometer.isChecked());
            // The dialog closes only after setConfig returns.
            dismiss();
        });
    }
}
