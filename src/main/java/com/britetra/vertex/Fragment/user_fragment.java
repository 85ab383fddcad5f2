/*
 * Shows one stored user's profile and that user's recorded sessions, read from the local Room
 * database using the userId argument, and lets the user act on them. onViewCreated builds the
 * views and the adapter, loads the user into them, and then sizes the list header. onResume
 * reloads the same data each time the screen resumes. A bottom-sheet menu leads to server sync,
 * file import, server import, record or user deletion, and profile editing. Sync sends the user to
 * the remote service through Retrofit; onDestroy cancels the pending call and clears the shared
 * Handler.
 */
package com.britetra.vertex.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Connection.models.login.RegisterModel;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.Fragment.DF.import_df;
import com.britetra.vertex.Fragment.DF.syncList_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.download_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.importRecords_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.profileUser_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.remove_df;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.UserRecordsAdapter;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.codekidlabs.storagechooser.StorageChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class user_fragment extends Fragment {
    /**
     * Used only to defer getUserData from onResume; onDestroy drops any callback still queued.
     */
    private final Handler mHandler = new Handler();

    /**
     * Kept across view re-creation; onCreateView detaches it from its old parent before inflating
     * a new one.
     */
    View view;

    private Service mTService;

    private AppDatabase db;
    /**
     * Holds the in-flight add or update request so onDestroy can cancel it.
     */
    private Call<RegisterModel> mCall;
    private PreferenceTools mPref;

    private ImageView user_img, btn_close, user_typeImg;
    private TextView full_name, user_height, user_weight, user_type, user_birthday, user_age, showDate;
    private TextView note;
    private TextView sync_tag;
    private Activity mContext;

    private RecyclerView rv;
    private List<recordEntity> rowList = new ArrayList<>();
    private UserRecordsAdapter mAdapter;

    /**
     * Database id of the shown user, read from the arguments; it is 0 when the key is absent.
     */
    private int userId = 0;
    private boolean hasImage = false;
    private String strImg = null;
    private userEntity user;
    private AlertDialog dialogFormat;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; the dialogs, file paths and
        // adapter all use it.
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment instance can outlive its view, so a view left from an earlier pass is
        // removed from its parent first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws, the exception is swallowed and the previous view is returned, or
        // null on the first pass.
        try {
            view = inflater.inflate(R.layout.fragment_user, container, false);
        } catch (InflateException ignored) {
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPref = MainActivity.getPrefTools();
        db = MainActivity.getDb();
        // Arguments must be set before the fragment is shown, as the list screen does;
        // getArguments() would otherwise be null here.
        userId = getArguments().getInt("userId");
        // initView must run first: getUserData writes into the views found there, and upDateList
        // uses the adapter built there.
        initView();
        getUserData();
        fixHeader();
    }

    private void initView() {

        btn_close = view.findViewById(R.id.btn_close);
        // popBackStackImmediate pops the top back-stack entry, which is this profile when it was
        // opened with addToBackStack.
        btn_close.setOnClickListener(v -> getFragmentManager().popBackStackImmediate());

        view.findViewById(R.id.btn_action).setOnClickListener(v -> {
            new profileUser_df(mContext, selected -> {
                switch (selected) {
                    case R.id.btn_sync:
                        syncUser();
                        break;

                    case R.id.btn_import:
                        importRecord();
                        break;

                    case R.id.btn_import_server:
                        new importRecords_df(mContext, viewId -> {
                            // Tapping the goniometer option gives import type 2; any other option
                            // gives 1.
                            int importType = viewId == R.id.btn_goniometer ? 2 : 1;
                            // Uses both the local id and the server-side sync id of the loaded
                            // user, so getUserData must already have set user.
                            new syncList_df(mContext, user.getId(), user.getSync_userId(), importType)
                                    .show(getFragmentManager(), "syncList_dialogFragment");
                        }).show(getFragmentManager(), "importRecords_dialogFragment");
                        break;

                    case R.id.btn_delete_records:
                        // On completion the record list is reloaded from the database rather than
                        // edited in place.
                        new remove_df(mContext, 3, userId, () -> upDateList())
                                .show(getFragmentManager(), "remove_dialogFragment");
                        break;

                    case R.id.btn_edit:
                        Bundle bundle = new Bundle();
                        bundle.putInt("userId", userId);
                        // user_add_fragment receives the same userId key and is added over this
                        // profile rather than replacing it.
                        Fragment secondFragment = new user_add_fragment();
                        secondFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction()
                                .add(R.id.fm_body, secondFragment)
                                .addToBackStack("profileEdit")
                                .commit();
                        break;

                    case R.id.btn_delete_user:
                        new remove_df(mContext, 1, userId, () -> {
                            // pop the whole back stack
                            getFragmentManager().popBackStack(null, 1);
                            // After the deletion, the fragment tagged userList, if one is found,
                            // gets a direct onResume call so it reloads its list.
                            Fragment fragment = getFragmentManager().findFragmentByTag("userList");
                            if (fragment != null) {
                                fragment.onResume();
                            }
                            // Clicking close runs the same popBackStackImmediate as the close
                            // button.
                            btn_close.performClick();
                        }).show(getFragmentManager(), "remove_dialogFragment");
                        break;


                }
            }).show(getFragmentManager(), "profileUser_dialogFragment");
        });

        full_name = view.findViewById(R.id.user_fullname);

        user_height = view.findViewById(R.id.user_height);
        user_weight = view.findViewById(R.id.user_weight);
        user_type = view.findViewById(R.id.user_type);
        user_birthday = view.findViewById(R.id.user_birthday);
        user_age = view.findViewById(R.id.user_age);

        note = view.findViewById(R.id.user_note);
        user_img = view.findViewById(R.id.user_image);
        user_typeImg = view.findViewById(R.id.user_typeImg);

        sync_tag = view.findViewById(R.id.sync_tag);
        sync_tag.setOnClickListener(v -> sync());

        rv = view.findViewById(R.id.list);

        mAdapter = new UserRecordsAdapter(mContext, rowList, db.sysDao().isJalali(), new UserRecordsAdapter.recordsEventHandler() {
            @Override
            public void viewRecord(recordEntity record) {
                // A type-0 record with no raw file name has its data only on the server, so it is
                // downloaded before it can be opened.
                if (record.getRecord_type() == 0 && TextUtils.isEmpty(record.getRaw())) {

                    new download_df(mContext, record.getSync_id(), () -> {
                        Log.e("BriteTra", "onDone: ");

                        // Builds the stored file name from four record fields joined by dashes; a
                        // record of user 5 with sample rate 100 gives a name of the form
                        // 5-date-location-100.
                        String raw_name = record.getUser_id() + "-" +
                                record.getDate() + "-" +
                                record.getBody_location() + "-" +
                                record.getSample_rate();
                        Log.e("BriteTra", "raw_name: " + raw_name);
                        // The downloaded file sits at Temp/download in app-specific external
                        // storage and is moved into Synced under that name.
                        boolean success = new File(mContext.getExternalFilesDir("Temp") + "/download")
                                .renameTo(new File(mContext.getExternalFilesDir("Synced") + "/" + raw_name));

                        // Only a successful rename stores the name in the database and refreshes
                        // the list; on failure the record stays without raw data.
                        if (success) {
                            db.recordDao().setRaw(record.getId(), raw_name);
                            upDateList();
                        }
                    }).show(getFragmentManager(), "download_dialogFragment");
                } else {
                    Log.e("BriteTra", "viewRecord: " + record.getRecord_type());
                    Fragment nextFrag;
                    Bundle bundle = new Bundle();
                    bundle.putInt("recordId", record.getId());
                    bundle.putString("prevFragment", "profile");

                    // Type 0 opens report_fragment and every other type opens
                    // reportGoniometer_fragment; both receive the record's database id.
                    if (record.getRecord_type() == 0) {
                        nextFrag = new report_fragment();
                    } else {
                        nextFrag = new reportGoniometer_fragment();
                    }
                    nextFrag.setArguments(bundle);
                    getFragmentManager().beginTransaction()
                            .add(R.id.fm_body, nextFrag, "report_fragment")
                            .addToBackStack("report_fragment")
                            .commit();
                }
            }

            @Override
            public void deleteRecord(int position, int recordId) {
                Log.e("BriteTra", "on deleteRecord");
                // `position` is in the adapter and `recordId` is the database key. Only the key
                // goes to the dialog.
                new remove_df(mContext, 0, recordId, () -> {
                    Log.e("BriteTra", "deleteRecord: id= " + position + " recordId= " + recordId);
                    // The item is removed from the fragment's list and from the adapter at the
                    // same position, so the two stay in step.
                    rowList.remove(position);
                    mAdapter.remove(position);
                    // The empty placeholder appears once the last record is gone.
                    if (rowList.size() == 0) {
                        view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    }
                }).show(getFragmentManager(), "remove_dialogFragment");

            }
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);
    }

    private void fixHeader() {
        // Posting defers the work until the RecyclerView has been laid out.
        rv.post(() -> {
            view.findViewById(R.id.header).getHeight();

            // values are in dp. It will convert to px
            mAdapter.fixHeader(mPref.dpToPx(4),
                    mPref.dpToPx(1));

            // Replays the list's layout animation after the header sizes change.
            rv.scheduleLayoutAnimation();
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a getUserData still queued from onResume so it cannot run after teardown.
        mHandler.removeCallbacksAndMessages(null);
        if (mCall != null) {
            // After cancelling, onFailure sees isCanceled() and skips its UI work.
            mCall.cancel();
        }
        // onFailure skips closing the dialog for a cancelled call, so the same dialogLoading(0,
        // null) call is made here however the request ended.
        mPref.dialogLoading(0, null);
    }

    private void syncUser() {
        // Follows the same path as tapping the sync tag.
        sync();
    }

    private void importRecord() {
        // Restricts the file picker to .txt and .zip files.
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add("txt");
        extensions.add("zip");

        StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(getActivity())

                .allowCustomPath(true)
                .setType("file")
                .customFilter(extensions)

                .withFragmentManager(getActivity().getFragmentManager())
                .withMemoryBar(true)
                .build();

        chooser.show();

        chooser.setOnMultipleSelectListener(new StorageChooser.OnMultipleSelectListener() {
            @Override
            public void onDone(ArrayList<String> selectedFilePaths) {
                // Multi-selection passes the path list with a null single path; single selection
                // below does the reverse, so import_df gets exactly one of the two.
                new import_df(mContext, userId, null, selectedFilePaths).show(getFragmentManager(), "import_dialogFragment");
            }
        });

        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                Log.e("Exist file", new File(path).exists() + "");

                new import_df(mContext, userId, path, null).show(getFragmentManager(), "import_dialogFragment");
            }
        });
    }

    private void getUserData() {
        // Re-reads the user on each call so that edits saved elsewhere show up on resume.
        user = db.userDao().getUser(userId);
        final String[] userTypes = getResources().getStringArray(R.array.userType);

        // strImg stays null when the user has no image; getUserImage then receives null together
        // with the gender.
        if (user.getImage() != null) {
            hasImage = true;
            strImg = user.getImage();
        }
        PreferenceTools.getUserImage(strImg, user.getGender(), user_img, mContext);
        // Type 0 shows the athlete icon; any other type shows the patient icon.
        user_typeImg.setImageResource(user.getType() == 0 ? R.drawable.ic_athlete : R.drawable.ic_patient);

        full_name.setText(String.format(getString(R.string.user_full_name), user.getFirstName(), user.getLastName()));

        user_height.setText(String.format(getString(R.string.user_height), user.getHeight()));
        user_weight.setText(String.format(getString(R.string.user_weight), user.getWeight()));

        // The stored type is used directly as an index into the userType string array, so it must
        // fall within that array.
        user_type.setText(userTypes[user.getType()]);

        // Dates are formatted using the calendar flag from the sys table, the same flag the
        // adapter receives.
        user_birthday.setText(PreferenceTools.showDate(user.getBirthday(), db.sysDao().isJalali(), false, false));
        user_age.setText(String.format(getString(R.string.user_age), PreferenceTools.showAge(user.getBirthday())));

        PreferenceTools.syncStyle_user(user.isSyncedUser(), user.getSync_userId(), sync_tag, mContext);

        // A null or empty note hides both the note and the spacer above it.
        if (user.getNote() != null && user.getNote().length() > 0) {
            note.setText(user.getNote());
            note.setMovementMethod(new ScrollingMovementMethod());
        } else {
            view.findViewById(R.id.space).setVisibility(View.GONE);
            note.setVisibility(View.GONE);
        }
        // Runs on every profile load, so the record list is refreshed along with the header.
        upDateList();
    }

    private void sync() {
        // An already-synced user gets only a message, and no request is sent.
        if (!user.isSyncedUser()) {

            mTService = new Provider().getTService();
            mPref.dialogLoading(9, null);

            // With no server-side id yet, the user is created remotely; otherwise the existing
            // remote copy is updated with the same fields.
            if (TextUtils.isEmpty(user.getSync_userId())) {

                mCall = mTService.addUser(db.sysDao().getToken(),
                        user.getFirstName(), user.getLastName(), user.getNote(), user.getBirthday(),
                        user.getType(), user.getGender(), user.getWeight(), user.getHeight());
            } else {
                mCall = mTService.updateUser(db.sysDao().getToken(), user.getSync_userId(),
                        user.getFirstName(), user.getLastName(), user.getNote(), user.getBirthday(),
                        user.getType(), user.getGender(), user.getWeight(), user.getHeight());
            }
            // Retrofit on Android delivers this callback on the main thread, so it may touch the
            // views directly.
            mCall.enqueue(new Callback<RegisterModel>() {
                @Override
                public void onResponse(Call<RegisterModel> call, Response<RegisterModel> response) {
                    mPref.dialogLoading(0, null);

                    if (response.isSuccessful()) {

                        // A non-empty token in the body marks success: the user is flagged as
                        // synced locally with the returned sync id and reloaded, so later syncs
                        // see the new state.
                        if (!TextUtils.isEmpty(response.body().getToken())) {
                            db.userDao().syncUser(userId, true, response.body().getSync_id());
                            user = db.userDao().getUser(userId);
                            PreferenceTools.syncStyle_user(true, response.body().getSync_id(), sync_tag, mContext);
                            mPref.SnackMSG(response.body().getSuccess_msg(), 0);
                            Fragment fragment = getFragmentManager().findFragmentByTag("userList");
                            if (fragment != null) {
                                fragment.onResume();
                            }

                        } else if (!TextUtils.isEmpty(response.body().getError_msg())) {
                            // Otherwise the server's error message is shown if present, and a
                            // generic one if not.
                            mPref.SnackMSG(response.body().getError_msg(), 1);
                        } else {
                            mPref.SnackMSG(getString(R.string.network_api_unknow_problem), 1);
                        }
                    } else {
                        // A non-2xx HTTP status gets the generic API error.
                        mPref.SnackMSG(getString(R.string.network_api_error), 1);

                    }
                }

                @Override
                public void onFailure(Call<RegisterModel> call, Throwable t) {
                    // Calls cancelled by onDestroy are ignored; only real network failures close
                    // the dialog and report an error.
                    if (!call.isCanceled()) {

                        mPref.dialogLoading(0, null);
                        mPref.SnackMSG(getString(R.string.network_internet_error), 1);
                    }
                }
            });

        } else {
            mPref.SnackMSG("User is synced ...", 1);
        }
    }


    public void upDateList() {
        Log.e("BriteTra", "upDateList");
        // Replaces the list with a fresh query result and hands it to the adapter, so any earlier
        // in-place removals are superseded.
        rowList = db.recordDao().getAllRecordsByUserid(userId);
        Log.e("BriteTra", "User records: " + rowList.size());

        mAdapter.updateAdapterData(rowList);
        mAdapter.notifyDataSetChanged();
        // The empty placeholder shows exactly when the user has no records.
        view.findViewById(R.id.empty).setVisibility(rowList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "here");
        // Posted rather than run inline, so the reload happens after onResume returns; on first
        // display this repeats the load already done in onViewCreated.
        mHandler.post(this::getUserData);
    }
}
