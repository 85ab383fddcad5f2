/*
 * Binds stored record entities into RecyclerView cards. Each card shows a numbered title, a record
 * type tag, the date, body location, duration, sync status and import source. Records of type 1
 * are styled as goniometer reports with a placeholder duration. Any other type is styled as a live
 * recording with a formatted duration. Taps and long presses go to a recordsEventHandler as view
 * and delete requests. fixHeader sets the card margins, with a separate top margin for the first
 * row.
 */
package com.britetra.vertex.Utility.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.entities.recordEntity;

import java.util.List;

public class UserRecordsAdapter extends RecyclerView.Adapter<UserRecordsAdapter.mViewHolder> {

    private Context mContext;
    private List<recordEntity> results;
    private recordsEventHandler recordsEventHandler;
    private boolean isJalali = true;
    /**
     * These arrays are read once and indexed by the entity's integer codes, so those codes must
     * fall within the array bounds.
     */
    private final String[] recordType;
    private final String[] userType;
    private final String[] bodyLocation;

    private View itemView = null;
    /**
     * Both are zero until fixHeader is called, so by default the cards have no margins.
     */
    private int margin = 0;
    private int margin_top = 0;

    public UserRecordsAdapter(Context mContext, List<recordEntity> results, boolean isJalali,
                              recordsEventHandler recordsEventHandler) {
        this.results = results;
        this.recordsEventHandler = recordsEventHandler;
        this.isJalali = isJalali;
        this.mContext = mContext;
        recordType = mContext.getResources().getStringArray(R.array.recordType);
        userType = mContext.getResources().getStringArray(R.array.userType);
        bodyLocation = mContext.getResources().getStringArray(R.array.bodyLocations);

    }

    @NonNull
    @Override
    public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_record_dark, parent, false);

        return new mViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final mViewHolder holder, final int position) {

        final recordEntity result = results.get(position);

        itemView = holder.itemView;
        // The cast works because RecyclerView's item layout params extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        // Margins are reset on every bind because holders are recycled. For example,
        // fixHeader(120, 8) gives the first card a top margin of 120 and every other side of every
        // card 8.
        layoutParams.setMargins(margin, position == 0 ? margin_top : margin, margin, margin);
        // Needed so the new margins take effect on a view that may already be laid out.
        itemView.requestLayout();

        holder.mTitle.setText(String.format(mContext.getString(R.string.record_title), result.getId()));
        // The type branch below sets this label again, fixed to index 1 or 0.
        holder.record_type.setText(recordType[result.getRecord_type()]);
        holder.record_date.setText(PreferenceTools.showDate(result.getDate(), isJalali, true, false));
        holder.record_location.setText(bodyLocation[result.getBody_location()]);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordsEventHandler.viewRecord(result);
            }
        });

        if (result.getRecord_type() == 1) { // Goniometer record
            // Goniometer rows show a placeholder duration and use syncStyle_user for the status,
            // while live rows use syncStyle.
            holder.record_duration.setText("--:--:--");
            holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_report_goniometer));
            holder.record_type.setText(recordType[1]);
            holder.record_type.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_tag_goniometer));
            PreferenceTools.syncStyle_user(result.isSynced(),result.getSync_id(), holder.sync_status,mContext);
        } else {
            // getTime is passed to milliToTime, so it is treated as milliseconds.
            holder.record_duration.setText(PreferenceTools.milliToTime(result.getTime()));
            holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_report));
            holder.record_type.setText(recordType[0]);
            holder.record_type.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_tag_live));
            PreferenceTools.syncStyle(result.isSynced(),result.getSync_id(), holder.sync_status,mContext);

        }

        // Import source 1 or 2 gets a label, and any other value hides it. Hiding matters because
        // a recycled holder may still show an earlier label.
        if (result.getRecord_imported() == 1) {
            holder.record_imported.setText("from SD");
            holder.record_imported.setVisibility(View.VISIBLE);
        } else if (result.getRecord_imported() == 2) {
            holder.record_imported.setText("from Server");
            holder.record_imported.setVisibility(View.VISIBLE);
        } else {
            holder.record_imported.setVisibility(View.GONE);
        }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recordsEventHandler.deleteRecord(position,result.getId());
                // Returning true consumes the long press, so it does not also count as a click.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public void updateAdapterData(List<recordEntity> results) {
        // Keeps the caller's list reference, so a later clear() empties the caller's list as well.
        this.results = results;
        notifyDataSetChanged();
    }

    public void clear() {
        results.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not touch the list, so it expects the entry to be removed already. The range covers the
     * shifted rows: removing position 2 when 5 items remain refreshes 3 rows.
     */
    public void remove(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public static class mViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTitle,
                record_type,
                record_location,
                record_imported,
                record_date,
                record_duration,
                sync_status;
        private final ImageView icon;

        private mViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            record_type = view.findViewById(R.id.record_type);
            record_location = view.findViewById(R.id.record_locatin);
            record_imported = view.findViewById(R.id.record_imported);
            record_date = view.findViewById(R.id.record_date);
            record_duration = view.findViewById(R.id.record_duration);
            icon = view.findViewById(R.id.icon);
            sync_status = view.findViewById(R.id.sync_status);
        }
    }

    public interface recordsEventHandler {
        void viewRecord(recordEntity record);

        void deleteRecord(int position,int id);
    }

    /**
     * Stores the margins that onBindViewHolder reads and rebinds every row so they apply at once.
     */
    public void fixHeader(int margin_top, int margin) {
        this.margin = margin;
        this.margin_top = margin_top;
        notifyDataSetChanged();
    }
}
