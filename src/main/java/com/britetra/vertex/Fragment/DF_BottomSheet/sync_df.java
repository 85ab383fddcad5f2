/*
 * Fetches IMU records, goniometer records or users from the server and stores each one not already
 * in the local Room database. A request starts as soon as the view is created, chosen by syncType,
 * and the same button repeats it after an error. While a request runs, the sheet cannot be
 * cancelled and shows its progress bar. Any successful HTTP response dismisses the sheet, usually
 * after reporting through SyncListener either the server's message or the counts of added and
 * skipped items. A failed request restores the button and sends an error message, and detaching
 * drops the listener and cancels pending calls.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import com.britetra.vertex.Connection.models.sync.DataModel;
import com.britetra.vertex.Connection.models.sync.DataSynced;
import com.britetra.vertex.Connection.models.sync.GoniometerModel;
import com.britetra.vertex.Connection.models.sync.GoniometerSynced;
import com.britetra.vertex.Connection.models.sync.UserSynced;
import com.britetra.vertex.Connection.models.sync.UsersModel;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class sync_df extends BottomSheetDialogFragment {
    public static final String TAG = "sync_dialogFragment";

    private final Context mContext;
    /**
     * The value 1 selects IMU records and 2 selects goniometer records; any other value, not just
     * 0, runs the user sync.
     */
    private final int syncType;//0-users, 1-imu, 2-goniometer
    /**
     * Local user id: the record syncs use it to look up that user's server id, and it is stored as
     * the owner of each inserted record.
     */
    private final int id;
    private final boolean allowIgnore;
    private SyncListener mListener;
    private AppDatabase db;

    private int page = 0;
    /**
     * The user's server-side id, read from the database on every record request and written into
     * each new record alongside the local id.
     */
    private String sync_userId;

    /**
     * Each request is kept so onDetach can cancel whichever ones were started.
     */
    private Call<UsersModel> mCall_user;
    private Call<DataModel> mCall_data;
    private Call<GoniometerModel> mCall_goniometer;

    private ContentLoadingProgressBar loading;
    private TextView btn;

    public sync_df(Context context, int syncType, int id, boolean allowIgnore, SyncListener mListener) {
        this.mListener = mListener;
        this.mContext = context;
        this.syncType = syncType;
        this.id = id;
        this.allowIgnore = allowIgnore;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public sync_df() {
        this(null, 0, 0, false, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext serves only as the marker of a sheet built by a caller, so a null value
        // identifies a system re-creation.
        if (mContext == null) dismiss();
    }

    public interface SyncListener {
        void onSynced(int synced, int failed);

        void onToastMsg(String msg);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    // Dragging down cannot hide the sheet, so closing it is left to cancel or
                    // dismiss, which dialogCancelable and the callbacks control.
                    BottomSheetBehavior.from(bottomSheet).setHideable(false);
                }
            }
        });
        return bottomSheetDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_sync, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        db = BSN_Application.getDB();

        btn = v.findViewById(R.id.btn);
        loading = v.findViewById(R.id.loading);

        // The request starts at once, and the button then serves only as a retry, since it is
        // hidden while loading and shown again only on failure.
        if (syncType == 1) {
            getData();
            btn.setOnClickListener(p -> getData());
        } else if (syncType == 2) {
            getData_goniometer();
            btn.setOnClickListener(p -> getData_goniometer());
        } else {
            getUsers();
            btn.setOnClickListener(p -> getUsers());
        }
    }

    /**
     * getDialog can be null before the dialog exists, so the call is skipped then; while locked,
     * back presses and outside taps do not close the sheet.
     */
    private void dialogCancelable(boolean status) {
        if (getDialog() != null)
            getDialog().setCancelable(status);
    }

    private void getData() {
        dialogCancelable(false);

        loading.setVisibility(View.VISIBLE);
        btn.setVisibility(View.INVISIBLE);

        Service mService = new Provider().getTService();
        // The server is queried with the user's server id rather than the local id, and the same
        // value is stored on each record created below.
        sync_userId = db.userDao().getUser(id).getSync_userId();
        mCall_data = mService.getData_list(db.sysDao().getToken(), sync_userId, page);
        mCall_data.enqueue(new Callback<DataModel>() {
            @Override
            public void onResponse(@NonNull Call<DataModel> call, @NonNull Response<DataModel> response) {
                // The sheet is unlocked before the body is checked, so both the success and the
                // HTTP-error branches leave it cancelable.
                dialogCancelable(true);
                if (response.isSuccessful()) {
                    DataModel model = response.body();
                    // A non-empty error message takes precedence: a body carrying both a message
                    // and data reports only the message and inserts nothing.
                    if (model != null && !TextUtils.isEmpty(model.getError_msg())) {
                        mListener.onToastMsg(model.getError_msg());
                    } else if (model != null && model.getDataList().size() > 0) {
                        Log.e(TAG, "data: " + model.getDataList().size());
                        boolean duplicate;
                        int synced = 0, failed = 0;
                        for (DataSynced dataSync : model.getDataList()) {
                            // Items are matched by file id, and ones already stored count as
                            // failed; for example, 5 items with 2 already present give onSynced(3,
                            // 2).
                            duplicate = db.recordDao().isRecordExist(dataSync.getFileId());
                            if (!duplicate) {
                                recordEntity record = new recordEntity();
                                record.newRecord_syncIMU(id, sync_userId, dataSync.getFileId(), dataSync.getBodyLocation(), "", dataSync.getSampleRate(), dataSync.getFileDate(), 0L);
                                db.recordDao().add(record);

                                Log.d((++synced) + " -> record", dataSync.getFileName() + " syncID: " + record.getSync_id());
                            } else {
                                failed++;
                            }
                        }
                        mListener.onSynced(synced, failed);
                    }
                    // This runs for every successful HTTP response, so a null body or empty list
                    // closes the sheet without any listener call.
                    dismiss();
                } else {
                    // On an HTTP error status the sheet stays open and the button returns for
                    // another try.
                    loading.setVisibility(View.INVISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    mListener.onToastMsg(getString(R.string.network_api_error));
                }
            }

            @Override
            public void onFailure(@NonNull Call<DataModel> call, @NonNull Throwable t) {
                // Calls cancelled in onDetach end up here, and skipping them keeps the callback
                // from touching views or the listener, which is null by then.
                if (!call.isCanceled()) {
                    dialogCancelable(true);
                    loading.setVisibility(View.INVISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    mListener.onToastMsg(getString(R.string.network_internet_error));
                }
            }
        });
    }

    private void getData_goniometer() {
        dialogCancelable(false);

        loading.setVisibility(View.VISIBLE);
        btn.setVisibility(View.INVISIBLE);

        Service mService = new Provider().getTService();
        sync_userId = db.userDao().getUser(id).getSync_userId();
        // The goniometer list is requested with 0 as the page argument, and the response holds
        // every item handled in this pass.
        mCall_goniometer = mService.getData_list_goniometer(db.sysDao().getToken(), sync_userId, 0);
        mCall_goniometer.enqueue(new Callback<GoniometerModel>() {
            @Override
            public void onResponse(@NonNull Call<GoniometerModel> call, @NonNull Response<GoniometerModel> response) {
                dialogCancelable(true);
                if (response.isSuccessful()) {
                    GoniometerModel model = response.body();
                    // The same precedence as the IMU sync applies: the server message wins over
                    // any returned items.
                    if (model != null && !TextUtils.isEmpty(model.getError_msg())) {
                        mListener.onToastMsg(model.getError_msg());
                    } else if (model != null && model.getDataList().size() > 0) {
                        Log.e(TAG, "data: " + model.getDataList().size());
                        boolean duplicate;
                        int synced = 0, failed = 0;
                        for (GoniometerSynced dataSync : model.getDataList()) {
                            // Goniometer items are matched by their sync id rather than a file id,
                            // and each one already stored counts as failed.
                            duplicate = db.recordDao().isRecordExist(dataSync.getSync_id());
                            if (!duplicate) {
                                recordEntity record = new recordEntity();
                                record.newRecord_syncGoniometer(id, sync_userId, dataSync.getSync_id(), dataSync.getGoniometer_speed(), dataSync.getGoniometer_angle(), dataSync.getBody_location(), dataSync.getDate());
                                db.recordDao().add(record);

                                Log.d((++synced) + " -> record", " syncID: " + dataSync.getSync_id());
                            } else {
                                failed++;
                            }
                        }
                        mListener.onSynced(synced, failed);
                    }
                    // As in the IMU sync, a null body or empty list dismisses the sheet without
                    // reporting counts.
                    dismiss();
                } else {
                    loading.setVisibility(View.INVISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    mListener.onToastMsg(getString(R.string.network_api_error));
                }
            }

            @Override
            public void onFailure(@NonNull Call<GoniometerModel> call, @NonNull Throwable t) {
                if (!call.isCanceled()) {
                    dialogCancelable(true);
                    loading.setVisibility(View.INVISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    mListener.onToastMsg(getString(R.string.network_internet_error));
                }
            }
        });
    }

    private void getUsers() {
        dialogCancelable(false);

        loading.setVisibility(View.VISIBLE);
        btn.setVisibility(View.INVISIBLE);

        // Unlike the record syncs, this request needs no local user; only the stored token goes
        // with it.
        mCall_user = new Provider().getTService().getUsers(db.sysDao().getToken(), 1);
        mCall_user.enqueue(new Callback<UsersModel>() {
            @Override
            public void onResponse(@NonNull Call<UsersModel> call, @NonNull Response<UsersModel> response) {
                dialogCancelable(true);
                if (response.isSuccessful()) {
                    // The counters are declared outside the body check, so onSynced(0, 0) is still
                    // reported for a null body or an empty list.
                    int synced = 0, failed = 0;
                    UsersModel model = response.body();
                    if (model != null && model.getUserSynced().size() > 0) {
                        Log.e(TAG, "users: " + model.getUserSynced().size());
                        boolean duplicate;
                        for (UserSynced user : model.getUserSynced()) {
                            // Users are matched by their server id, and each one already stored
                            // counts as failed.
                            duplicate = db.userDao().isUserExist(user.getId());
                            if (!duplicate) {
                                userEntity newUser = new userEntity();
                                // Any nonzero type or gender becomes 1, so a type of 3 is stored
                                // as 1. A birthday later than the current time is stored as the
                                // current time.
                                newUser.newSyncedUser(user.getType() == 0 ? 0 : 1, user.getGender() == 0 ? 0 : 1, user.getFirstName(), user.getLastName(), Math.min(System.currentTimeMillis(), user.getBirthday()), user.getWeight(), user.getHeight(), user.getNote(), user.getId());
                                db.userDao().addUser(newUser);

                                synced++;
                                Log.d(synced + " -> user", newUser.getFirstName() + " " + newUser.getLastName() + " syncID: " + newUser.getSync_userId());
                            } else {
                                failed++;
                            }
                        }
                    }
                    // In this sync the sheet closes first, and onSynced then runs on every
                    // successful HTTP response.
                    dismiss();
                    mListener.onSynced(synced, failed);
                } else {
                    loading.setVisibility(View.INVISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    mListener.onToastMsg(getString(R.string.network_api_error));
                }
            }

            @Override
            public void onFailure(@NonNull Call<UsersModel> call, @NonNull Throwable t) {
                if (!call.isCanceled()) {
                    dialogCancelable(true);
                    loading.setVisibility(View.INVISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    mListener.onToastMsg(getString(R.string.network_internet_error));
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling the pending calls sends their callbacks to onFailure with isCanceled set,
        // where nothing is done.
        mListener = null;
        if (mCall_user != null)
            mCall_user.cancel();
        if (mCall_data != null)
            mCall_data.cancel();
        if (mCall_goniometer != null)
            mCall_goniometer.cancel();
    }
}
