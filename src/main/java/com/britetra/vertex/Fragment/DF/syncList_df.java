/*
 * Shows a dialog that fetches a user's remote recordings page by page and imports the ones not yet
 * stored locally. The constructor's type_import picks the path: 1 runs getData with the IMU
 * adapter, 2 runs getData_goniometer with the goniometer adapter, and any other value builds no
 * list. Each request appends a null marker, then sends the stored token, sync_userId and current
 * page. The reply inserts unseen records into the Room record table, flags the rest as duplicates,
 * appends all of them to the list and advances page. The adapter's load-more callback starts the
 * next request, gated by isLoaded, and onDestroy cancels pending calls.
 */
package com.britetra.vertex.Fragment.DF;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Connection.models.sync.DataModel;
import com.britetra.vertex.Connection.models.sync.DataSynced;
import com.britetra.vertex.Connection.models.sync.GoniometerModel;
import com.britetra.vertex.Connection.models.sync.GoniometerSynced;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.SyncAdapter;
import com.britetra.vertex.Utility.Adapter.syncGoniometer_Adapter;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.Interface.OnLoadMoreListener;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class syncList_df extends DialogFragment {

    public static final String TAG = ("syncList_dialogFragment");

    /**
     * Rows for each import type; every page is appended here, and a trailing null stands for a
     * request in flight.
     */
    private final List<DataSynced> mData_IMU = new ArrayList<>();
    private final List<GoniometerSynced> mData_goniometer = new ArrayList<>();

    /**
     * Latest request per type, kept so onDestroy can cancel it and the callbacks can ask whether
     * it was canceled.
     */
    private Call<DataModel> mCall_data;
    private Call<GoniometerModel> mCall_goniometer;
    private final Context mContext;
    private AppDatabase db;
    private Service mTService;
    private TextView mSync_counter;

    private SyncAdapter mAdapter_IMU;
    private syncGoniometer_Adapter mAdapter_Goniometer;

    /**
     * page is the zero-based page number sent with the next request.
     */
    private int page = 0, user_id, type_import;
    private final String sync_userId;
    /**
     * True while a request is running or after the server reported the last page; load-more
     * requests are skipped while it is true.
     */
    private boolean isLoaded = false;

    /**
     * Running totals across all pages: i_synced counts inserted records and is shown in
     * sync_counter, while i_duplicated counts records already stored and is only logged.
     */
    private int i_synced = 0, i_duplicated = 0;

    /**
     * user_id is written onto each inserted record, while sync_userId both selects whose records
     * the server lists and is written onto each record.
     */
    public syncList_df(Context context, int user_id, String sync_userId, int type_import) {
        mContext = context;
        this.user_id = user_id;
        this.sync_userId = sync_userId;
        this.type_import = type_import;
    }

    /** The system re-creates a shown dialog with this, without the caller's values: onCreate then closes it. */
    public syncList_df() {
        this(null, 0, null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapters and toasts below all use mContext, so a dialog without one is closed here.
        if (mContext == null) dismiss();
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        return inflater.inflate(R.layout.df_sync, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());

        // db and mTService must be set before the adapters are built, since each adapter
        // constructor reads isJalali from db and the first load reads the token.
        db = BSN_Application.getDB();
        mTService = new Provider().getTService();

        mSync_counter = view.findViewById(R.id.sync_counter);

        RecyclerView mRecyclerView = view.findViewById(R.id.list);

        page = 0;
        LinearLayoutManager ln = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(ln);

        // Only values 1 and 2 build a list; for any other type_import the RecyclerView gets no
        // adapter and nothing is requested.
        if (type_import == 1) {
            mAdapter_IMU = new SyncAdapter(mContext, db.sysDao().isJalali(), mRecyclerView, new SyncAdapter.SyncList_Listener() {
                @Override
                public void onTouch(String msg) {
                }
            });

            isLoaded = true;

            mRecyclerView.setAdapter(mAdapter_IMU);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setNestedScrollingEnabled(false);

            if (page != 0) {
                mData_IMU.clear();
                isLoaded = false;
            }

            // getData sets isLoaded itself, so the listener attached below cannot start a second
            // request until this first one answers.
            getData();

            // This list already holds the null marker appended by getData when the adapter
            // receives it.
            mAdapter_IMU.updateAdapterData(mData_IMU);
            mAdapter_IMU.notifyDataSetChanged();

            mAdapter_IMU.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // isLoaded is false only after a successful non-last page or a failed request,
                    // so scrolling then fetches the next page or retries the same one.
                    if (!isLoaded) {
                        getData();
                    }
                }
            });
        } else if (type_import == 2) {
            // Same flow as the IMU branch, with goniometer rows, mData_goniometer and
            // getData_goniometer.
            mAdapter_Goniometer = new syncGoniometer_Adapter(mContext, db.sysDao().isJalali(), mRecyclerView, new syncGoniometer_Adapter.SyncList_Listener() {
                @Override
                public void onTouch(String msg) {
                }
            });

            isLoaded = true;

            mRecyclerView.setAdapter(mAdapter_Goniometer);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setNestedScrollingEnabled(false);

            if (page != 0) {
                mData_goniometer.clear();
                isLoaded = false;
            }

            getData_goniometer();

            mAdapter_Goniometer.updateAdapterData(mData_goniometer);
            mAdapter_Goniometer.notifyDataSetChanged();

            mAdapter_Goniometer.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!isLoaded) {
                        getData_goniometer();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any request still running; the callbacks' isCanceled checks then skip their
        // error handling, so views of the closed dialog are not touched.
        if (mCall_data != null)
            mCall_data.cancel();

        if (mCall_goniometer != null)
            mCall_goniometer.cancel();

        // Calls onResume on the fragment tagged "profile", if one is found, so its resume logic
        // runs again after the import.
        Fragment profileFragment = getFragmentManager().findFragmentByTag("profile");
        if (profileFragment != null)
            profileFragment.onResume();
    }


    /**
     * Requests one page of IMU files for sync_userId and imports those not yet in the local record
     * table. It needs db, mTService and mAdapter_IMU, which onViewCreated sets.
     */
    private void getData() {
        isLoaded = true;

        // The null entry marks the request in flight; each handled reply removes it as the list's
        // last item.
        mData_IMU.add(null);
        mAdapter_IMU.notifyItemInserted(mData_IMU.size() - 1);

        mCall_data = mTService.getData_list(db.sysDao().getToken(), sync_userId, page);
        mCall_data.enqueue(new Callback<DataModel>() {
            @Override
            public void onResponse(final Call<DataModel> call, final Response<DataModel> response) {
                if (response.isSuccessful()) {
                    List<DataSynced> data = response.body().getDataList();

                    Log.e(TAG,"isSuccessful: "+data.size());
                    // The server's last-page flag becomes isLoaded: a non-last page sets it false
                    // so the next scroll may load again, while the last page leaves it true and
                    // later load-more calls do nothing.
                    isLoaded = response.body().isLast();


                    // A page with no items skips the import loop; the else branch only removes the
                    // marker and shows a toast, and page stays unchanged.
                    if (data.size() > 0) {
                        Log.e(TAG,"data: "+data.size());
                        for (int i = 0; i < data.size(); i++) {
                            DataSynced item = data.get(i);

                            // FileId is the key checked against existing local records, so a file
                            // imported by an earlier sync or page is flagged as a duplicate and is
                            // not inserted again.
                            if (!db.recordDao().isRecordExist(item.getFileId())) {
                                recordEntity newRecord = new recordEntity();
                                newRecord.newRecord_syncIMU(user_id, sync_userId,
                                        item.getFileId(), item.getBodyLocation(), "",
                                        item.getSampleRate(), item.getFileDate(), 0L);
                                db.recordDao().add(newRecord);

                                i_synced += 1;
                                // The flag stays on the item, which is then added to the list, so
                                // every row carries whether it was inserted now or already
                                // existed.
                                data.get(i).setDuplicated(false);
                                Log.d(i_synced + " -> record", item.getFileName() + " syncID: " + item.getFileId());
                            } else {
                                i_duplicated += 1;
                                data.get(i).setDuplicated(true);
                                Log.e(i_duplicated + " -> duplicated", item.getFileName() + " syncID: " + item.getFileId());
                            }

                        }

                        // The marker goes first; since size is read after the removal it equals
                        // the removed index, e.g. 5 rows plus the marker shrink to 5 and item 5 is
                        // reported removed.
                        mData_IMU.remove(mData_IMU.size() - 1);
                        mAdapter_IMU.notifyItemRemoved(mData_IMU.size());

                        mData_IMU.addAll(data);

                        // New rows start where the old list ended: with 5 rows kept and 10
                        // received the size is 15, so positions 5 through 14 are reported
                        // inserted.
                        mAdapter_IMU.notifyItemRangeInserted(mData_IMU.size() - data.size(), data.size());
                        mAdapter_IMU.notifyDataSetChanged();
                        mAdapter_IMU.setLoaded();

                        mSync_counter.setText(String.valueOf(i_synced));

                        // page advances only after a non-empty successful page, so a failed or
                        // empty page is asked for again on the next load.
                        page += 1;
                    } else {
                        //no more data
                        mData_IMU.remove(mData_IMU.size() - 1);
                        mAdapter_IMU.notifyItemRemoved(mData_IMU.size());
                        mAdapter_IMU.notifyDataSetChanged();
                        mAdapter_IMU.setLoaded();
                        Toast.makeText(mContext, "No data available ...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An HTTP error resets isLoaded so the same page can be retried on the next
                    // scroll; page is not advanced.
                    if (!mCall_data.isCanceled()) {
                        isLoaded = false;
                        mData_IMU.remove(mData_IMU.size() - 1);
                        mAdapter_IMU.notifyItemRemoved(mData_IMU.size());
                        mAdapter_IMU.notifyDataSetChanged();
                        mAdapter_IMU.setLoaded();
                        Toast.makeText(mContext, getString(R.string.network_api_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(final Call<DataModel> call, final Throwable t) {
                // Failures such as no connection take the same path as an HTTP error but show the
                // internet error message; a call canceled by onDestroy also arrives here and is
                // skipped.
                if (!mCall_data.isCanceled()) {
                    isLoaded = false;
                    mData_IMU.remove(mData_IMU.size() - 1);
                    mAdapter_IMU.notifyItemRemoved(mData_IMU.size());
                    mAdapter_IMU.notifyDataSetChanged();
                    mAdapter_IMU.setLoaded();
                    Toast.makeText(mContext, getString(R.string.network_internet_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Goniometer twin of getData, with the same marker, paging and isLoaded rules, using the
     * goniometer endpoint and mAdapter_Goniometer.
     */
    private void getData_goniometer() {
        isLoaded = true;

        mData_goniometer.add(null);
        mAdapter_Goniometer.notifyItemInserted(mData_goniometer.size() - 1);

        mCall_goniometer = mTService.getData_list_goniometer(db.sysDao().getToken(), sync_userId, page);
        mCall_goniometer.enqueue(new Callback<GoniometerModel>() {
            @Override
            public void onResponse(final Call<GoniometerModel> call, final Response<GoniometerModel> response) {
                if (response.isSuccessful()) {
                    List<GoniometerSynced> data = response.body().getDataList();

                    Log.e(TAG,"isSuccessful: "+data.size());
                    isLoaded = response.body().isLast();

                    if (data.size() > 0) {
                        Log.e(TAG,"data: "+data.size());
                        for (int i = 0; i < data.size(); i++) {
                            GoniometerSynced item = data.get(i);

                            // Here sync_id is the key, checked with the same isRecordExist call
                            // that the IMU path uses for file IDs.
                            if (!db.recordDao().isRecordExist(item.getSync_id())) {
                                recordEntity newRecord = new recordEntity();
                                newRecord.newRecord_syncGoniometer(user_id, sync_userId,
                                        item.getSync_id(),
                                        item.getGoniometer_speed(),
                                        item.getGoniometer_angle(),
                                        item.getBody_location(),
                                        item.getDate());
                                db.recordDao().add(newRecord);

                                i_synced += 1;
                                data.get(i).setDuplicated(false);
                                Log.d(i_synced + " -> record", item.getGoniometer_speed() + " syncID: " + item.getSync_id());
                            } else {
                                i_duplicated += 1;
                                data.get(i).setDuplicated(true);
                                Log.e(i_duplicated + " -> duplicated", item.getGoniometer_speed() + " syncID: " + item.getSync_id());
                            }

                        }

                        // Marker removal and the inserted range follow the same index arithmetic
                        // as the IMU path.
                        mData_goniometer.remove(mData_goniometer.size() - 1);
                        mAdapter_Goniometer.notifyItemRemoved(mData_goniometer.size());

                        mData_goniometer.addAll(data);

                        mAdapter_Goniometer.notifyItemRangeInserted(mData_goniometer.size() - data.size(), data.size());
                        mAdapter_Goniometer.notifyDataSetChanged();
                        mAdapter_Goniometer.setLoaded();

                        mSync_counter.setText(String.valueOf(i_synced));

                        // As in getData, page moves on only after a non-empty successful page.
                        page += 1;
                    } else {
                        //no more data
                        mData_goniometer.remove(mData_goniometer.size() - 1);
                        mAdapter_Goniometer.notifyItemRemoved(mData_goniometer.size());
                        mAdapter_Goniometer.notifyDataSetChanged();
                        mAdapter_Goniometer.setLoaded();
                        Toast.makeText(mContext, "No data available ...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An HTTP error frees isLoaded for a retry of the same page unless the call
                    // was canceled.
                    if (!mCall_goniometer.isCanceled()) {
                        isLoaded = false;
                        mData_goniometer.remove(mData_goniometer.size() - 1);
                        mAdapter_Goniometer.notifyItemRemoved(mData_goniometer.size());
                        mAdapter_Goniometer.notifyDataSetChanged();
                        mAdapter_Goniometer.setLoaded();
                        Toast.makeText(mContext, getString(R.string.network_api_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(final Call<GoniometerModel> call, final Throwable t) {
                // Network failures and calls canceled by onDestroy land here; only the former
                // touch the list and show a toast.
                if (!mCall_goniometer.isCanceled()) {
                    isLoaded = false;
                    mData_goniometer.remove(mData_goniometer.size() - 1);
                    mAdapter_Goniometer.notifyItemRemoved(mData_goniometer.size());
                    mAdapter_Goniometer.notifyDataSetChanged();
                    mAdapter_Goniometer.setLoaded();
                    Toast.makeText(mContext, getString(R.string.network_internet_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
