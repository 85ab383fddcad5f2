/*
 * Shows one stored goniometer record. It reads recordId and prevFragment from the arguments, loads
 * the record through the database shared by MainActivity, fills in the patient and record details,
 * and draws the chosen roll, pitch or yaw angle on a CircleProgress with an animated title. A
 * "more" menu offers edit, delete and upload, and the sync tag also starts an upload. After each
 * of these, onResume is called directly on the fragments tagged "profile" or "reportList"; a
 * delete also closes this screen. One Handler carries the delayed pop-back and the title
 * animation, and onDestroy clears all of its pending callbacks.
 */
package com.britetra.vertex.Fragment;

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
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Fragment.DF.recordEdit_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.remove_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.report_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.upload_df;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.progressbar.CircleProgress;
import com.makeramen.roundedimageview.RoundedImageView;

public class reportGoniometer_fragment extends Fragment {
    public String
            TAG = "report_fragment";


    /**
     * goniometerType picks which comma-separated value of the record's angle string is drawn: 0
     * roll, 1 pitch, 2 yaw, as set by the radio group.
     */
    private int
            recordId = 0,
            userId = 0,
            goniometerType = 0;

    private recordEntity
            record;

    View
            view;
    private ImageView
            btn_close;
    private TextView
            mSync_tag;
    private String
            full_name;
    private String prevFragment;

    private static float
            goniometer_speed_roll = 0F,
            goniometer_speed_pitch = 0F,
            goniometer_speed_yaw = 0F,
            goniometer_angle_roll = 0F,
            goniometer_angle_pitch = 0F,
            goniometer_angle_yaw = 0F;


    /**
     * Created with the constructing thread's Looper, so posted work runs on the main thread.
     */
    private final Handler
            mHandler = new Handler();

    private CircleProgress
            mGoniometer_progress;


