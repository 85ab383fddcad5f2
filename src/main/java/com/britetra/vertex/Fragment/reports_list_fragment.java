/*
 * Shows the stored records in a RecyclerView and lets the user filter, open, delete, download and
 * import them. Each onResume posts upDateList, which reloads rowList from the Room database.
 * filter narrows rowList into a separate list for RecordsAdapter, so rowList keeps the unfiltered
 * rows while the adapter may show only a subset. The two filter choices live in int fields that
 * recordFilter_df reads and writes back through its callback, and mFilter shows how many of them
 * are active. Opening a record either downloads its raw file first or adds a report fragment on
 * the back stack.
 */
package com.britetra.vertex.Fragment;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Fragment.DF.import_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.download_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.recordFilter_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.remove_df;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.RecordsAdapter;
import com.britetra.vertex.Utility.Constant;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.codekidlabs.storagechooser.StorageChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class reports_list_fragment
        extends Fragment {


    /**
     * Badge holding the number of active filters (0 to 2). It is hidden when none are active.
     */
    private TextView mFilter;
    /**
     * Host activity, set in onAttach. It is used for external file directories, colors and the
     * download dialog, so those handlers rely on onAttach having run.
     */
    private Activity mContext;
    private    RecyclerView rv;
    /**
     * Inflated root, kept across onCreateView calls. initView, upDateList and the delete callback
     * look up their child views through it.
     */
    View view;
    private RecordsAdapter mAdapter;
    /**
     * Handler on the looper of the thread that builds the fragment. onResume posts list reloads to
     * it, and onDestroy clears them.
     */
    private final Handler mHandler = new Handler();
    /**
     * Full, unfiltered record list from the database. filter reads it, and the adapter receives
     * either this list or a filtered copy.
     */
    private List<recordEntity> rowList = new ArrayList<>();
    private AppDatabase db;
    /**
     * Both filters start as FILTER_NONE, which means no narrowing. They persist while the fragment
     * lives, so the filter dialog reopens with the last choice.
     */
    private int filter_bodyLocation = Constant.FILTER_NONE, filter_recordType = Constant.FILTER_NONE;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A root left over from an earlier call may still sit in its old parent and must be
        // detached before a new view is returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.fragment_reports_list, container, false);
        } catch (InflateException e) {
            Log.e("BriteTra", "onCreateView: " + e.getMessage());
        }


        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // db must be set before initView, because building the adapter reads isJalali from it.
        db = AppDatabase.getInstance(getContext());

        initView();
    }

    private void initView() {
        view.findViewById(R.id.btn_import)
                .setOnClickListener(vv -> importRecord());


        view.findViewById(R.id.btn_filter).setOnClickListener(vv -> {


            new recordFilter_df(getContext(), filter_bodyLocation, filter_recordType,
                    (recordType, body_location) -> {
                        filter_recordType = recordType;
                        filter_bodyLocation = body_location;
                        Log.e("BriteTra", "viewRecord type:" + filter_recordType + "|" + filter_bodyLocation);
                        // Counts the filters that are not FILTER_NONE. For example, a chosen body
                        // location with record type FILTER_NONE gives 1 and the badge shows "1";
                        // with both NONE the badge is hidden.
                        int filter_count = 0;
                        if (filter_bodyLocation != Constant.FILTER_NONE) ++filter_count;
                        if (filter_recordType != Constant.FILTER_NONE) ++filter_count;
                        if (filter_count > 0) {
                            mFilter.setText(String.valueOf(filter_count));
                            mFilter.setVisibility(View.VISIBLE);
                        } else mFilter.setVisibility(View.GONE);

                        filter(filter_recordType, filter_bodyLocation);
                    }).show(getFragmentManager(), "recordFilter_dialogFragment");

        });


        view.findViewById(R.id.new_record)
                .setOnClickListener(v -> MainActivity.btn_record());


        mFilter = view.findViewById(R.id.tv_filter);
        mFilter.setVisibility(View.GONE);

        rv = view.findViewById(R.id.list);

        // The adapter starts with the current rowList, which is empty on first creation; rows
        // arrive when onResume posts upDateList.
        mAdapter = new RecordsAdapter(getContext(), rowList, db.sysDao().isJalali(), new RecordsAdapter.recordsEventHandler() {
            @Override
            public void viewRecord(recordEntity record) {

                // A type 0 record with no stored raw file name has to have its raw data downloaded
                // before it can be opened.
                if (record.getRecord_type() == 0
                        && TextUtils.isEmpty(record.getRaw())) {


                    new download_df(mContext, record.getSync_id(), () -> {
                        Log.e("BriteTra", "onDone: ");
                        // The synced file name joins user id, date, body location and sample rate
                        // with hyphens. For example, user 3, body location 2 and sample rate 100
                        // give "3-<date>-2-100".
                        String raw_name = record.getUser_id() + "-" + record.getDate() + "-" + record.getBody_location() + "-" + record.getSample_rate();
                        Log.e("BriteTra", "raw_name: " + raw_name);
                        File rawFile_temp = new File(mContext.getExternalFilesDir("Temp") + "/download"),
                                rawFile_synced = new File(mContext.getExternalFilesDir("Synced") + "/" + raw_name);
                        // The downloaded file is moved from Temp into Synced. The raw name is
                        // stored and the list reloaded only if the move succeeds; otherwise the
                        // raw name stays empty and the next tap downloads again.
                        if (rawFile_temp.renameTo(rawFile_synced)) {
                            db.recordDao().setRaw(record.getId(), raw_name);
                            upDateList();
                            // The reloaded list keeps showing only the filtered rows.
                            filter(filter_recordType, filter_bodyLocation);
                        }


                    }).show(getFragmentManager(), "download_dialogFragment");
                } else {
                    // The report screen receives the record id and a tag naming this list as the
                    // fragment it came from.
                    Bundle bundle = new Bundle();
                    bundle.putInt("recordId", record.getId());
                    bundle.putString("prevFragment", "reportList");
                    Fragment fragment;
                    // Type 1 opens the goniometer report, and every other type opens the general
                    // report.
                    if (record.getRecord_type() == 1) {
                        fragment = new reportGoniometer_fragment();
                    } else {
                        fragment = new report_fragment();
                    }
                    fragment.setArguments(bundle);
                    Log.e("clicked", "reportId:" + record.getId() + " type: " + record.getRecord_type());
                    // The report is added over this fragment, not swapped in for it, so pressing
                    // back pops it and this list is shown again.
                    getFragmentManager().beginTransaction()
                            .add(R.id.fm_body, fragment, "report_fragment")
                            .addToBackStack("report_fragment")
                            .commit();
                }

            }

            @Override
            public void deleteRecord(int position, int id) {
                Log.e("BriteTra", "deleteRecord: ");
                // Once removal is confirmed, the row is dropped from rowList by id. This matches
                // the right record even when position indexes a filtered list.
                new remove_df(getContext(), 0, id, () -> {
                    Log.e("BriteTra", "deleteRecord: " + position);
                    rowList.removeIf(r -> r.getId() == id);
                    // Re-applies the current filters. With no filters active it calls upDateList,
                    // which reloads from the database.
                    filter(filter_recordType, filter_bodyLocation);
                    mAdapter.notifyItemRemoved(position);
                    mAdapter.notifyDataSetChanged();
                    // Visibility is judged on the full rowList, so the empty view stays hidden
                    // while a filter matches nothing but other rows exist.
                    view.findViewById(R.id.empty).setVisibility(rowList.size() > 0 ? View.GONE : View.VISIBLE);
                }).show(getFragmentManager(), "remove_dialogFragment");
            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);
    }


    /**
     * With both filters FILTER_NONE it reloads the full list. Otherwise it copies the matching
     * rows: if only one filter is set, that field must match; if both are set, both must match.
     * For example, filter type 1 with body location NONE keeps a type 1 row at any body location.
     */
    private void filter(int record_type, int body_location) {
        List<recordEntity> filterList = new ArrayList<>();
        if (record_type == Constant.FILTER_NONE && body_location == Constant.FILTER_NONE) {
            upDateList();
        } else {

            for (recordEntity record : rowList) {
                if (record_type == Constant.FILTER_NONE && record.getBody_location() == body_location)
                    filterList.add(record);
                else if (body_location == Constant.FILTER_NONE && record.getRecord_type() == record_type)
                    filterList.add(record);
                else if (record.getRecord_type() == record_type && record.getBody_location() == body_location)
                    filterList.add(record);

            }
            Log.e("BriteTra", "filter: " + filterList.size());
            mAdapter.updateAdapterData(filterList);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void upDateList() {
        // rowList is replaced by a new list from the database, and the adapter is handed that same
        // list.
        rowList = db.recordDao().getFullList();
        Log.e("BriteTra", "Users number: " + rowList.size());
        mAdapter.updateAdapterData(rowList);
        mAdapter.notifyDataSetChanged();
        view.findViewById(R.id.empty).setVisibility(rowList.size() > 0 ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "yes");
        // The reload is posted instead of called directly, so it runs after onResume returns.
        mHandler.post(this::upDateList);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("BriteTra", "onDestroy");

        // A null token removes every pending post, so no reload runs after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void importRecord() {
        // The chooser lists only .txt and .zip files.
        ArrayList<String> limited_extensions = new ArrayList<>();
        limited_extensions.add("txt");
        limited_extensions.add("zip");

        StorageChooser.Theme theme = new StorageChooser.Theme(getContext());

        // Three entries of the chooser's default color scheme are replaced with app colors before
        // it is applied.
        int[] scheme = theme.getDefaultScheme();
        scheme[2] = mContext.getColor(R.color.grey300);
        scheme[7] = mContext.getColor(R.color.grey300);
        scheme[13] = mContext.getColor(R.color.link);
        theme.setScheme(scheme);


        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(getActivity())
                .setType("file")
                .customFilter(limited_extensions)
                .allowCustomPath(true)
                .showFoldersInGrid(true)
                .withFragmentManager(getActivity().getFragmentManager())
                .withMemoryBar(true)
                .build();


        // Show dialog
        chooser.show();
        // On multiple select
        chooser.setOnMultipleSelectListener(new StorageChooser.OnMultipleSelectListener() {
            @Override
            public void onDone(ArrayList<String> selectedFilePaths) {
                // A multiple selection passes the path list with a null single path. The
                // single-select handler below does the reverse.
                new import_df(getContext(), 0,
                        null, selectedFilePaths)
                        .show(getFragmentManager(), "import_dialogFragment");
            }
        });


        // Get path of selected item
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                File rawFile = new File(path);
                Log.e("Exist file", "" + rawFile.exists());
                // One selected file: its path is given with a null list, and the file's existence
                // is only logged.
                new import_df(getContext(), 0,
                        path, null)
                        .show(getFragmentManager(), "import_dialogFragment");
            }
        });
    }


}
