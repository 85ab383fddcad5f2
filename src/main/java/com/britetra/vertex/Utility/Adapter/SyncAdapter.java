/*
 * Lists synced records in a RecyclerView with endless scrolling. A scroll listener attached in the
 * constructor asks the OnLoadMoreListener for more data when the user nears the end. A null entry
 * in the data list is drawn as a progress-bar row. Other entries show the record date, body
 * location and a synced or duplicated status. The caller drives the paging cycle: it supplies the
 * list through updateAdapterData, calls setLoaded after each load so the next one can fire, and
 * calls setMore_available(false) when nothing is left to load.
 */
package com.britetra.vertex.Utility.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Connection.models.sync.DataSynced;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Interface.OnLoadMoreListener;
import com.britetra.vertex.Utility.PreferenceTools;

import java.util.Collections;
import java.util.List;

public class SyncAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type 0 is a record row and type 1 is the null placeholder that shows a progress bar.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private SyncAdapter.SyncList_Listener mSyncList_Listener;

    private final String[] bodyLocation;
    private boolean isJalali = true;

    private boolean isLoading;
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Starts as an empty immutable list, so getItemCount and getItemViewType work before any data
     * arrives.
     */
    private List<DataSynced> mData_list = Collections.emptyList();

    /**
     * While false, the scroll listener never calls onLoadMore.
     */
    boolean isMore_available = true;


    public SyncAdapter(Context context, boolean isJalali, RecyclerView mRecyclerView,
                       SyncAdapter.SyncList_Listener listener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mSyncList_Listener = listener;
        this.isJalali = isJalali;
        // onBindViewHolder indexes this directly with DataSynced.getBodyLocation(), so that value
        // must be a valid index into R.array.bodyLocations.
        bodyLocation = context.getResources().getStringArray(R.array.bodyLocations);

        // Read once here and used in every scroll callback, so a LinearLayoutManager must already
        // be set on the RecyclerView when the adapter is built.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(
                    RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // While more is available, load-more fires once the last visible position is
                // within visibleThreshold of the end. For example, 20 items with position 18 visible gives 20 <= 20. isLoading
                // then blocks further calls until setLoaded() is called.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (isMore_available && !isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is attached, so loading stays blocked until
                    // setLoaded is called.
                    isLoading = true;
                }
            }
        });

    }

    public void updateAdapterData(List<DataSynced> mTSync_list) {
        // Only swaps the reference and sends no notification, so rows change only when the caller
        // notifies the adapter.
        mData_list = mTSync_list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_ITEM ? new MainViewHolder(mLayoutInflater.inflate(R.layout.row_sync_record, parent, false))
                : new LoadingViewHolder(mLayoutInflater.inflate(R.layout.row_progress, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // A null element selects the loading row, so nulls in the list act only as placeholders.
        return mData_list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holders, final int position) {

        // Loading rows have nothing to bind, so only MainViewHolder rows are filled in.
        if (holders instanceof MainViewHolder) {
            MainViewHolder holder = (MainViewHolder) holders;

            final DataSynced dataNode = mData_list.get(position);

            holder.mRecord_date.setText(PreferenceTools.showDate(dataNode.getFileDate(), isJalali, true, false));
            holder.mBody_location.setText(bodyLocation[dataNode.getBodyLocation()]);
            int colorSelected;
            // Both branches set the tint and the label, so a recycled holder never keeps the
            // previous row's status. Duplicated records get dark yellow, all others green.
            if (dataNode.isDuplicated()) {
                colorSelected = R.color.yellowDark;
                holder.mStatus.setBackgroundTintList(ContextCompat.getColorStateList(mContext, colorSelected));
                holder.mSync_status.setText("Duplicated");
            } else {
                colorSelected = R.color.green;
                holder.mStatus.setBackgroundTintList(ContextCompat.getColorStateList(mContext, colorSelected));
                holder.mSync_status.setText("Synced");
            }

        }

    }

    @Override
    public int getItemCount() {
        // Also returns 0 if a null list was passed to updateAdapterData.
        return mData_list == null ? 0 : mData_list.size();
    }

    /**
     * Call this after each load finishes. Until then the scroll listener will not fire onLoadMore
     * again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setMore_available(boolean more_available) {
        isMore_available = more_available;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface SyncList_Listener {
        void onTouch(String itemUUID);
    }


    static class MainViewHolder extends RecyclerView.ViewHolder {
        private final TextView mRecord_date, mSync_status, mBody_location;
        private final AppCompatImageView mStatus;

        public MainViewHolder(View itemView) {
            super(itemView);
            mRecord_date = itemView.findViewById(R.id.record_date);
            mBody_location = itemView.findViewById(R.id.body_location);
            mSync_status = itemView.findViewById(R.id.sync_status);
            mStatus = itemView.findViewById(R.id.status);
        }
    }

    /**
     * Holder for the null placeholder row. The progress bar is looked up but not bound to
     * anything.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
