package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.SpinnerAdapter;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.Constant;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Bottom sheet that copies a record's raw file into the "Temp" directory. It keeps the first block
 * (the header) and the bytes inside the trim range, then reports through statusManager whether the
 * trimmed file should overwrite.
 */
public class trim_df extends BottomSheetDialogFragment {
    public static final String TAG = "trim_dialogFragment";

    private final Context mContext;
    private final statusManager mListener;
    private AppDatabase db;

    private AsyncTrim mAsyncTrim;
    private final Handler mHandler = new Handler();

    private ContentLoadingProgressBar progressBar;
    private TextView btn_trim;
    private Spinner mTrim_type;
    private View mView;

    private String range;
    private recordEntity record;
    /**
     * Byte positions of the picked records as the report numbers them (HW_interface's time
     * pointers), counted from the first byte after the 512-byte header. The bytes from trim_start
     * up to trim_end are kept. After construction trim_start <= trim_end always holds.
     */
    private Integer trim_start, trim_end;

    private boolean isTrimming= false;
    private boolean isTrimmed = false;
    /**
     * Follows the spinner: position 0 means overwrite, any other position means not. The default
     * of true matches the first item.
     */
    private boolean isOverwrite = true;

    public interface statusManager {
        void onDone(boolean overwrite);
    }

    public trim_df(Context context, recordEntity record, Integer st, Integer end, String range, statusManager mListener) {
        this.mListener = mListener;
        this.mContext = context;
        this.record = record;
        this.range = range;
        // Bounds given in reverse are swapped. For example, st 900 and end 100 become trim_start
        // 100 and trim_end 900.
        if (end < st) {
            trim_start = end;
            trim_end = st;
        } else {
            trim_start = st;
            trim_end = end;
        }

    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public trim_df() {
        this(null, null, 0, 0, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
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
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_trim, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mView = v;
        db = BSN_Application.getDB();

        progressBar = v.findViewById(R.id.progress);
        progressBar.setVisibility(View.INVISIBLE);

        mTrim_type = v.findViewById(R.id.trim_type);
        mTrim_type.setAdapter(new SpinnerAdapter(getContext(), Constant.USER_TYPE_ICONS, getResources().getStringArray(R.array.trimType)));
        mTrim_type.setOnItemSelectedListener(spinnerListener);

        TextView time = v.findViewById(R.id.time);
        time.setText(range);

        btn_trim = v.findViewById(R.id.btn_trim);
        btn_trim.setOnClickListener(p -> btn_trim());
    }

    private void dialogCancelable(boolean status) {
        if (getDialog() != null)
            getDialog().setCancelable(status);
    }

    AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
            isOverwrite = (position == 0);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapter) {
        }
    };

    private void btn_trim() {
        // While a trim runs, the same button acts as Cancel. It stops the task, unlocks the sheet
        // and restores the Apply state.
        if (isTrimming) {
            mAsyncTrim.cancel(true);
            dialogCancelable(true);
            reset();
        } else {
            trimFile();
        }
    }

    private void trimFile() {
        dialogCancelable(false);

        isTrimming = true;
        btn_trim.setText("Cancel");

        // Source and target share the record's raw file name. The source is in the folder the
        // report reads (Synced, Imported or RAW), the target in "Temp".
        File from = new File(getContext().getExternalFilesDir(record.getRecord_imported() == 2 ? "Synced" : record.getRecord_imported() == 1 ? "Imported" : "RAW"), record.getRaw());
        File to = new File(getContext().getExternalFilesDir("Temp"), record.getRaw());

        mAsyncTrim = new AsyncTrim(trim_df.this);
        mAsyncTrim.execute(from, to);
    }

    private void reset() {
        // Posted because reset is also called from doInBackground, off the main thread. The
        // handler runs it on the looper of the thread that built this fragment.
        mHandler.post(() -> {
            dialogCancelable(true);
            progressBar.setVisibility(View.INVISIBLE);
            isTrimming = false;
            btn_trim.setText("Apply");
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker, and the loop also stops at its next isCancelled()
        // check.
        if (mAsyncTrim != null) {
            mAsyncTrim.cancel(true);
        }
    }

    private static class AsyncTrim extends AsyncTask<File, Long, String> {
        private final trim_df activity;
        boolean isCancelled = false;

        AsyncTrim(trim_df t) {
            activity = new WeakReference<>(t).get();
        }

        InputStream inputStream;
        OutputStream outputStream;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.progressBar.setVisibility(View.VISIBLE);

            inputStream = null;
            outputStream = null;
            isCancelled = false;
        }

        @Override
        protected String doInBackground(File... files) {
            // The file is read in 512-byte blocks. Block 0 is the header and is written
            // unconditionally below.
            int bufferSize = 512;
            byte[] buffer = new byte[bufferSize];
            int read;
            int j = 0;

            int goodWrite = 0;
            int badWrite = 0;

            long total = 0;

            try (InputStream in = new FileInputStream(files[0])) {
                OutputStream out = new FileOutputStream(files[1]);

                Log.e("doInBackground: ", "Size: " + files[0].length());

                // read returns -1 at end of file, so the loop ends there.
                while ((read = in.read(buffer)) > 0) {
                    if (isCancelled()) {
                        break;
                    }

                    // The part of this block that lies between the trim points is written. The
                    // points count from the end of the header, so the header's size is added.
                    long start = bufferSize + activity.trim_start, end = bufferSize + activity.trim_end;
                    if (j != 0 && total + read > start && total < end) {
                        int offset = (int) Math.max(start - total, 0);
                        out.write(buffer, offset, (int) Math.min(end - total, read) - offset);

                        Log.e("trim", "write");
                        goodWrite++;
                    } else {
                        badWrite++;
                    }

                    // the first block is the file header and is always copied
                    if (j == 0) {
                        Log.d("AsyncTrim", "Header:" + read);
                        out.write(buffer, 0, read);
                        j++;
                    }

                    // total grows only after a block is handled, so above it is the file offset of
                    // the block's first byte. With full reads the third block starts at 1024.
                    total += read;
                }

                Log.e("Trim: ", "total valid:" + goodWrite + " invalid:" + badWrite);

                in.close();
                out.close();
                // A cancelled trim leaves its partial file unreported; onCancelled resets the sheet.
                if (isCancelled()) {
                    return null;
                }

                // onDone and dismiss are called here on the worker thread, not the main thread.
                if (activity.mListener != null) {
                    activity.mListener.onDone(activity.isOverwrite);
                }
                activity.dismiss();
            } catch (IOException e) {
                Log.e("AsyncTrim", e.getMessage());
                // On an I/O error the button returns to Apply, and the sheet stays open and
                // cancelable for another try.
                activity.reset();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task restores the Apply state, unlocks the sheet and hides the progress
            // bar.
            super.onCancelled();
            Log.e("onCancelled: ", "done");
            activity.reset();
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }
    }
}