    private AppDatabase
            db;
    private Activity
            mContext;
    private PreferenceTools
            mPref;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is an Activity; syncStyle later receives it.
        mContext = (Activity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending pop-back and any queued title updates, so none of them touch the views
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        // Unlike the register screen, an InflateException here is swallowed without logging.
        try {
            view = inflater.inflate(R.layout.fragment_report_goniometer, container, false);
        } catch (InflateException e) {
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preference tools and database come from MainActivity's static getters, so that activity
        // must have set them up first.
        mPref = MainActivity.getPrefTools();
        db = MainActivity.getDb();

        // The arguments must be present, or the next line throws; a missing recordId reads as 0.
        Bundle bundle = this.getArguments();
        recordId = bundle.getInt("recordId");
        prevFragment = bundle.getString("prevFragment");
        // initView must run first, because getRecordData passes mSync_tag to syncStyle.
        initView();
        getRecordData();
    }

    private void initView() {
        btn_close = view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(v -> getFragmentManager().popBackStackImmediate());
        mSync_tag = view.findViewById(R.id.sync_tag);
        mSync_tag.setOnClickListener(v -> upload());
        RadioGroup
                mGoniometer_type = view.findViewById(R.id.goniometer_type);
        // Changing the axis only switches the index and redraws from the already loaded record.
        mGoniometer_type.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.goniometer_roll) {
                goniometerType = 0;
                draw_angle();
            } else if (checkedId == R.id.goniometer_pitch) {
                goniometerType = 1;
                draw_angle();
            } else if (checkedId == R.id.goniometer_yaw) {
                goniometerType = 2;
                draw_angle();
            }
        });
    }


    private void getRecordData() {
        // The returned entity carries both record and user fields, such as names, birthday and
        // image, which are read below.
        record = db.recordDao().getRecordById_full(recordId);
        if (record == null) {
            // When no record exists, the back stack is popped through the handler after 10 ms
            // rather than inside this call.
            mHandler.postDelayed(() -> getFragmentManager().popBackStackImmediate(), 10);
            return;
        }

        userId = record.getUser_id();
        mPref.bodySelector(view, record.getBody_location());

        // These arrays are indexed directly by the stored gender, type, body location and record
        // type, so each stored value must fall inside its array.
        String[] bodyLocation = getResources().getStringArray(R.array.bodyLocations);
        String[] userTypeArray = getResources().getStringArray(R.array.userType);
        String[] userGender = getResources().getStringArray(R.array.gender);
        String[] recordType = getResources().getStringArray(R.array.recordType);

        // Kept in a field because the edit dialog shows it later.
        full_name = String.format(getString(R.string.user_full_name), record.getFirstName(), record.getLastName());
        ((TextView) view.findViewById(R.id.user_full_name)).setText(full_name);
        ((TextView) view.findViewById(R.id.user_desc)).setText(String.format(getString(R.string.user_type_age), userGender[record.getGender()], PreferenceTools.showAge(record.getBirthday())));
        ((TextView) view.findViewById(R.id.user_birthday)).setText(PreferenceTools.showDate(record.getBirthday(), db.sysDao().isJalali(), true, false));
        ((TextView) view.findViewById(R.id.user_type)).setText(userTypeArray[record.getType()]);
        ((TextView) view.findViewById(R.id.user_height)).setText(String.format(getString(R.string.user_height), record.getHeight()));
        ((TextView) view.findViewById(R.id.user_weight)).setText(String.format(getString(R.string.user_weight), record.getWeight()));
        ((TextView) view.findViewById(R.id.body_location)).setText(bodyLocation[record.getBody_location()]);

        ((TextView) view.findViewById(R.id.record_date)).setText(PreferenceTools.showDate(record.getDate(), db.sysDao().isJalali(), true, false));
        ((TextView) view.findViewById(R.id.record_type)).setText(recordType[record.getRecord_type()]);


        // Must be assigned before draw_angle, which writes to it.
        mGoniometer_progress = view.findViewById(R.id.goniometer_progress);
        draw_angle();
        RoundedImageView mUser_image = view.findViewById(R.id.user_image);
        PreferenceTools.getUserImage(record.getImage(), record.getGender(), mUser_image, getContext());

        ((TextView) view.findViewById(R.id.user_height)).setText(String.format(getString(R.string.user_height), record.getHeight()));
        ((TextView) view.findViewById(R.id.user_weight)).setText(String.format(getString(R.string.user_weight), record.getWeight()));

        view.findViewById(R.id.btn_more).setOnClickListener(v -> dialogMore());
        PreferenceTools.syncStyle(record.isSynced(), record.getSync_id(), mSync_tag, mContext);

    }

    /**
     * The angle string must hold at least goniometerType + 1 comma-separated numbers. For example,
     * with "30,45,60" and pitch selected, the value is 45, each step is 45/80 = 0.5625, and titles
     * from 0.5625 up to 45 are posted at 0, 10, … 790 ms.
     */
    private void draw_angle() {
        Log.e(TAG, "getRecordData getGoniometer_angle =>> " + record.getGoniometer_angle());
        String[] G_Angles = record.getGoniometer_angle().split(",");

        mGoniometer_progress.setValue(Float.parseFloat(G_Angles[goniometerType]));

        // Animate the title from 0 up to the selected angle in 80 steps
        mHandler.postDelayed(() -> {
            int count = 80;
            float value = Float.parseFloat(G_Angles[goniometerType]) / count;
            float sum = 0;
            for (int j = 0; j < count; j++) {
                sum += value;
                float finalSum = sum;
                mHandler.postDelayed(() -> mGoniometer_progress.setTitle(String.format(getString(R.string.goniometer_degree2), finalSum)), 10 * j);
            }
        }, 0);
    }

    private void dialogMore() {
        // The dialog's callback receives the id of the button that was tapped.
        report_df mDialogFragment = new report_df(getContext(), record.getRecord_type(), null, id -> {
            if (id == R.id.btn_edit) {
                recordEdit_df mDialogFragment_edit = new recordEdit_df(getContext(), record.getUser_id(), record.getBody_location(), record.getRecord_type(), full_name, (user_id, body_location, record_type) -> {
                    // this.recordId is the record being edited, while the other values are
                    // those chosen in the dialog. getRecordData then reloads and redraws the screen.
                    db.recordDao().editRecord(this.recordId, user_id, body_location, record_type);
                    getRecordData();
                    // Only the fragment named by prevFragment is notified, by calling its onResume
                    // directly.
                    if (prevFragment != null) {
                        if (prevFragment.equals("profile")) {
                            Fragment profileFragment = getFragmentManager().findFragmentByTag("profile");
                            if (profileFragment != null) profileFragment.onResume();
                        } else if (prevFragment.equals("reportList")) {
                            Fragment reportListFragment = getFragmentManager().findFragmentByTag("reportList");
                            if (reportListFragment != null) reportListFragment.onResume();
                        }
                    }

                });
                mDialogFragment_edit.show(getFragmentManager(), "recordEdit_dialogFragment");

            } else if (id == R.id.btn_delete) {

                // After the removal dialog reports completion, the originating list is notified
                // and the close button's handler pops this screen.
                remove_df mDialogFragment_remove = new remove_df(getContext(), 0, recordId, () -> {
                    if (prevFragment != null) {
                        if (prevFragment.equals("profile")) {
                            Fragment profileFragment = getFragmentManager().findFragmentByTag("profile");
                            if (profileFragment != null) profileFragment.onResume();
                        } else if (prevFragment.equals("reportList")) {
                            Fragment reportListFragment = getFragmentManager().findFragmentByTag("reportList");
                            if (reportListFragment != null) reportListFragment.onResume();
                        }
                    }
                    btn_close.performClick();
                });
                mDialogFragment_remove.show(getFragmentManager(), "remove_dialogFragment");

            } else if (id == R.id.btn_upload) {
                upload();
            }
        });
        mDialogFragment.show(getFragmentManager(), "report_dialogFragment");
    }

    /**
     * Three cases. A record that is synced and has a sync id only gets a message. A record whose
     * user has no sync user id is refused. Anything else opens the upload dialog.
     */
    private void upload() {
        Log.e(TAG, "getSync_userId: " + record.getSync_userId() + " getSync_id: " + record.getSync_id() + " isSynced: " + record.isSynced());
        if (record.isSynced() && !TextUtils.isEmpty(record.getSync_id()))
            mPref.SnackMSG("Record is Synced.", 1);
        else if (TextUtils.isEmpty(record.getSync_userId()))
            mPref.SnackMSG("Please Sync user first.", 1);
        else {
            upload_df mDialogFragment = new upload_df(getContext(), record, null, () -> {
                Log.e("onDone: ", "upload");
                // The record is reloaded so the tag shows the new sync state. Unlike edit and
                // delete, both tagged fragments are notified whatever prevFragment holds.
                record = db.recordDao().getRecordById_full(recordId);
                PreferenceTools.syncStyle(record.isSynced(), record.getSync_id(), mSync_tag, mContext);

                Fragment profileFragment = getFragmentManager().findFragmentByTag("profile");
                if (profileFragment != null) profileFragment.onResume();

                Fragment reportListFragment = getFragmentManager().findFragmentByTag("reportList");
                if (reportListFragment != null) reportListFragment.onResume();


            });
            mDialogFragment.show(getFragmentManager(), "upload_dialogFragment");
        }
    }
}
