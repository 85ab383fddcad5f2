/*
 * Shows a bottom sheet that uploads one stored record to the server and marks it as synced. When a
 * file is given, it first zips that file into the "Compressed" external folder with AsyncZip and
 * then sends the zip with the record's fields as a multipart request. Without a file, it sends the
 * record's goniometer values in a plain call. A single button drives the whole flow, and its
 * meaning depends on the flags allowUpload, isUploading and isUploaded, which the zip callbacks,
 * the upload progress callbacks and the Retrofit callbacks all set. A successful response stores
 * the returned sync id through Room and calls the caller's statusManager.onDone; detaching cancels
 * the zip task and any call in flight.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Connection.models.login.RegisterModel;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.SpinnerAdapter;
import com.britetra.vertex.Utility.Async.AsyncZip;
import com.britetra.vertex.Utility.Constant;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.ProgressRequestBody;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.jetbrains.annotations.NotNull;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * ProgressRequestBody reports how much of the request body has been written through the
 * UploadCallbacks methods below, because uploadData passes this sheet as its listener.
 */
public class upload_df extends BottomSheetDialogFragment implements ProgressRequestBody.UploadCallbacks {

    public static final String TAG = "upload_dialogFragment";
    private final File file;
    private final Context mContext;
    /**
     * Set only when the constructor gets a non-null file; it picks the zip-and-multipart path over
     * the goniometer path, both in onViewCreated and in uploadData.
     */
    private boolean hasFile = false;
    private final recordEntity record;
    private AppCompatSpinner spinner_access;
    private LinearLayout frame_progress;
    private ContentLoadingProgressBar progress, progressZip;
    private TextView mSize, btn_upload;
    private TextView progressPercent;
    private EditText et_description;
    /**
     * Bound to the looper of the thread that constructs the sheet; used only to start the upload
     * 50 ms after a click.
     */
    private final Handler mHandler = new Handler();
    private AppDatabase db;
    private statusManager mListener;
    /**
     * isPrivate becomes access_level "0" when true and "1" when false. allowUpload gates every
     * button click, isUploading turns a click into a cancel, and isUploaded turns a click into a
     * dismiss.
     */
    private boolean isPrivate = true, isUploading = false, isUploaded = false, allowUpload = false;
    /**
     * Holds the latest upload call so that both the cancel click and onDetach can cancel it.
     */
    private Call<RegisterModel> mCall;
    private AsyncZip mCreateZip;
    /**
     * Assigned only on the file path, after createFile succeeds; uploadData and the zip callbacks
     * read it there.
     */
    private File zipFile;
    private String zip_fileName;
    private View mView;

