/*
 * Shows synced goniometer records page by page and asks for the next page as the user scrolls near
 * the end. A null entry in the list is drawn as a progress row; any other entry is drawn as a
 * record with its date, body location and sync status. Two flags gate loading: once onLoadMore
 * fires, isLoading stays true until setLoaded is called, and setMore_available(false) stops
 * further requests. The owner replaces the list with updateAdapterData and must notify the adapter
 * itself, since that method does not.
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

import com.britetra.vertex.Connection.models.sync.GoniometerSynced;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Interface.OnLoadMoreListener;
import com.britetra.vertex.Utility.PreferenceTools;

import java.util.Collections;
import java.util.List;

public class syncGoniometer_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * There are two view types: real records and the loading placeholder used for null entries.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final String[] bodyLocation;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private boolean isJalali;

    private OnLoadMoreListener mOnLoadMoreListener;
    private SyncList_Listener mSyncList_Listener;

    private boolean isLoading = false;
    /**
     * How close to the end the last visible position may come before the next page is requested.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private boolean isMore_available = true;

    /**
     * Starts as an empty list, so counting and type lookups work before the first page arrives.
     */
    private List<GoniometerSynced> mData_list = Collections.emptyList();

    /**
     * The RecyclerView must already have a LinearLayoutManager, since it is cast here and queried
     * on every scroll. The last assignment of isJalali is the one that holds.
     */
    public syncGoniometer_Adapter(Context context, boolean isJalali, RecyclerView rv, SyncList_Listener listener) {
        this.isJalali = true;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mSyncList_Listener = listener;
        this.isJalali = isJalali;

        bodyLocation = context.getResources().getStringArray(R.array.bodyLocations);

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Both values are read fresh on each scroll event, since items may have been added
                // since the last one.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // While more is available, more data is requested once the last visible position
                // comes within visibleThreshold of the end. For example, with 20 items and the last visible
                // position at 18, the check 20 <= 18 + 2 holds and a load starts.
                if (isMore_available && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so no further load starts until
                    // setLoaded is called.
                    isLoading = true;

                }
            }
        });
    }

    /**
     * Swaps the list reference only; nothing is redrawn until the owner notifies the adapter.
     */
    public void updateAdapterData(List<GoniometerSynced> list) {
        this.mData_list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM)
            return new MainViewHolder(mLayoutInflater.inflate(R.layout.row_sync_goniometer, parent, false));
        else
            return new LoadingViewHolder(mLayoutInflater.inflate(R.layout.row_progress, parent, false));

    }

    @Override
    public int getItemViewType(int position) {
        // Null marks the loading row; for example, three records followed by a null show a spinner
        // at position 3.
        return mData_list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holders, final int position) {

        // Loading rows have nothing to bind, so only record rows are filled in.
        if (holders instanceof MainViewHolder) {
            final MainViewHolder holder = (MainViewHolder) holders;

            final GoniometerSynced mModel = mData_list.get(position);
            holder.mRecord_date.setText(PreferenceTools.showDate(mModel.getDate(), isJalali, true,false));

            // The body location is an index into the bodyLocations array and must be within its
            // bounds.
            holder.mBody_location.setText(bodyLocation[mModel.getBody_location()]);

            // Both branches set the tint and the label, because holders are reused between
            // duplicated and synced records.
            if (mModel.isDuplicated()) {
                holder.mStatus.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.yellowDark));
                holder.mSync_status.setText("Duplicated");
            } else {
                holder.mStatus.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.green));
                holder.mSync_status.setText("Synced");
            }
        }

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mData_list == null) ? 0 : mData_list.size();
    }

    /**
     * Called by the owner after a page has been added, to allow the next load.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Passing false stops all further load requests, for instance after the last page.
     */
    public void setMore_available(boolean more_available) {
        isMore_available = more_available;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }


    static class MainViewHolder extends RecyclerView.ViewHolder {
        private final TextView mRecord_date;
        private final TextView mBody_location;
        private final TextView mSync_status;
        private final AppCompatImageView mStatus;

        public MainViewHolder(View itemView) {
            super(itemView);
            this.mRecord_date = itemView.findViewById(R.id.record_date);
            this.mBody_location = itemView.findViewById(R.id.body_location);
            this.mSync_status = itemView.findViewById(R.id.sync_status);
            this.mStatus = itemView.findViewById(R.id.status);

        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);

        }
    }


    public interface SyncList_Listener {

        void onTouch(String file_name);

    }
}
