/*
 * Shows a bottom sheet that cannot be dragged away, with one button that runs the download of one
 * file by id. The first press sends the request with the stored token. A press during the transfer
 * cancels it. After a finished transfer, a press notifies the caller and closes the sheet. A
 * response with no header text containing "filename" is read as a JSON RegisterModel: its token
 * replaces the stored one and its error message is toasted. Otherwise AsyncDownload streams the
 * body into a Temp/download file and posts progress to the views through mHandler, while
 * resetFields puts the sheet back to idle on failure.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Connection.models.login.RegisterModel;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class download_df extends BottomSheetDialogFragment {
    public static final String TAG = "download_dialogFragment";
    private View mView;
    private final Context mContext;
    private statusManager mListener;
    private TextView btn_download,file_size;
    private ContentLoadingProgressBar progressBar;
    private LinearLayout frame_progress;
    /**
     * Created when the fragment object is built, so it posts to that thread's looper. The network
     * callback and the background task use it to reach the views.
     */
    private final Handler mHandler = new Handler();
    /**
     * downloadFile sets isDownloading and resetFields clears it. Only the background task sets
     * isDownloaded, after a transfer ends without an exception. Nothing here clears it again.
     */
    private boolean isDownloading = false, isDownloaded = false;
    private Service mTService;
    private final String file_id;
    private AppDatabase db;
    private TextView progressPercent;
    /**
     * Kept so that the button and onDetach can cancel the request that is in flight.
     */
    private Call<ResponseBody> mCall;
    private recordEntity record;


    /**
     * The button calls onDone once, on the press after a finished download, just before
     * dismissing.
     */
    public interface statusManager {
        void onDone();
    }

    /**
     * The arguments live only in fields; file_id is passed unchanged to the download service.
     */
    public download_df(Context context, String file_id, statusManager sm) {
        this.mListener = sm;
        this.mContext = context;
        this.file_id = file_id;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public download_df() {
        this(null, null, null);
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
                // The behavior is reached through the material container view once the dialog is
                // shown. Setting it not hideable stops the sheet being swiped down mid-download.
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
        return inflater.inflate(R.layout.dialog_download, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;
        db = BSN_Application.getDB();
        mTService = new Provider().getTService();

        file_size = view.findViewById(R.id.file_size);
        progressBar = view.findViewById(R.id.progress);
        progressPercent = view.findViewById(R.id.progressPercent);
        frame_progress = view.findViewById(R.id.frame_progress);
        // The progress area stays hidden until a file response arrives, and resetFields hides it
        // again.
        frame_progress.setVisibility(View.INVISIBLE);

        btn_download = view.findViewById(R.id.btn_download);
        btn_download.setOnClickListener((v) -> btn_download());
    }

    private void dialogCancelable(boolean b) {
        if (getDialog() != null) {
            getDialog().setCancelable(b);
        }
    }

    /**
     * isDownloaded is checked first, so a finished download closes the sheet instead of starting a
     * new request.
     */
    private void btn_download() {
        if (isDownloaded) {
            mListener.onDone();
            dismiss();
        } else if (isDownloading) {
            // A cancelled Retrofit call still reaches onFailure, but isCanceled() is true there
            // and the toast is skipped. The reset done here is the only one for this path.
            if (mCall != null)
                mCall.cancel();
            dialogCancelable(true);
            resetFields();
        } else
            downloadFile();
    }

    private void downloadFile() {

        // While the request runs, the back key and tapping outside no longer close the sheet, so
        // the button is the only way to stop it.
        dialogCancelable(false);
        isDownloading = true;
        btn_download.setText("Cancel");

        // Each request reads the current token from the database. A JSON reply may replace that
        // token for the next attempt.
        mCall = mTService.downloadFile(db.sysDao().getToken(), file_id);
        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    // The whole header block is searched as text, so "filename" in any header name
                    // or value counts as a file response.
                    if (!response.headers().toString().contains("filename")) {
                        try {
                            RegisterModel model = new GsonBuilder().create().fromJson(response.body().string(), RegisterModel.class);
                            // With an empty token, nothing is stored and no error message is
                            // shown, only logged.
                            if (TextUtils.isEmpty(model.getToken())) {
                                Log.e(TAG, "getToken() is empty");
                            } else {
                                db.sysDao().setToken(model.getToken());
                                if (!TextUtils.isEmpty(model.getError_msg())) {
                                    Toast.makeText(mContext, model.getError_msg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The JSON branch never writes a file, so the sheet is reset whatever the
                        // parse gave.
                        resetFields();
                    } else {
                        // The background task writes to getExternalFilesDir("Temp") + "/download",
                        // the same folder and name prepared here.
                        if (MainActivity.getPrefTools().createFile("Temp", "download")) {
                            //Asynchronous thread to download the files
                            frame_progress.setVisibility(View.VISIBLE);
                            new AsyncDownload(download_df.this).execute(response.body());
                        } else {
                            // The body is unread on this path, so it is closed here to release the
                            // connection.
                            response.body().close();
                            resetFields();
                            Toast.makeText(mContext, "Problem in access device storage", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    resetFields();
                    Toast.makeText(mContext, getString(R.string.network_api_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Cancelled calls were already reset by btn_download, so only real network
                // failures reset and toast here.
                if (!call.isCanceled()) {
                    dialogCancelable(true);
                    resetFields();
                    Toast.makeText(mContext, getString(R.string.network_internet_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The progress values are Long triples of percent, bytes written so far and total bytes. The
     * String result is always null and is not read.
     */
    private static class AsyncDownload extends AsyncTask<ResponseBody, Long, String> {
        File downloadedFile;
        InputStream inputStream;
        OutputStream outputStream;
        boolean isCancelled = false;
        private final download_df activity;
        String file_size;

        AsyncDownload(download_df fragment) {
            activity = new WeakReference<>(fragment).get();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Computed on the UI thread before doInBackground starts, so the path exists before
            // any bytes arrive.
            downloadedFile = new File(activity.mContext.getExternalFilesDir("Temp") + "/" + "download");
            inputStream = null;
            outputStream = null;
            isCancelled = false;
        }

        @Override
        protected String doInBackground(ResponseBody... args) {

            try{
                byte[] fileReader = new byte[4096];
                // Both values come from the response's declared length. file_size keeps the total
                // as formatted text, reused in every progress line.
                long fileSize = args[0].contentLength();
                file_size = PreferenceTools.sizeCalculate(args[0].contentLength(),activity.mContext);

                long fileSizeDownloaded = 0;
                int progress_percent = 0;

                inputStream = args[0].byteStream();
                outputStream = new FileOutputStream(downloadedFile);

                while (true) {
                    if (isCancelled())
                        break;

                    int read = inputStream.read(fileReader);

                    if (read == -1)
                        break;

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    // Multiplying before dividing keeps whole-percent precision in long
                    // arithmetic. For example, with fileSize 10000, reads of 4096, 4096 and 1808
                    // bytes give 40, 81 and 100.
                    int percent = (int) ((100 * fileSizeDownloaded) / fileSize);
                    // An update goes out only when the whole percent rises, so at most one per
                    // percent step.
                    if(percent > progress_percent){
                        progress_percent = percent;
                        // This is called directly on the worker thread rather than through
                        // publishProgress, which is why onProgressUpdate posts its view work to
                        // mHandler.
                        onProgressUpdate(new Long[]{(long) percent, fileSizeDownloaded, fileSize});
                    }
                }

                outputStream.flush();
            }catch (Exception e) {
                Log.e(TAG, "onResponse: problem in download");
                // Marking the task cancelled stops the finally block from flagging the download as
                // done.
                activity.resetFields();
                isCancelled = true;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached after a normal end of stream and also after the loop breaks on
                // isCancelled(). Only the exception path above sets the flag that skips this.
                if (!isCancelled) {
                    activity.isDownloaded = true;
                    // views may only be touched on the UI thread
                    activity.mHandler.post(() -> activity.btn_download.setText("Dismiss"));
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e(TAG, "onCancelled");
            activity.resetFields();
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);

            activity.mHandler.post(() -> {
                // Math.toIntExact is safe for the percent slot, which fits in an int.
                activity.progressBar.setProgress(Math.toIntExact(progress[0]));
                activity.progressPercent.setText(Math.toIntExact(progress[0]) + " %");
                // Shows the bytes written so far against the total, for example "4 MB / 10 MB" if
                // sizeCalculate formats that way.
                activity.file_size.setText(String.format("%s / %s",PreferenceTools.sizeCalculate(progress[1],activity.mContext),file_size));
            });
        }
    }

    /**
     * Everything is posted to mHandler, so this can be called from the network callback or the
     * worker thread. It leaves isDownloaded unchanged and relabels the button for a retry.
     */
    private void resetFields() {
        mHandler.post(() -> {
            progressBar.setProgress(0);
            progressPercent.setText("0 %");
            frame_progress.setVisibility(View.INVISIBLE);
            isDownloading = false;
            dialogCancelable(true);
            btn_download.setText("Download again");
        });
    }

    @Override
    public void onDetach() {
        // Cancelling here means that a later onFailure sees isCanceled() and does not touch the
        // detached fragment's views or context.
        super.onDetach();
        mListener = null;
        if (mCall != null)
            mCall.cancel();
    }

}
