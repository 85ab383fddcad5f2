/*
 * Lists recordEntity rows, each showing the record id, the user's first and last name, the date,
 * the duration, a type tag, the import source and a sync status. Records with type 1 get the
 * goniometer icon, tag and recordType[1] text, and PreferenceTools.syncStyle_user styles their
 * sync status. All other records are shown as live records with recordType[0], a duration from
 * PreferenceTools.milliToTime and PreferenceTools.syncStyle. A tap passes the record to
 * viewRecord, and a long press passes the bound position and record id to deleteRecord.
 */
package com.britetra.vertex.Utility.Adapter;

import android.annotation.SuppressLint;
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

public class RecordsAdapter extends RecyclerView.Adapter<RecordsAdapter.mViewHolder> {
    /**
     * Indexes 0 and 1 are read in onBindViewHolder, so the recordType array resource needs at
     * least two entries.
     */
    private final String[] recordType;
    /**
     * The initial true is always replaced by the constructor argument.
     */
    private boolean isJalali = true;
    private List<recordEntity> results;
    private final recordsEventHandler recordsEventHandler;
    private final Context mContext;


    public RecordsAdapter(Context context, List<recordEntity> results,boolean isJalali, recordsEventHandler recordsEventHandler) {
        this.results = results;
        this.recordsEventHandler = recordsEventHandler;
        this.isJalali=isJalali;
        this.mContext=context;
        this.recordType = context.getResources().getStringArray(R.array.recordType);
    }


    @NonNull
    @Override
    public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_record_dark, parent, false);

        return new mViewHolder(view);
    }

    public static class mViewHolder extends RecyclerView.ViewHolder {
        private final TextView record_id;
        private final TextView record_type;
        private final TextView record_imported;
        private final TextView user_fullname;
        private final TextView record_date;
        private final TextView record_duration;
        private final ImageView icon;
        private final TextView sync_status;

        private mViewHolder(@NonNull View view) {
            super(view);

            record_id = view.findViewById(R.id.record_id);
            record_type = view.findViewById(R.id.record_type);
            record_imported = view.findViewById(R.id.record_imported);
            user_fullname = view.findViewById(R.id.user_fullname);
            record_date = view.findViewById(R.id.record_date);
            record_duration = view.findViewById(R.id.record_duration);
            icon = view.findViewById(R.id.icon);
            sync_status = view.findViewById(R.id.sync_status);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull mViewHolder holder, int position) {

        final recordEntity result = results.get(position);

        // Both texts come from format string resources: record_title takes the id, and
        // user_full_name takes first and last name in that order.
        holder.record_id.setText(String.format(mContext.getString(R.string.record_title),result.getId()));
        holder.user_fullname.setText(String.format(mContext.getString(R.string.user_full_name),result.getFirstName(),result.getLastName()));
        holder.record_date.setText(PreferenceTools.showDate(result.getDate(),isJalali,true,false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordsEventHandler.viewRecord(result);
            }
        });

        // goniometer
        if (result.getRecord_type() == 1){

            // Goniometer rows show a fixed placeholder instead of a formatted getTime value.
            holder.record_duration.setText("--:--:--");
            holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_report_goniometer));
            holder.record_type.setText(recordType[1]);
            holder.record_type.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_tag_goniometer));

            PreferenceTools.syncStyle_user(result.isSynced(),result.getSync_id(),holder.sync_status,mContext);
        }
        else{// Live Record

            holder.record_duration.setText(PreferenceTools.milliToTime(result.getTime()));
            holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_report));
            holder.record_type.setText(recordType[0]);
            holder.record_type.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_tag_live));

            PreferenceTools.syncStyle(result.isSynced(),result.getSync_id(),holder.sync_status,mContext);
        }

        // Check from where the record was imported and set text
        if (result.getRecord_imported() == 1){
            holder.record_imported.setText("from SD");
            holder.record_imported.setVisibility(View.VISIBLE);
        }
        else if (result.getRecord_imported() == 2){
            holder.record_imported.setText("from Server");
            holder.record_imported.setVisibility(View.VISIBLE);
        }
        else
            holder.record_imported.setVisibility(View.GONE);

        // set remove record callback
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener does not also fire
                // and open the record.
                recordsEventHandler.deleteRecord(position,result.getId());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void updateAdapterData(List<recordEntity> results){

        this.results=results;
        notifyDataSetChanged();
    }

    /**
     * Empties the list that was passed in, not a copy.
     */
    public void clear() {
        results.clear();
        notifyDataSetChanged();
    }

    public interface recordsEventHandler{
        void viewRecord(recordEntity record);
        void deleteRecord(int position,int recordId);
    }
}
