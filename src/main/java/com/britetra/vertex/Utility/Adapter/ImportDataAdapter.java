/*
 * Lists importDataEntity items as rows that can be imported, each showing file name, body
 * location, date and size. The location text indexes the bodyLocations string array with the
 * entity's body_location value, and the date is formatted by PreferenceTools.showDate with the
 * isJalali flag. Taps on the date, location, user label and import button are passed to
 * dataItemHandler with the row position, and each is ignored while the item's importing flag is
 * set. During an import, updatePercent writes progress into the entity and rebinds just that row.
 */
package com.britetra.vertex.Utility.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.entities.importDataEntity;

import java.util.List;

public class ImportDataAdapter extends RecyclerView.Adapter<ImportDataAdapter.mViewHolder> {

    private Context mContext;
    private List<importDataEntity> mList;
    /**
     * Passed as the second argument to PreferenceTools.showDate for every row.
     */
    private boolean isJalali;
    /**
     * Loaded once in the constructor. Each entity's body_location must lie between 0 and length
     * minus 1, or binding throws ArrayIndexOutOfBoundsException.
     */
    private String[] bodyParts;
    private dataItemHandler callback;

    public ImportDataAdapter(Context context, List<importDataEntity> mList,boolean isJalali,dataItemHandler handler) {
        this.mContext = context;
        this.callback = handler;
        this.mList = mList;
        this.isJalali=isJalali;
        this.bodyParts = context.getResources().getStringArray(R.array.bodyLocations);
    }


    @NonNull
    @Override
    public ImportDataAdapter.mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_import_record, parent, false);

        return new ImportDataAdapter.mViewHolder(view);
    }

    public static class mViewHolder extends RecyclerView.ViewHolder {

        TextView mFile_name;
        TextView mFull_name;
        TextView mLocation;
        TextView mDate;
        TextView mSize;
        TextView mBtn_import;

        public mViewHolder(@NonNull View itemView) {
            super(itemView);

            mFile_name=itemView.findViewById(R.id.file_name);
            mFull_name=itemView.findViewById(R.id.user_fullname);
            mLocation=itemView.findViewById(R.id.body_location);
            mDate=itemView.findViewById(R.id.record_date);
            mSize=itemView.findViewById(R.id.data_size);
            mBtn_import=itemView.findViewById(R.id.btn_import);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull mViewHolder holder, int position) {

        importDataEntity item=mList.get(position);

        holder.mFile_name.setText(item.getFile_name());
        holder.mLocation.setText(bodyParts[item.getBody_location()]);
        holder.mDate.setText(PreferenceTools.showDate(item.getDate(),isJalali,true,false));
        holder.mSize.setText(item.getSize());


        // Callbacks receive the position captured at bind time, and the isImporting check keeps
        // date, location and user edits from starting during an import.
        holder.mDate.setOnClickListener(v -> {
            if (!item.isImporting())
                callback.changeDate(position);
        });
        holder.mLocation.setOnClickListener(v -> {
            if (!item.isImporting())
                callback.changeBodyLocation(position);
        });
        // An empty user full name shows a toast and stops before the importing check, so the toast
        // also appears on a row that is importing.
        holder.mBtn_import.setOnClickListener(v -> {

            // A user must be selected before importing
            if(TextUtils.isEmpty(item.getUser_fullname())){
                Toast.makeText(mContext, "Please Select/Add user", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!item.isImporting())
                callback.onImport(position);
        });

        // With no user selected and none existing, the label offers "Add user" when
        // isUser_withRegex is true, passing getUser_id to addUser, or "Select user" otherwise. In
        // all other cases it shows the full name, and tapping it calls changeUser.
        if(!item.isUser_selected() && !item.isUser_exist()){
            holder.mBtn_import.setText("Import");
            holder.mFull_name.setTextColor(mContext.getResources().getColor(R.color.textTitle));
            holder.mFull_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_add,0,0,0);
            holder.mBtn_import.setBackground(mContext.getResources().getDrawable(R.drawable.button_orange_light_2));

            if (item.isUser_withRegex()){
                holder.mFull_name.setText("Add user");
                holder.mFull_name.setOnClickListener(v -> {
                    if (!item.isImporting())
                        callback.addUser(position,item.getUser_id());
                });
            }
            else{
                holder.mFull_name.setText("Select user");
                holder.mFull_name.setOnClickListener(v -> {
                        if (!item.isImporting())
                            callback.changeUser(position);
                });
            }
        }
        else{
            holder.mBtn_import.setText("Import");
            holder.mFull_name.setText(item.getUser_fullname());
            holder.mFull_name.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.mBtn_import.setBackground(mContext.getResources().getDrawable(R.drawable.button_orange_dark_2));
            holder.mFull_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_snipper,0,0,0);
            holder.mFull_name.setOnClickListener(v -> {
                if (!item.isImporting())
                    callback.changeUser(position);
            });
        }

        // Runs last so it overrides the button text and background set above; a percent of 45
        // shows "45%", while 0 or less shows "...".
        if (item.isImporting()) {

            if (item.getPercent() > 0)
                holder.mBtn_import.setText(item.getPercent() + "%");
            else
                holder.mBtn_import.setText("...");

            holder.mBtn_import.setBackground(mContext.getResources().getDrawable(R.drawable.button_orange_light_2));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        if(mList == null)
            return 0;
        return mList.size();
    }

    public void updateAdapterData(List<importDataEntity> list){

        this.mList=list;
        notifyDataSetChanged();
    }

    /**
     * Removes from the backing list first, so the notify calls report a list that already reflects
     * the removal.
     */
    public void itemRemove(int pos){

        mList.remove(pos);
        notifyItemRemoved(pos);
        notifyDataSetChanged();
    }

    /**
     * Only the one row is rebound; it shows the percentage only if the entity's importing flag is
     * set.
     */
    public void updatePercent(int position,int percent){

        mList.get(position).setPercent(percent);
        notifyItemChanged(position);
    }

    /**
     * Every callback gets the row position; addUser also receives the entity's user id.
     */
    public interface dataItemHandler{
        void onImport(int position);
        void changeDate(int position);
        void changeBodyLocation(int position);
        void changeUser(int position);
        void addUser(int position, int userId);
    }
}
