/*
 * Runs a stepwise sensor calibration screen: button taps send commands to the connected BLE
 * device, and the device's replies come back as Event_calibration and Event_ACK messages on
 * EventBus. Those replies move the screen through its steps. Step 1 shows the point view and
 * prepares the start command, each step 2 event plots one reported point in a 3D scene and re-aims
 * the camera, step 3 sends stop and prepares the final command, and step 4 shows the done state.
 * The fields allowCMD, cmd and valid_point carry state between the click handler, the BLE write
 * callback and the event handlers. Events arrive only between onResume and onPause, and the views
 * and hardware interface must be set up in onViewCreated before any of them are used.
 */
package com.britetra.vertex.Fragment.Device;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.britetra.vertex.Activity.DeviceActivity;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.Constant;
import com.britetra.vertex.Utility.HW_interface;
import com.britetra.vertex.Utility.ModelViewerGUI;
import com.britetra.vertex.Utility.eventbus.Event_ACK;
import com.britetra.vertex.Utility.eventbus.Event_calibration;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.net.URI;
import java.util.EventObject;

import org.andresoviedo.android_3d_model_engine.camera.CameraController;
import org.andresoviedo.android_3d_model_engine.collision.CollisionController;
import org.andresoviedo.android_3d_model_engine.controller.TouchController;
import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.SceneLoader;
import org.andresoviedo.android_3d_model_engine.view.ModelRenderer;
import org.andresoviedo.android_3d_model_engine.view.ModelSurfaceView;
import org.andresoviedo.util.event.EventListener;
import org.andresoviedo.util.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class calibration_fragment extends Fragment implements EventListener {

    public String TAG = calibration_fragment.class.getSimpleName();

    /**
     * Static, so one value is shared by every instance of this fragment; steps 3 and 4 set it to
     * true.
     */
    public static boolean allowClose = true;

    private HW_interface mHW_interface;

    private LinearLayout mBtn_calibration;

    private TextView mCalibration, mNodes, mCalibration_title, mCalibration_desc;
    private ContentLoadingProgressBar mLoading;

    private FrameLayout frame_3d, frame_body;

    private final Handler mHandler = new Handler();

    private BleDevice bleConnected;
    /**
     * The command the button sends next: null until the first click builds Calibration(1), then
     * replaced by Start(true) at step 1 and Calibration(3) at step 3.
     */
    private byte[] cmd;
    private boolean allowCMD = true, calibration_step3 = false;

    private ModelSurfaceView gLView;
    private final float[] backgroundColor = new float[]{255f, 1f, 1f, 1f};
    private SceneLoader scene;

    /**
     * Never assigned in this class, so SceneLoader always receives 0.
     */
    private int paramType;
    private URI paramUri;

    private CollisionController collisionController;
    private TouchController touchController;
    private CameraController cameraController;

    private Object3DData imuObj;

    private ModelViewerGUI gui;

    View view;

    private Activity mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity, otherwise this cast throws ClassCastException.
        mContext = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mHW_interface is assigned only in onViewCreated, so this call relies on the view having
        // been created first.
        mHW_interface.Clear_all_var();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A previously inflated view may still be attached to an old parent; detaching it keeps
        // the stale view out of the old container. If inflation then fails, the old view (or null)
        // is returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.fragment_imu_calibration, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "onCreateView: " + e.getMessage());
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Keeps the display on during calibration; onPause clears the flag.
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bleConnected = DeviceActivity.bleConnected;
        mHW_interface = BSN_Service.getHW_interface();

        // The stored calibration type is an index into Constant.Calibration_Nodes, which gives the
        // target node count, so it must lie within that array's bounds.
        int calibration_type = DeviceActivity.getDb().sysDao().getCalibration();
        mHW_interface.setCalibration_nodes(Constant.Calibration_Nodes[calibration_type]);
        mHW_interface.MagList_clear();
        // initView must run first because init3DView adds the surface view into frame_3d, which
        // initView looks up.
        initView();
        init3DView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with the register call in onResume, so calibration and ACK events are handled
        // only while the fragment is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        frame_3d = view.findViewById(R.id.frame_3d);
        frame_body = view.findViewById(R.id.frame_body);
        mBtn_calibration = view.findViewById(R.id.btn_calibration);
        mCalibration = view.findViewById(R.id.btn_calibration_tv);
        mCalibration_title = view.findViewById(R.id.calibration_title);
        mCalibration_desc = view.findViewById(R.id.calibration_desc);
        mNodes = view.findViewById(R.id.nodes);
        mLoading = view.findViewById(R.id.loading);

        // allowCMD lets only one command be in flight. A calibration event or a failed BLE write
        // sets it back to true.
        mBtn_calibration.setOnClickListener(view -> {
            if (allowCMD) {
                mCalibration.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                // Built only on the first tap; later steps overwrite cmd so the same button sends
                // whichever command the current step needs.
                if (cmd == null) {
                    cmd = mHW_interface.Calibration(1);
                }
                allowCMD = false;
                bleWrite_CMD(bleConnected, cmd);
            } else {
                Log.e(TAG, "btn => !Allow");
            }
        });
    }

    private void init3DView() {
        // gLView is still null at this point; scene.setView below links the surface once it
        // exists.
        scene = new SceneLoader(mContext, null, paramType, true, gLView);

        // Each wiring block has its own try, so a failure is logged and later blocks still run. A
        // block that uses a controller left null by an earlier failure throws, and that exception
        // is caught and logged too.
        try {
            gLView = new ModelSurfaceView(mContext, backgroundColor, scene);
            gLView.addListener(this);

            frame_3d.addView(gLView);
            scene.setView(gLView);

        } catch (Exception ex) {
            Log.e("3D part", ex.getMessage(), ex);
        }

        try {
            touchController = new TouchController(mContext);
            touchController.addListener(this);
        } catch (Exception ex) {
            Log.e("3D part", ex.getMessage(), ex);
        }

        try {
            // Touch input fans out to the collision controller, the scene, the camera controller
            // and the GUI, and collision results are passed on to the scene.
            collisionController = new CollisionController(gLView, scene);
            collisionController.addListener(scene);
            touchController.addListener(collisionController);
            touchController.addListener(scene);
        } catch (Exception ex) {
            Log.e("3D part", ex.getMessage(), ex);
        }

        try {
            cameraController = new CameraController(scene.getCamera());
            gLView.getModelRenderer().addListener(cameraController);
            touchController.addListener(cameraController);
        } catch (Exception ex) {
            Log.e("3D part", ex.getMessage(), ex);
        }

        try {
            Log.i("3D part", "Loading GUI...");
            gui = new ModelViewerGUI(gLView, scene);
            touchController.addListener(gui);
            gLView.addListener(gui);
            scene.addGUIObject(gui);
        } catch (Exception ex) {
            Log.e("3D part", ex.getMessage(), ex);
        }

        // Runs after every listener is attached, so the scene starts with its camera, collision
        // and GUI hooks in place.
        scene.init();
    }

    private void bleWrite_CMD(BleDevice bleDevice, byte[] data) {
        // Commands always go to this fixed service and characteristic. A failed write frees the
        // button so the command can be sent again.
        BleManager.getInstance().write(
                bleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                data,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e(TAG, "Write CMD Success " + (new String(justWrite)));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e("Write CMD Failure", exception.getDescription());
                        allowCMD = true;
                        mLoading.setVisibility(View.GONE);
                        mCalibration.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Number of magnetic-list points already drawn; addObject_scene draws only when the list has
     * grown past it.
     */
    private int valid_point = 0;

    private void addObject_scene(float[] loc) {

        // Example: if valid_point is 5 and the list now holds 6 entries, a point is drawn and
        // valid_point becomes 6; if it still holds 5, only "point: invalid" is logged.
        int valid = mHW_interface.get_MagList_size();

        if (valid > valid_point) {
            // Bounds start at the opposite extremes so the first sample replaces them. Example:
            // samples (10,-4,3) and (2,6,-1) give min (2,-4,-1) and max (10,6,3).
            double[] loc_max = new double[]{-32752, -32752, -32752};
            double[] loc_min = new double[]{32752, 32752, 32752};
            for (double[] point : mHW_interface.get_MagList()) {
                for (int i = 0; i < 3; i++) {
                    if (point[i] > loc_max[i])
                        loc_max[i] = point[i];
                    if (point[i] < loc_min[i])
                        loc_min[i] = point[i];
                }
            }

            // A single-vertex object drawn as GL_POINTS at the event's location; each accepted
            // event adds one such object to the scene.
            Object3DData obj = new Object3DData(IOUtils.createFloatBuffer(3))
                    .setDrawMode(GLES20.GL_POINTS).setColor(new float[]{5f, 0, 0, 0.5f}).setLocation(loc)
                    .setScale(1, 1, 1).setId("Point");

            scene.addObject(obj);
            // Shows target/collected, for example "30/6".
            mNodes.setText(mHW_interface.getCalibration_nodes() + "/" + valid);
            valid_point = valid;

            mHW_interface.getCameraPoints();
            Log.e("add=> X", " min: " + loc_min[0] + " max=" + loc_max[0] + " ave=" + (loc_max[0] + loc_min[0]) / 2 + " dif=" + (loc_max[0] - loc_min[0]));
            Log.d("add=> Y", " min: " + loc_min[1] + " max=" + loc_max[1] + " ave=" + (loc_max[1] + loc_min[1]) / 2 + " dif=" + (loc_max[1] - loc_min[1]));
            Log.d("add=> Z", " min: " + loc_min[2] + " max=" + loc_max[2] + " ave=" + (loc_max[2] + loc_min[2]) / 2 + " dif=" + (loc_max[2] - loc_min[2]));

            // Aim the camera at the centre of the collected points
            scene.getCamera().xView = (float) (loc_min[0] + loc_max[0]) / 2;
            scene.getCamera().yView = (float) (loc_min[1] + loc_max[1]) / 2;
            scene.getCamera().zView = (float) (loc_min[2] + loc_max[2]) / 2;
            // The camera looks at the centre of the box and sits 100 units past its highest z.
            // With z between -1 and 3, zView is 1 and zPos is 103.
            scene.getCamera().zPos = (float) loc_max[2] + 100;
            // Marks the camera as changed so the new view values are applied.
            scene.getCamera().setChanged(true);
            Log.d(TAG, "point: valid");
        } else {
            Log.e(TAG, "point: invalid");
        }
    }

    @Override
    public boolean onEvent(EventObject event) {

        // Only SURFACE_CHANGED is handled: the touch controller and GUI take the new surface size,
        // and touch input is attached to the view only at that point. Every event returns true.
        if (event instanceof ModelRenderer.ViewEvent) {

            ModelRenderer.ViewEvent viewEvent = (ModelRenderer.ViewEvent) event;

            if (viewEvent.getCode() == ModelRenderer.ViewEvent.Code.SURFACE_CHANGED) {
                touchController.setSize(viewEvent.getWidth(), viewEvent.getHeight());
                gLView.setTouchController(touchController);
                if (gui != null) {
                    gui.setSize(viewEvent.getWidth(), viewEvent.getHeight());
                    gui.setVisible(true);
                }
            }
        }

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyCalibration(Event_calibration intentServiceResult) {
        // Step codes 1 to 4 come from the device; any other value is ignored.
        switch (intentServiceResult.getResult_step()) {
            case 1:
                // Turns off activity paging during calibration; nothing in this class turns it
                // back on.
                DeviceActivity.setPagingEnabled(false);
                Log.e(TAG, "calibration callback: onStep1");
                allowCMD = true;
                mLoading.setVisibility(View.GONE);
                mCalibration.setVisibility(View.VISIBLE);
                mCalibration_title.setText(getString(R.string.vertex_calibration_title_step2));
                mCalibration_desc.setText(getString(R.string.vertex_calibration_desc_step2));
                TextView step2 = view.findViewById(R.id.step2);
                step2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_circle_step));
                step2.setTextColor(mContext.getColor(R.color.white));
                view.findViewById(R.id.step2_ll).setBackgroundColor(mContext.getColor(R.color.teal500));
                frame_body.setVisibility(View.GONE);
                mNodes.setText(String.valueOf(mHW_interface.getCalibration_nodes()));

                frame_3d.setVisibility(View.VISIBLE);
                // Only the first sensor flag is enabled, and the start command built next waits in
                // cmd until the user taps the button.
                mHW_interface.set_active_sensor(true, false, false, false, false);
                cmd = mHW_interface.Start(true);
                break;
            case 2:
                // The reported point must carry at least three values (x, y, z), otherwise
                // indexing throws.
                double[] d_loc = intentServiceResult.getResult_doubles();
                Log.e(TAG, "calibration callback: onStep2");
                addObject_scene(new float[]{(float) d_loc[0], (float) d_loc[1], (float) d_loc[2]});
                break;
            case 3:
                Log.e(TAG, "onStep3");
                allowClose = true;
                // Stop is written at once without using allowCMD. The button is then relabelled
                // "Send" to deliver the Calibration(3) command built below.
                bleWrite_CMD(bleConnected, mHW_interface.Stop());
                mCalibration_title.setText(getString(R.string.vertex_calibration_title_step3));
                mCalibration_desc.setText(getString(R.string.vertex_calibration_desc_step3));
                TextView step3 = view.findViewById(R.id.step3);
                step3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_circle_step));
                step3.setTextColor(mContext.getColor(R.color.white));
                view.findViewById(R.id.step3_ll).setBackgroundColor(mContext.getColor(R.color.teal500));
                frame_body.setVisibility(View.GONE);
                frame_3d.setVisibility(View.GONE);

                cmd = mHW_interface.Calibration(3);
                allowCMD = true;
                mLoading.setVisibility(View.GONE);
                mCalibration.setVisibility(View.VISIBLE);
                mBtn_calibration.setVisibility(View.VISIBLE);
                mCalibration.setText("Send");
                // Clears both step flags on the shared interface; an ACK with code 73 sets
                // step3_calibration again.
                mHW_interface.step2_calibration = false;
                mHW_interface.step3_calibration = false;
                break;
            case 4:
                Log.d(TAG, "onStep4");
                allowClose = true;

                mBtn_calibration.setVisibility(View.GONE);
                frame_3d.setVisibility(View.GONE);

                mCalibration_title.setText(getString(R.string.vertex_calibration_title_done));
                mCalibration_desc.setText(getString(R.string.vertex_calibration_desc_done));

                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyACK(Event_ACK intentServiceResult) {
        int code = intentServiceResult.getCode();

        // onSuccess decides which code table applies: 70 and 73 are success codes, while 13 and
        // BAD_COMMUNICATION are handled only as failures.
        if (intentServiceResult.onSuccess()) {
            Log.d(TAG, "notifyACK_onSuccess code => " + code);
            switch (code) {
                case 70: // ACK_Start_Live
                    Log.d(TAG, "ACK_Start_Live => Calibration start");
                    DeviceActivity.getPref().dialogLoading(0, null);
                    break;
                case 73: // ACK_Stop_Live
                    Log.d(TAG, "ACK_Stop_Live => Calibration stop");
                    // Records that the device acknowledged stop, which clears the way for step 3
                    // to proceed on the interface side.
                    mHW_interface.step3_calibration = true;
                    break;
                default:
                    break;
            }
        } else {
            switch (code) {
                case 13: // ACK_Error_LowPower
                    Log.d("Stop", "ACK_Error_LowPower");
                    // The dialog is first called with 0 and false, then opened for code 13.
                    DeviceActivity.getPref().dialogVertAlarm(0, false, null);
                    DeviceActivity.getPref().dialogVertAlarm(13, true, null);
                    break;
                case HW_interface.BAD_COMMUNICATION:
                    Log.d(TAG, "onFailed Bad Communication");
                    DeviceActivity.getPref().dialogLoading(0, null);
                    // The dialog's callback sends Stop through BSN_Service rather than this
                    // fragment's own write helper, so it does not touch allowCMD or the button
                    // state.
                    DeviceActivity.getPref().dialogVertAlarm(14, true, () -> {
                        BSN_Service.bleWrite_CMD2(mHW_interface.Stop());
                    });
                    break;
            }
        }
    }
}
