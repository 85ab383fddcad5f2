/*
 * Browses a tracker's storage over BLE and imports its recordings: it shows the storage type and
 * usage, lists one folder per user and the data files in it, removes files or folders, formats the
 * storage, and downloads a file block by block. Each action sends a command through bleWrite_CMD,
 * and the reply comes back as an EventBus event that notifyStatus, notifyACK or notifySD handle on
 * the main thread. The raw_* fields and remove_position carry the context of the latest request to
 * its reply, so each reply is read against whatever request was sent last. A download appends
 * blocks to Temp/temp_imported until DOWNLOAD_COMPLETED. importData then copies the temp file into
 * Imported and saves a record row, all gated by allowProcessing.
 */
package com.britetra.vertex.Fragment.Device;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Activity.DeviceActivity;
import com.britetra.vertex.Fragment.DF_BottomSheet.addUser_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.importFile_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.remove_df;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.filemanager_usersAdapter;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.Constant;
import com.britetra.vertex.Utility.HW_interface;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.importEntity;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.britetra.vertex.Utility.eventbus.Event_ACK;
import com.britetra.vertex.Utility.eventbus.Event_captureStatus;
import com.britetra.vertex.Utility.eventbus.Event_sd;
import com.britetra.vertex.Utility.progressbar.CircleProgress;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class data_fragment extends Fragment {

    public String TAG = "data_fragment";
    View view;
    private Activity mContext;
    private BleDevice bleConnected;
    private PreferenceTools mPref;
    private AppDatabase db;
    private CircleProgress mSd;
    private HW_interface mHW_interface;
    private final Handler mHandler = new Handler();
    private ImageView mBtn_data, mStorage_img;
    private LinearLayout mBtn_storeType;
    private TextView mStore_type, mSd_free, mSd_total;

    private filemanager_usersAdapter mAdapter;
    private RecyclerView rv;
    /**
     * Both lists are handed to the adapter in onViewCreated and afterwards are only cleared and
     * refilled in place here, never replaced by new lists.
     */
    private List<importEntity> rowList_users = new ArrayList<>(), rowList_files = new ArrayList<>();
    private importFile_df fm;

    /**
     * viaBle_size is the byte size the file listing reported for the file being downloaded, and
     * viaBle_percent is the download progress derived from it.
     */
    private int viaBle_size = 0, viaBle_percent = 0;

    private UsbSerialPort usbSerialPort;
    private SerialInputOutputManager usbIOManager;
    private final byte[] startCheck = new byte[5];
    private final byte[] endCheck = new byte[3];
    private Constant.UsbPermission usbPermission = Constant.UsbPermission.Unknown;


    private int store_type;
    /**
     * statusDetect becomes true once a status reply shows SD or USB selected; the format and list
     * buttons refuse to act until then.
     */
    private boolean isSD_available = false, isSD_selected = false, isUSB_available = false, isUSB_selected = false,
            statusDetect = false;
    private double SD_size = 0.0;
    /**
     * allowProcessing is set in import_ble and cleared by the import dialog's cancel; block
     * handling, the copy loop and record saving all check it.
     */
    private boolean allowImporting = true, isImporting = false, allowProcessing = false;

    /**
     * The raw_* values describe the file or folder of the pending request; import_ble and the
     * folder handlers set them, and the matching reply in notifySD reads them.
     */
    private String raw_name = "temp_import.mContext.getColor";
    private int raw_user_id = 2, raw_bodyLocation = 2;
    private long raw_date = 2;
    /**
     * Adapter position of the file whose removal was last requested, used when the REMOVE_FILE
     * reply arrives.
     */
    private int remove_position = 0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity, because the cast throws otherwise; it serves as the
        // context for files, dialogs and the adapter.
        mContext = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (usbIOManager != null) {
                usbIOManager.stop();
            }
            if (usbSerialPort != null) {
                usbSerialPort.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceActivity.getPref().clearCache(4);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // When a view from an earlier pass exists, it is detached from its old parent before a new
        // one is inflated in its place.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_imu_data, container, false);
        } catch (InflateException e) {
            // On an inflate failure only a log is written, and the previous view, or null, is
            // returned.
            Log.e(TAG, "onCreateView: " + e.getMessage());
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // These are copied once from static holders; if DeviceActivity.bleConnected is later
        // reassigned, this fragment keeps writing to the device it read here.
        db = DeviceActivity.getDb();
        mPref = DeviceActivity.getPref();
        bleConnected = DeviceActivity.bleConnected;
        mHW_interface = BSN_Service.getHW_interface();

        mStore_type = view.findViewById(R.id.store_type);
        mStorage_img = view.findViewById(R.id.storage_img);
        mBtn_storeType = view.findViewById(R.id.frame_store_type);
        mSd_free = view.findViewById(R.id.sd_free);
        mSd_total = view.findViewById(R.id.sd_total);
        mSd = view.findViewById(R.id.sd_progress);
        // The usage ring stays at 0 until a status reply with a non-zero size arrives.
        mSd.setValue(0f);

        mAdapter = new filemanager_usersAdapter(mContext, rowList_users, rowList_files, db.sysDao().isJalali(), manageSD);
        rv = view.findViewById(R.id.rv_import);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);

        view.findViewById(R.id.btn_format).setOnClickListener(v -> {
            if (statusDetect) {

                // The dialog variant depends on the selected storage. On confirm, the loading
                // dialog opens and Clear_SD is sent, and the CLEAR_SD reply empties both lists and
                // asks for the status again.
                remove_df dialog = new remove_df(getContext(), (isSD_selected) ? 4 : 5, 0, () -> {
                    mPref.dialogLoading(5, null);
                    bleWrite_CMD(bleConnected, mHW_interface.Clear_SD(), 11);
                });
                dialog.show(getFragmentManager(), "remove_dialogFragment");

            } else
                mPref.SnackMSG("Please Select Storage type", 1);
        });

        mBtn_data = view.findViewById(R.id.btn_data);
        // Clearing both lists first keeps repeated presses from showing duplicate folders. This
        // click is also triggered by onAddUser to list the folders again after a user is added.
        mBtn_data.setOnClickListener(v -> {
            if (statusDetect) {
                rowList_users.clear();
                rowList_files.clear();
                mPref.dialogLoading(1, null);
                bleWrite_CMD(bleConnected, mHW_interface.get_all_dir_name_cmd(), 12);
            } else
                mPref.SnackMSG("Please Select Storage type", 1);

        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Subscription lives only between onResume and onPause, so a reply that arrives while the
        // fragment is paused is not delivered to this non-sticky subscriber.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * The status reply tells which storage the tracker uses and its size and free space.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyStatus(Event_captureStatus event) {
        // Values are read from the shared HW_interface rather than from the event, which only
        // signals that a status reply was parsed.
        isSD_available = mHW_interface.SD_isAvailable();
        isSD_selected = mHW_interface.SD_isSelected();
        isUSB_selected = mHW_interface.USB_isSelected();
        statusDetect = isSD_selected || isUSB_selected;
        SD_size = mHW_interface.getSD_size();
        // The label shows "USB" whenever SD is not selected, including before either storage is
        // selected.
        mStore_type.setText(isSD_selected ? (isSD_available ? "SD card" : "No SD card") : "USB");
        mSd_total.setText(String.format(getString(R.string.sd_size_total), SD_size));
        mSd_free.setText(String.format(getString(R.string.sd_size_free), mHW_interface.getSD_freeSize()));
        // Used space as a percentage, for example a size of 8.0 with 2.0 free gives 100 * 6 / 8 =
        // 75. The guard avoids dividing by zero and leaves the last value when the size is 0.
        if (SD_size > 0)
            mSd.setValue((float) (100 * (SD_size - mHW_interface.getSD_freeSize()) / SD_size));
    }

    /**
     * A refused SD command shows the tracker's alarm for its code (10 memory, 11 folder, 12 file).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyACK(Event_ACK event) {
        if (!event.onSuccess())
            mPref.dialogVertAlarm(event.getCode(), false, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifySD(Event_sd event) {
        // Every reply but a file block ends the loading dialog of its request.
        if (event.getCode() != HW_interface.GET_FILE_BLOCK)
            mPref.dialogLoading(0, null);
        switch (event.getCode()) {
            case HW_interface.GET_ALL_DIR_NAME:
                // One folder per user id: "5" is user 5, known locally or not.
                for (String dir : event.getFolders_list()) {
                    // Entries rejected by PreferenceTools.validation with mode 4 are skipped; the
                    // rest must parse as an int, or parseInt throws.
                    if (!PreferenceTools.validation(dir, 4))
                        continue;
                    importEntity folder = new importEntity();
                    folder.setUser_id(Integer.parseInt(dir));
                    // When no local user has this id, the folder keeps its user fields unset, and
                    // the adapter receives it the same way.
                    userEntity user = db.userDao().getUser(folder.getUser_id());
                    if (user != null) {
                        folder.setExist(true);
                        folder.setUser_image(user.getImage());
                        folder.setUser_gender(user.getGender());
                        folder.setUser_type(user.getType());
                        folder.setUser_fullname(user.getFirstName() + " " + user.getLastName());
                    }
                    // Folders are appended; the list is emptied by the list button and by
                    // CLEAR_SD.
                    rowList_users.add(folder);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case HW_interface.GET_ALL_FILE_NAME:
                // Entries of the opened folder as "<user>-<date ms>-<body part>.dat&<size>".
                for (String entry : event.getFiles_list()) {
                    if (!PreferenceTools.validation(entry, 8))
                        continue;
                    // For example, "5-1000-3.dat&2048" gives name[0] "5-1000-3.dat", size 2048,
                    // date 1000 and body part 3. The user part of the name is not used;
                    // raw_user_id from the request is used instead.
                    String[] name = entry.split("&");
                    String[] parts = name[0].replace(".dat", "").split("-");
                    importEntity file = new importEntity();
                    file.setUser_id(raw_user_id);
                    file.setFile_name(name[0]);
                    file.setSize(Integer.parseInt(name[1]));
                    file.setDate(Long.parseLong(parts[1]));
                    file.setBody_part(Integer.parseInt(parts[2]));
                    rowList_files.add(file);
                }
                mAdapter.updateFiles(raw_user_id, rowList_files);
                break;
            case HW_interface.GET_FILE_BLOCK:
                // A block of the file being downloaded goes to Temp/temp_imported, then the next
                // block is asked for, until the tracker reports DOWNLOAD_COMPLETED.
                if (!allowProcessing)
                    break;
                // The stream opens in append mode, so blocks build up in order; import_ble deletes
                // the file before asking for the first block.
                File temp = new File(mContext.getExternalFilesDir("Temp"), "temp_imported");
                try (FileOutputStream out = new FileOutputStream(temp, true)) {
                    out.write(event.getFile_buffer());
                } catch (IOException e) {
                    // A failed write switches the dialog to type 4, the value also used when an
                    // import fails, and no further block is requested.
                    fm.setType(4);
                    break;
                }
                // For example, a size of 4096 with 1024 bytes received gives 25. Math.max keeps a
                // size of 0 from dividing by zero, and Math.min caps the result at 100 when more
                // bytes arrive than listed.
                viaBle_percent = (int) Math.min(100, 100L * temp.length() / Math.max(1, viaBle_size));
                fm.setType(1);
                fm.setPercent(viaBle_percent);
                // The true flag asks for the next block, whereas import_ble sends false for the
                // first request.
                bleWrite_CMD(bleConnected, mHW_interface.get_file_cmd(raw_name, true), 16);
                break;
            case HW_interface.DOWNLOAD_COMPLETED:
                // A cancelled download ignores completion, because the cancel callback has already
                // dismissed the dialog.
                if (allowProcessing) {
                    fm.setType(2);
                    importData();
                }
                break;
            case HW_interface.REMOVE_FILE:
                mAdapter.fileRemove(remove_position);
                break;
            case HW_interface.REMOVE_DIR:
                // The loop walks backwards so that removing an entry does not shift the next entry
                // past the index.
                for (int i = rowList_users.size() - 1; i >= 0; i--) {
                    if (rowList_users.get(i).getUser_id() == raw_user_id)
                        rowList_users.remove(i);
                }
                rowList_files.clear();
                mAdapter.notifyDataSetChanged();
                break;
            case HW_interface.CLEAR_SD:
                rowList_users.clear();
                rowList_files.clear();
                mAdapter.notifyDataSetChanged();
                // asks for the status again to show the freed space
                bleWrite_CMD(bleConnected, mHW_interface.getStatus_CMD(), 10);
                break;
        }
    }

    /**
     * Runs on the main thread, since notifySD calls it. It copies the whole temp file into
     * Imported/raw_name in 2048-byte reads, takes the sample period from the first read, and saves
     * a record only if at least one read succeeded without an exception.
     */
    void importData() {
        // The invalid-data count is reset here so that the check after saving reflects only this
        // import.
        mHW_interface.clear_invalidData();
        Log.e(TAG, "importData: " + raw_name);

        File target = new File(mContext.getExternalFilesDir("Imported"), raw_name);
        File temp = new File(mContext.getExternalFilesDir("Temp"), "temp_imported");

        int sample_period;
        boolean flag_write = false, saveRecord = false;
        try {
            InputStream ins = new FileInputStream(temp);
            OutputStream out = new FileOutputStream(target);
            long total = temp.length(), count = 0;
            byte[] data = new byte[2048];
            int len;
            sample_period = 5;
            // Clearing allowProcessing ends the copy early, and the code after the loop then takes
            // the cancelled branch.
            while ((len = ins.read(data)) > 0 && allowProcessing) {
                if (!flag_write) {
                    // the first block carries the sample-rate code at offset 128
                    switch (data[128]) {
                        case 1:
                            sample_period = 100;
                            break;
                        case 2:
                            sample_period = 20;
                            break;
                        case 3:
                            sample_period = 10;
                            break;
                        case 4:
                            sample_period = 5;
                            break;
                        case 5:
                            sample_period = 4;
                            break;
                        default:
                            sample_period = data[128];
                            break;
                    }
                    Log.e(TAG, "sample_period: " + sample_period);

                    flag_write = true;
                    saveRecord = true;
                }

                out.write(data, 0, len);
                count += len;
                Log.e("progress", "%" + (int) (100L * count / total));


            }
            out.close();
            ins.close();
        } catch (Exception e) {
            Log.e("AsyncCopy", e.getMessage());
            sample_period = 5;
            saveRecord = false;
            flag_write = false;
        }

        if (allowProcessing) {

            // Both flags are set together on the first read and cleared together on an exception,
            // so this holds only when data was read and the copy finished.
            if (flag_write && saveRecord) {
                Log.e(TAG, "importData: " + raw_name);
                long tsLong = System.currentTimeMillis();

                recordEntity model = new recordEntity();
                // The record takes its user, body location, file name and date from the raw_*
                // fields that import_ble set for this download.
                model.newRecord_import(raw_user_id, raw_bodyLocation, raw_name, sample_period, raw_date, 0L);
                db.recordDao().add(model);
                Log.e("Data_fragment", "Record Saved :)");

                if (mHW_interface.getInvalidData() > 0)
                    Toast.makeText(mContext, mHW_interface.getInvalidData() + " problem's in processing data", Toast.LENGTH_SHORT).show();

                fm.setType(3);
            } else {
                // When the temp file was empty or the copy failed, any partial target file is
                // deleted.
                if (target.exists())
                    target.delete();
                fm.setType(4);
            }
        } else {
            // fm can be null here only if importData runs before any import_ble call.
            if (fm != null)
                fm.dismiss();
            mPref.SnackMSG("Importing canceled", 1);
        }

    }

    /**
     * Downloads a file of the tracker's SD card block by block (see notifySD, GET_FILE_BLOCK and
     * DOWNLOAD_COMPLETED), then imports it as a record of the folder's user.
     */
    void import_ble(int position, String file_name, String directory, int body_part, int size, long date) {
        raw_name = file_name;
        // The directory must be numeric, or parseInt throws before any state for the download is
        // set.
        raw_user_id = Integer.parseInt(directory);
        raw_bodyLocation = body_part;
        raw_date = date;
        viaBle_size = size;
        // The old temp file is deleted so that the append-mode writes in notifySD start from an
        // empty file.
        new File(mContext.getExternalFilesDir("Temp"), "temp_imported").delete();
        allowProcessing = true;
        // Cancel during the download stops asking for blocks; after the result it only closes.
        fm = new importFile_df(mContext, type -> {
            allowProcessing = false;
            fm.dismiss();
        });
        fm.show(getFragmentManager(), importFile_df.TAG);
        bleWrite_CMD(bleConnected, mHW_interface.get_file_cmd(file_name, false), 16);
    }

    /**
     * Writes a command to the tracker's UART. type only tags the logs: 10 status, 11 format, 12
     * folders, 13 files, 14 folder remove, 15 file remove, 16 file block.
     */
    private void bleWrite_CMD(BleDevice mDevice, byte[] bytes, int type) {
        // The first UUID string names the GATT service and the second names the characteristic
        // written to.
        BleManager.getInstance().write(
                mDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                bytes, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "Write CMD Success -> type: " + type);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e(TAG, "Write CMD Failure -code: " + type + " - " + exception.getDescription());
                        // A failed write closes the loading dialog so the UI does not wait for a
                        // reply that will not come; the import dialog of a block request stays
                        // open.
                        mPref.dialogLoading(0, null);
                    }
                }
        );
    }

    /**
     * Folder and file actions of the SD file manager. There is no USB link, so the import button
     * downloads over BLE as well.
     */
    filemanager_usersAdapter.dataItemHandler manageSD = new filemanager_usersAdapter.dataItemHandler() {
        @Override
        public void onAddUser(int user_id) {
            // The new user takes the folder's id; the folders are then listed again.
            new addUser_df(mContext, db.sysDao().isJalali(), user_id, () -> mBtn_data.performClick())
                    .show(getFragmentManager(), addUser_df.TAG);
        }

        @Override
        public void onRemoveDir(int user_id) {
            // raw_user_id is stored so the REMOVE_DIR reply knows which folder rows to drop.
            raw_user_id = user_id;
            mPref.dialogLoading(4, null);
            bleWrite_CMD(bleConnected, mHW_interface.remove_dir_cmd(String.valueOf(user_id)), 14);
        }

        @Override
        public void onGet_dirFiles(int user_id) {
            // The previous folder's files are cleared so that the GET_ALL_FILE_NAME reply fills
            // the list for this folder only.
            raw_user_id = user_id;
            rowList_files.clear();
            mPref.dialogLoading(2, null);
            bleWrite_CMD(bleConnected, mHW_interface.get_all_file_name_cmd(String.valueOf(user_id)), 13);
        }

        @Override
        public void onRemoveRecord(int pos, String file_name, String dir_name) {
            // Only the position is kept for the reply; dir_name is not sent with the remove
            // command.
            remove_position = pos;
            mPref.dialogLoading(4, null);
            bleWrite_CMD(bleConnected, mHW_interface.remove_file_cmd(file_name), 15);
        }

        @Override
        public void onImportItem(int pos, String file_name, String dir_name, int size, int body_part, long date) {
            // The adapter passes size before body_part, while import_ble takes body_part first, so
            // the arguments are reordered here.
            import_ble(pos, file_name, dir_name, body_part, size, date);
        }

        @Override
        public void onBleItem(int pos, String file_name, String dir_name, int size, int body_part, long date) {
            // It is handled the same way as onImportItem, since the import runs over BLE in both
            // cases.
            import_ble(pos, file_name, dir_name, body_part, size, date);
        }

        @Override
        public void onUnknown_user() {
            // Raised by the adapter for a folder with no local user; nothing is sent to the
            // tracker.
            mPref.SnackMSG("Please Select/Add user", 1);
        }
    };
}