    /**
     * Keeps the caller's values in fields rather than in arguments. mContext is used for toasts
     * and resources inside the callbacks, and the listener must be set whenever an upload can
     * succeed, because onDone is called on it directly.
     */
    public upload_df(Context context, recordEntity record, File file, statusManager listener) {
        mListener = listener;
        mContext = context;
        this.record = record;
        this.file = file;
        if (file != null)
            hasFile = true;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public upload_df() {
        this(null, null, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }

    @NonNull
    @NotNull
    @Override
    public Dialog onCreateDialog(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // The sheet view is looked up once the dialog is shown, when its layout is in place;
        // making it non-hideable stops a downward drag from hiding the sheet in the middle of an
        // upload.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setHideable(false);
                }
            }
        });

        return bottomSheetDialog;
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_upload, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        db = MainActivity.getDb();

        mSize = view.findViewById(R.id.size);
        et_description = view.findViewById(R.id.et_description);
        progress = view.findViewById(R.id.progress);
        progressPercent = view.findViewById(R.id.progressPercent);
        frame_progress = view.findViewById(R.id.frame_progress);
        btn_upload = view.findViewById(R.id.btn_upload);
        spinner_access = view.findViewById(R.id.access);

        spinner_access.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first entry is the private access level
                isPrivate = position == 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Icons from Constant.ACCESS_ICONS are paired with the accessType strings, and position 0
        // is the private level that the listener above maps to isPrivate.
        spinner_access.setAdapter(new SpinnerAdapter(getContext(), Constant.ACCESS_ICONS, getResources().getStringArray(R.array.accessType)));

        // A given file that is gone closes the sheet. Without a file no zip step runs, so the
        // button is usable at once and no progress frame is shown.
        if (hasFile && file.exists()) {
            zip_fileName = file.getName() + ".zip";
            // If the zip file can't be created, the sheet shows a toast and closes. For example, a
            // file named "rec.bin" gets the zip "rec.bin.zip" in the same "Compressed" directory
            // that getExternalFilesDir resolves.
            if (MainActivity.getPrefTools().createFile("Compressed", zip_fileName)) {
                zipFile = new File(getContext().getExternalFilesDir("Compressed"), zip_fileName);

                // zipCallbacks block clicks in onPreExecute, drive the progress bar while zipping,
                // and enable the upload button in onPostExecute.
                mCreateZip = new AsyncZip(zipCallbacks);
                mCreateZip.execute(file, zipFile);
            } else {
                Toast.makeText(mContext, getString(R.string.err_create_file), Toast.LENGTH_SHORT).show();
                dismiss();
            }
        } else if (hasFile) {
            Toast.makeText(mContext, getString(R.string.err_raw_file), Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            progressPercent.setVisibility(View.GONE);
            frame_progress.setVisibility(View.INVISIBLE);
            allowUpload = true;
        }
        btn_upload.setOnClickListener(v -> btn_upload());
    }

    /**
     * getDialog can be null once the sheet is dismissed or detached, which late network callbacks
     * may run after, so the check avoids touching a missing dialog.
     */
    private void dialogCancelable(boolean isCancelable) {
        if (getDialog() != null) getDialog().setCancelable(isCancelable);
    }

    /**
     * While allowUpload is false, clicks are ignored; this covers the time spent zipping and the
     * time after the body is written but before the response arrives. A click cancels the call
     * while isUploading is set, and the reset happens here because onFailure skips cancelled
     * calls.
     */
    private void btn_upload() {
        if (allowUpload) {
            if (isUploaded) {
                dismiss();
            } else if (isUploading) {
                if (mCall != null) mCall.cancel();
                dialogCancelable(true);
                manageFields(true);
                resetUploadFields();
            } else {
                // The description is read at click time, then the upload starts 50 ms later, after
                // the focus has cleared and the keyboard has been hidden.
                et_description.clearFocus();
                PreferenceTools.hideKeyboardFrom(mContext, mView);
                final String description = et_description.getText().toString();
                mHandler.postDelayed(() -> uploadData(hasFile, description), 50);
            }
        }
    }

    private void uploadData(boolean hasFile, String description) {

        // The sheet is locked (not cancelable, fields disabled) before the request starts. Setting
        // isUploading makes the next click cancel the request instead of sending a second one.
        dialogCancelable(false);
        manageFields(false);
        isUploading = true;
        frame_progress.setVisibility(View.VISIBLE);
        btn_upload.setText("Cancel");

        Service service = new Provider().getTService();

        if (hasFile) {

            // The body reports progress to onProgressUpdate, and completion or failure to onFinish
            // or onError, on this sheet.
            ProgressRequestBody fileBody = new ProgressRequestBody(zipFile, MediaType.parse("*/*"), 1, this);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", zipFile.getName(), fileBody);

            // Each record field is sent as its own text/plain part next to the zip. The sync_id
            // part is the empty string when the record has none yet.
            RequestBody sync_user_id = RequestBody.create(String.valueOf(record.getSync_userId()), MediaType.parse("text/plain"));
            RequestBody desc = RequestBody.create(description, MediaType.parse("text/plain"));
            RequestBody access_level = RequestBody.create(isPrivate ? "0" : "1", MediaType.parse("text/plain"));
            RequestBody body_location = RequestBody.create(String.valueOf(record.getBody_location()), MediaType.parse("text/plain"));
            RequestBody sample_rate = RequestBody.create(String.valueOf(record.getSample_rate()), MediaType.parse("text/plain"));
            Log.e(TAG, "uploadData: " + record.getDate());
            RequestBody date = RequestBody.create(String.valueOf(record.getDate()), MediaType.parse("text/plain"));
            RequestBody sync_id = RequestBody.create(TextUtils.isEmpty(record.getSync_id()) ? "" : record.getSync_id(), MediaType.parse("text/plain"));
            Log.e(TAG, "getSynced_userId: "+record.getSync_userId() );
            // The token is read from the database at call time; a non-empty token in the response
            // replaces it.
            mCall = service.uploadFile(db.sysDao().getToken(), sync_user_id, desc, access_level, body_location, sample_rate, date, sync_id, filePart);
            mCall.enqueue(new Callback<RegisterModel>() {
                @Override
                public void onResponse(@NotNull Call<RegisterModel> call, @NotNull retrofit2.Response<RegisterModel> response) {
                    // The upload counts as a success only when error_msg is empty and a sync_id
                    // comes back. The record is then updated with that id, marked as done, and the
                    // sheet closes before onDone is called.
                    dialogCancelable(true);
                    if (response.isSuccessful()) {
                        if (!TextUtils.isEmpty(response.body().getToken())) db.sysDao().setToken(response.body().getToken());
                        Log.e(TAG, "getSync_id: " + response.body().getSync_id() + " " + record.getId());
                        if (TextUtils.isEmpty(response.body().getError_msg())) {
                            if (!TextUtils.isEmpty(response.body().getSync_id())) {
                                db.recordDao().setSync_id(record.getId(), record.getSync_userId(), response.body().getSync_id(), true);
                                isUploaded = true;
                                dismiss();
                                mListener.onDone();
                            }
                        } else {
                            // A server error message re-enables the fields and puts the sheet back
                            // to "Upload again", so the user can edit the values and retry.
                            manageFields(true);
                            resetUploadFields();
                            Toast.makeText(mContext, response.body().getError_msg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        manageFields(true);
                        resetUploadFields();
                        Toast.makeText(mContext, getString(R.string.network_api_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<RegisterModel> call, @NotNull Throwable t) {
                    // Cancelled calls are skipped here, because the cancel click and onDetach
                    // already handle the sheet's state themselves.
                    if (!call.isCanceled()) {
                        dialogCancelable(true);
                        manageFields(true);
                        resetUploadFields();
                        Toast.makeText(mContext, getString(R.string.network_internet_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {

            // This path has no ProgressRequestBody, so an indeterminate bar tinted with the link
            // colour stands in for the percentage. onFinish never runs here, so isUploading stays
            // set and a click cancels the call until the response arrives.
            progress.setVisibility(View.VISIBLE);
            progress.getIndeterminateDrawable().setColorFilter(mContext.getColor(R.color.link), PorterDuff.Mode.SRC_IN);
            progress.setIndeterminate(true);
            Log.e(TAG, "getSynced_userId: " + record.getSync_userId());
            // The goniometer values and the record fields go in as plain call arguments; access is
            // again "0" for private and "1" otherwise.
            mCall = service.uploadGoniometer(db.sysDao().getToken(), record.getDate(), record.getSync_userId(), description, (isPrivate ? "0" : "1")
                    , record.getBody_location(), record.getGoniometer_angle(), record.getGoniometer_speed());
            mCall.enqueue(new Callback<RegisterModel>() {
                @Override
                public void onResponse(@NotNull Call<RegisterModel> call, @NotNull retrofit2.Response<RegisterModel> response) {
                    dialogCancelable(true);
                    progress.setVisibility(View.INVISIBLE);
                    if (response.isSuccessful()) {
                        if (!TextUtils.isEmpty(response.body().getToken())) db.sysDao().setToken(response.body().getToken());
                        Log.e(TAG, "getSync_id: " + response.body().getSync_id() + " " + record.getId());
                        if (TextUtils.isEmpty(response.body().getError_msg())) {
                            if (!TextUtils.isEmpty(response.body().getSync_id())) {
                                db.recordDao().setSync_id(record.getId(), record.getSync_userId(), response.body().getSync_id(), true);
                                isUploaded = true;
                                // Unlike the file path, the sheet stays open after success.
                                // allowUpload is still true and isUploaded is checked first, so
                                // the next click dismisses it.
                                btn_upload.setText("Dismiss");
                                mListener.onDone();
                            }
                        } else {
                            manageFields(true);
                            resetUploadFields();
                            Toast.makeText(mContext, response.body().getError_msg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        manageFields(true);
                        resetUploadFields();
                        Toast.makeText(mContext, getString(R.string.network_api_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<RegisterModel> call, @NotNull Throwable t) {
                    if (!call.isCanceled()) {
                        dialogCancelable(true);
                        manageFields(true);
                        resetUploadFields();
                        Toast.makeText(mContext, getString(R.string.network_internet_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    /**
     * Puts the sheet back to the idle state but leaves the fields as they are; callers enable them
     * with manageFields(true) first.
     */
    private void resetUploadFields() {
        progress.setProgress(0);
        progressPercent.setText("0 %");
        frame_progress.setVisibility(View.INVISIBLE);
        isUploading = false;
        allowUpload = true;
        btn_upload.setText("Upload again");
    }

    /**
     * Only the description and the access spinner are toggled; the button stays enabled so that it
     * can cancel the upload.
     */
    private void manageFields(boolean isEnable) {
        et_description.setEnabled(isEnable);
        spinner_access.setEnabled(isEnable);
    }

    /**
     * Cancelling the zip task may interrupt it, and cancelling the call makes onFailure skip its
     * UI work. The listener is cleared so that onDone can't reach the caller once the sheet is
     * detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mCreateZip != null)
            mCreateZip.cancel(true);

        mListener = null;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    @Override
    public void onProgressUpdate(int percentage) {
        // The value comes straight from ProgressRequestBody; for example, 42 shows the text "42
        // %".
        progress.setProgress(percentage);
        progressPercent.setText(percentage + " %");
    }

    @Override
    public void onError() {
        // Restores the idle state in the same way as a failed response, but without showing a
        // toast.
        dialogCancelable(true);
        manageFields(true);
        resetUploadFields();
    }

    /**
     * The request body has been fully written, but the server response is still pending. Clearing
     * isUploading means a click no longer cancels the call, and clearing allowUpload keeps it from
     * starting a second upload until the response resets the sheet or dismisses it.
     */
    @Override
    public void onFinish() {
        // The bar is forced to 100 whatever the last reported value was, and the sheet can be
        // cancelled again while the response is still pending.
        progress.setProgress(100);
        progressPercent.setText("100 %");
        dialogCancelable(true);
        isUploading = false;
        allowUpload = false;
        btn_upload.setText("Done");
    }

    /**
     * The zip step reuses the same progress bar and percent text as the upload, so onPostExecute
     * resets them to 0 and hides the frame before the upload shows them again.
     */
    private final AsyncZip.ZipCallbacks zipCallbacks = new AsyncZip.ZipCallbacks() {
        @Override
        public void onPostExecute(String result) {
            progress.setProgress(0);
            progressPercent.setText("0 %");
            frame_progress.setVisibility(View.INVISIBLE);
            // Shows the size of the finished zip as formatted by PreferenceTools from its length
            // in bytes.
            mSize.setText("Compressed file size: " + PreferenceTools.sizeCalculate(zipFile.length(), mContext));
            btn_upload.setText("Upload");
            btn_upload.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_orange_dark));
            btn_upload.setTextColor(mContext.getColor(R.color.white));
            // On the file path, this is the only place that enables clicks; the result string is
            // not used.
            allowUpload = true;
        }

        @Override
        public void onProgressUpdate(Integer prog) {
            progress.setProgress(prog);
            progressPercent.setText(prog + " %");
        }

        @Override
        public void onPreExecute() {
            allowUpload = false;
            btn_upload.setText("Please wait ...");
            btn_upload.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_grey_light));
            btn_upload.setTextColor(mContext.getColor(R.color.grey800));
        }
    };

    /**
     * The caller gets onDone after the server's sync id has been stored for the record.
     */
    public interface statusManager {
        void onDone();
    }

}
