/*
 * Lists sensor recording files picked by the caller so each can be reviewed and copied into the
 * app as a record. onViewCreated passes each path through fileProcess, which turns a file with the
 * expected column header into an importDataEntity row. That row takes its user, body location and
 * date from the file name when the name validates, or from the user passed in. The adapter's
 * handler lets the user edit a row through other dialogs, or start an import that copies the file
 * with AsyncCopy into the RAW folder. copyCallbacks then stores a recordEntity, drops the row and
 * refreshes the profile and report list screens.
 */
package com.britetra.vertex.Fragment.DF;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Fragment.DF_BottomSheet.addUser_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.birthday_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.bodyLocation_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.selectUser_df;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.ImportDataAdapter;
import com.britetra.vertex.Utility.Async.AsyncCopy;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.importDataEntity;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.Room.entities.userEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class import_df extends DialogFragment {

    public static final String TAG = "import_dialogFragment";
    public final static int REQUEST_IMPORT = 101;
    private final Context mContext;
    /**
     * Zero means no user was chosen up front, so each row's user comes from its file name; any
     * other value is applied to every row.
     */
    private final int userID;
    private final String selectedFilePath;
    private final ArrayList<String> selectedFilePaths = new ArrayList<>();
    /**
     * The same list is handed to the adapter, and copyCallbacks index it by import_id.
     */
    private final List<importDataEntity> rowList = new ArrayList<>();
    private RecyclerView rv;
    private AppDatabase db;
    private ImportDataAdapter mAdapter;
    private AsyncCopy mCopyData;
    /**
     * item, rawName and import_id describe the one copy in progress; onImport sets them and
     * copyCallbacks reads them, so a second import must not start before the first finishes.
     */
    private importDataEntity item;
    private PreferenceTools mPreferenceTools;
    private String rawName;
    private boolean isJalali = true;
    /**
     * False while a copy runs; onImport ignores taps then, and onProgressUpdate only forwards
     * progress while it is false.
     */
    private boolean allowImport = true;
    /**
     * Position of the row being copied; -1 until the first import starts.
     */
    private int import_id = -1;

    /**
     * The caller's list is copied into this dialog's own list, and a null list leaves it empty.
     */
    public import_df(Context context, int user, @Nullable String selectedFilePath, @Nullable ArrayList<String> selectedFilePaths) {
        this.mContext = context;
        this.userID = user;
        this.selectedFilePath = selectedFilePath;
        if (selectedFilePaths != null) this.selectedFilePaths.addAll(selectedFilePaths);
    }

    /** The system re-creates a shown dialog with this, without the caller's values: onCreate then closes it. */
    public import_df() {
        this(null, 0, null, null);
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
        return inflater.inflate(R.layout.df_import, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = MainActivity.getDb();
        mPreferenceTools = MainActivity.getPrefTools();
        // The calendar choice is read once here and passed to the date dialog in changeDate.
        isJalali = db.sysDao().isJalali();
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());

        // A row is added for each valid file, first the single path and then the list, in that
        // order; invalid files only show a toast.
        if (selectedFilePath != null) fileProcess(selectedFilePath);
        if (selectedFilePaths != null) {
            for (int i = 0; i < selectedFilePaths.size(); i++) {
                fileProcess(selectedFilePaths.get(i));
            }
        }

        mAdapter = new ImportDataAdapter(getContext(), rowList, db.sysDao().isJalali(), new ImportDataAdapter.dataItemHandler() {
            @Override
            public void onImport(int position) {
                Log.e(TAG, "onImport: " + position);
                // Taps during a running copy are dropped rather than queued.
                if (allowImport) {
                    item = rowList.get(position);
                    File fileIn = new File(rowList.get(position).getPath());
                    // The destination name joins the row's current user id, body location and date
                    // with underscores, so user 5, location 2 and date 1234567 give 5_2_1234567;
                    // values edited in this dialog are used, not the source file name.
                    rawName = item.getUser_id() + "_" + item.getBody_location() + "_" + item.getDate();
                    // The copy starts only when createFile reports success for this name in RAW;
                    // otherwise nothing happens and the row stays as it is.
                    if (mPreferenceTools.createFile("RAW", rawName)) {
                        import_id = position;
                        File fileOut = new File(mContext.getExternalFilesDir("RAW"), rawName);
                        mCopyData = new AsyncCopy(copyCallbacks);
                        // onPreExecute marks the row as importing and blocks further imports
                        // before the copy runs.
                        mCopyData.execute(fileIn, fileOut);
                    }

                }

            }

            @Override
            public void addUser(int position, int id) {
                Log.e(TAG, "addUser: " + position);
                // The callback runs after the add-user dialog finishes; the rows are then rebuilt
                // from their file paths.
                addUser_df addUser = new addUser_df(mContext, db.sysDao().isJalali(), id, () -> {
                    userEntity user;
                    if (id != 0) {
                        user = db.userDao().getUser(id);
                    } else {
                        user = db.userDao().getLastUser();
                    }
                    // Rebuild the rows so the new user is resolved for every file
                    selectedFilePaths.clear();
                    for (int i = 0; i < rowList.size(); i++) {
                        selectedFilePaths.add(rowList.get(i).getPath());
                    }
                    // Rebuilding re-reads each file, so edits made in this dialog to a row's user,
                    // date or body location are replaced by the values fileProcess derives again.
                    rowList.clear();
                    for (int i = 0; i < selectedFilePaths.size(); i++) {
                        fileProcess(selectedFilePaths.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                });
                addUser.show(getFragmentManager(), "addUser_dialogFragment");
            }

            @Override
            public void changeUser(int position) {
                selectUser_df selectUser = new selectUser_df(mContext, userEntity -> {
                    // Only this row changes: it takes the chosen user's id and full name and is
                    // marked as having a chosen user.
                    rowList.get(position).setUser_id(userEntity.getId());
                    rowList.get(position).setUser_fullname(userEntity.getFirstName() + " " + userEntity.getLastName());
                    rowList.get(position).setUser_selected(true);
                    mAdapter.notifyItemChanged(position);
                });
                selectUser.show(getFragmentManager(), "selectUser_dialogFragment");
            }

            @Override
            public void changeDate(int position) {
                // The picker opens on the row's current date, in the stored calendar, and writes
                // the picked timestamp back to the row.
                birthday_df birthday = new birthday_df(mContext, isJalali, rowList.get(position).getDate(), timestamp -> {
                    rowList.get(position).setDate(timestamp);
                    mAdapter.notifyDataSetChanged();
                });
                birthday.show(getFragmentManager(), "birthday_dialogFragment");
            }

            @Override
            public void changeBodyLocation(int position) {
                // The picked location ID replaces the row's body location, which becomes part of
                // the RAW file name on import.
                bodyLocation_df bodyLocation = new bodyLocation_df(mContext, rowList.get(position).getBody_location(), ID -> {
                    rowList.get(position).setBody_location(ID);
                    mAdapter.notifyDataSetChanged();
                });
                bodyLocation.show(getFragmentManager(), "bodyLocation_dialogFragment");
            }
        });

        rv = view.findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);
    }

    /**
     * Callbacks of the one copy in progress; they act on the row at import_id, so that row must
     * stay at that position until onPostExecute runs.
     */
    private AsyncCopy.CopyCallbacks copyCallbacks = new AsyncCopy.CopyCallbacks() {
        @Override
        public void onPreExecute() {
            allowImport = false;
            // The importing flag lets the adapter show progress for this row.
            rowList.get(import_id).setImporting(true);
            mAdapter.notifyItemChanged(import_id);
        }

        @Override
        public void onProgressUpdate(Integer percentage) {
            Log.e(TAG, percentage + " %");
            if (!allowImport) {
                mAdapter.updatePercent(import_id, percentage);
            }
        }

        @Override
        public void onPostExecute(String path) {
            allowImport = true;
            // A failed copy (no path) adds no record and leaves the row to be imported again.
            if (path == null) {
                rowList.get(import_id).setImporting(false);
                mAdapter.notifyItemChanged(import_id);
                Toast.makeText(getContext(), "Import failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // The copy becomes a record of the row's user; it lies in RAW, so record_imported is 0.
            recordEntity record = new recordEntity();
            // The record keeps the row's user, body location and date, plus the RAW name built in
            // onImport rather than the returned path; the two other numeric arguments are zero.
            record.newRecord_import(item.getUser_id(), item.getBody_location(), rawName, 0, item.getDate(), 0L);
            record.setRecord_imported(0);
            db.recordDao().add(record);
            // The whole list is refreshed because the rows after the removed one shift down by one
            // position.
            rowList.remove(import_id);
            mAdapter.notifyDataSetChanged();
            // Screens held by the fragment manager under the tags profile and reportList have
            // onResume called directly, so they can pick up the new record.
            Fragment fr = getFragmentManager().findFragmentByTag("profile");
            if (fr != null) fr.onResume();
            Fragment fr2 = getFragmentManager().findFragmentByTag("reportList");
            if (fr2 != null) fr2.onResume();
            Toast.makeText(getContext(), "Imported successfully", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // A copy still running is cancelled when the dialog is detached.
        if (mCopyData != null) mCopyData.cancel(true);
    }

    /**
     * Checks that the file exists and that its first line equals the expected tab-separated column
     * header, then appends one row built from the path, name and size text; a failing file only
     * gets a toast.
     */
    private void fileProcess(String path) {
        Log.e("selectedFilePath", path);
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        File file = new File(path);
        if (file.exists() && PreferenceTools.getFirstLine(path).equals("time(ms)\tAccX\tAccY\tAccZ\tGyrX\tGyrY\tGyrZ\tMagX\tMagy\tMagZ\tAltitude\tLatitude\tLongtitude\tMSL Altitude\tHR")) {
            Log.v("Check header", "valid");
            String size = PreferenceTools.sizeCalculate(file.length(), mContext);
            importDataEntity row = new importDataEntity();
            boolean validName = PreferenceTools.validation(fileName, 1);
            if (validName) {
                // File name carries user id, body location and date as numbers
                Pattern p = Pattern.compile("[0-9]+");
                Matcher m = p.matcher(fileName);
                // Only the first three numeric runs are expected: for 5_2_1234567.txt nums holds
                // 5, 2 and 1234567, giving user 5, body location 2 and date 1234567.
                String[] nums = new String[3];
                int i = 0;
                while (m.find()) {
                    nums[i] = m.group(0);
                    i++;
                }
                int userId = Integer.parseInt(nums[0]);
                int bodyLocation = Integer.parseInt(nums[1]);
                long upDate = Long.parseLong(nums[2]);
                // With no preset user, the file's user id is kept even when it is not in the
                // database; the row is then flagged as having no known user and no name.
                if (userID == 0) {
                    Log.e(TAG, "fileProcess userId: " + userId);
                    userEntity user = db.userDao().getUser(userId);
                    boolean isUser;
                    String fullName;
                    if (user == null) {
                        isUser = false;
                        fullName = null;
                    } else {
                        isUser = true;
                        fullName = user.getFirstName() + " " + user.getLastName();
                    }
                    row.add_withRegex(false, isUser, userId, fullName, bodyLocation, upDate, 0, path, fileName, size);
                } else {
                    // A preset user replaces the id from the file name, while body location and
                    // date still come from the name.
                    userEntity user = db.userDao().getUser(userID);
                    row.add_withRegex(true, true, userID, user.getFirstName() + " " + user.getLastName(), bodyLocation, upDate, 0, path, fileName, size);
                }
            } else {
                // Without a valid name the row gets no body location or date from the file, and
                // user 0 with no name unless a user was preset.
                if (userID == 0) {
                    row.add_simple(false, false, 0, null, path, fileName, size);
                } else {
                    userEntity user = db.userDao().getUser(userID);
                    row.add_simple(true, true, userID, user.getFirstName() + " " + user.getLastName(), path, fileName, size);
                }
            }
            rowList.add(row);
        } else {
            Log.e("Check header", "invalid");
            Toast.makeText(getContext(), "Invalid file -> " + fileName, Toast.LENGTH_SHORT).show();
        }
    }
}
