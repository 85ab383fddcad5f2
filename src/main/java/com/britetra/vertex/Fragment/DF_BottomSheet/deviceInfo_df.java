/*
 * Asks a connected BLE device for its details and shows them in a bottom sheet. onViewCreated
 * shows a loading frame and writes the info command to the device. The answer is not read here; it
 * arrives as an Event_deviceInfo on the EventBus, and doThis fills five text fields from it and
 * hides the loading frame. The sheet is subscribed only between onResume and onPause, so an event
 * posted while it is paused does not reach it.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.eventbus.Event_deviceInfo;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class deviceInfo_df extends BottomSheetDialogFragment {
    public static final String TAG = "deviceInfo_dialogFragment";
    private Context mContext;
    private BleDevice mBleDevice;
    private View view;

    private LinearLayout frame_loading;
    private TextView imu_model;
    private TextView imu_date;
    private TextView imu_firmware;
    private TextView imu_serial;
    private TextView imu_acc_range;

    @Override
    public void onPause() {
        super.onPause();
        // This must pair with the register in onResume, because EventBus refuses a second
        // registration of the same subscriber.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here, after onViewCreated, means the text fields that doThis writes have
        // already been found.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doThis(Event_deviceInfo intentServiceResult) {

        // Positions in the list are fixed: 4 model, 5 firmware, 6 date, 7 serial and 14 the
        // acceleration range index, so the list needs at least 15 entries.
        List<String> info = intentServiceResult.getDevice_info();

        imu_model.setText(info.get(4));
        imu_date.setText(info.get(6));
        imu_firmware.setText(info.get(5));
        imu_serial.setText(info.get(7));

        String[] arr = getResources().getStringArray(R.array.acc_range);
        // Entry 14 is a number used as an index into acc_range; for example, "2" shows the third
        // label.
        imu_acc_range.setText(arr[Integer.parseInt(info.get(14))]);

        frame_loading.setVisibility(View.GONE);
    }

    public deviceInfo_df(Context context, BleDevice bleDevice) {
        mBleDevice = bleDevice;
        mContext = context;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public deviceInfo_df() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_device_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        frame_loading = view.findViewById(R.id.ll_loading);
        // The frame stays visible until an info event arrives. A failed write only logs, so in
        // that case the loading frame stays up.
        frame_loading.setVisibility(View.VISIBLE);

        imu_model = view.findViewById(R.id.imu_model);
        imu_date = view.findViewById(R.id.imu_date);
        imu_firmware = view.findViewById(R.id.imu_firmware);
        imu_serial = view.findViewById(R.id.imu_serial);
        imu_acc_range = view.findViewById(R.id.imu_acc_range);


        // Sends the info command to mBleDevice on the given service and characteristic; neither
        // write callback does more than log.
        BleManager.getInstance().write(
                mBleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                BSN_Service.getHW_interface().GET_info_cmd(),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // The written bytes are logged as text in the platform's default charset.
                        Log.e(TAG, "Write CMD Success " + new String(justWrite));

                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        Log.e(TAG, "Write CMD Failure");
                    }
                });
    }
}
