/*
 * Shows one row per imported record, with its date, body-part label, file name and size, and turns
 * the row's three buttons into calls on a dataItemHandler supplied by the owner. The list passed
 * to the constructor is held and shown as is. updateFiles clears that list and refills it with the
 * records of one user id, and itemRemove drops a single row. Each callback carries the row
 * position, the file name and the record's user id as text.
 */
package com.britetra.vertex.Utility.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.entities.importEntity;

import java.util.ArrayList;
import java.util.List;

public class filemanager_filesAdapter extends RecyclerView.Adapter<filemanager_filesAdapter.mViewHolder> {
    private int user_id;
    private Context mContext;
    private List<importEntity> mList = new ArrayList<>();
    private final String[] userType;
    private final String[] bodyParts;
    private dataItemHandler callback;
    private final boolean isJalali;
    /**
     * When false, the BLE button reports an unknown user instead of passing the record on.
     */
    private final boolean isExist;

    /**
     * The string arrays are loaded once here, so binding only indexes them. The list is kept by
     * reference, so updateFiles and itemRemove change the caller's list object.
     */
    public filemanager_filesAdapter(Context context, int user_id, boolean isExist, List<importEntity> list, boolean isJalali, dataItemHandler listener) {
        this.mContext = context;
        this.callback = listener;
        this.mList = list;
        this.user_id = user_id;
        this.isJalali = isJalali;
        this.isExist = isExist;

        userType = context.getResources().getStringArray(R.array.userType);
        bodyParts = mContext.getResources().getStringArray(R.array.bodyLocations);

    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_data_item, parent, false);
        return new mViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final mViewHolder holder, final int position) {
        Log.e("onBindViewHolder: ", "files");

        // The position captured here is the one the click handlers below report, so it stays as of
        // this bind until the row is bound again.
        final importEntity entity = mList.get(position);

        holder.mDate.setText(PreferenceTools.showDate(entity.getDate(), isJalali, true, true));

        // The body part is an index into the bodyLocations array, so it must lie between 0 and the
        // array length minus one.
        holder.mBodyPart.setText(bodyParts[entity.getBody_part()]);
        holder.mFile_name.setText(entity.getFile_name());
        holder.mSize.setText(PreferenceTools.sizeCalculate(entity.getSize(), mContext));

        // The record's numeric user id is passed as text in the dir_name slot; for example, user
        // id 12 arrives as "12".
        holder.btn_remove.setOnClickListener(view -> callback.onRemoveRecord(position, entity.getFile_name(), String.valueOf(entity.getUser_id())));
        holder.btn_import.setOnClickListener(view -> {
            callback.onImportItem(position, entity.getFile_name(), String.valueOf(entity.getUser_id()), entity.getSize(), entity.getBody_part(), entity.getDate());
        });
        holder.btn_ble.setOnClickListener(view -> {
            // The record goes to onBleItem only for a known user; otherwise the owner just gets
            // onUnknown_user with no record details.
            if (isExist) {
                callback.onBleItem(position, entity.getFile_name(), String.valueOf(entity.getUser_id()), entity.getSize(), entity.getBody_part(), entity.getDate());
            } else {
                callback.onUnknown_user();
            }
        });


    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row layout, so every position reports type 0.
        return 0;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return (mList == null) ? 0 : mList.size();

    }


    /**
     * Keeps only the records whose user id equals the argument, in input order. For input ids 3,
     * 5, 3 and user_id 3, the list ends with the first and third records. The adapter's own
     * user_id field is not changed here.
     */
    public void updateFiles(List<importEntity> data, int user_id) {
        Log.e("updateFiles: user_id ", user_id + "");
        mList.clear();
        for (int i = 0; i < data.size(); i++) {
            Log.e("updateFiles: getUser_id ", data.get(i).getUser_id() + "");
            if (data.get(i).getUser_id() == user_id) {
                mList.add(data.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
        notifyDataSetChanged();
    }

    /**
     * pos must be a valid index. The full refresh after the removal notice rebinds the remaining
     * rows, so their click handlers pick up their new positions.
     */
    public void itemRemove(int pos) {
        mList.remove(pos);
        notifyItemRemoved(pos);
        notifyDataSetChanged();
    }


    /**
     * Looks up the row's text views once, so binding only sets text and listeners.
     */
    public static class mViewHolder extends RecyclerView.ViewHolder {

        private final TextView mDate;
        private final TextView mBodyPart;
        private final TextView mSize;
        private final TextView btn_import;
        private final TextView btn_remove;
        private final TextView btn_ble;
        private final TextView mFile_name;


        public mViewHolder(View itemView) {
            super(itemView);
            mFile_name = itemView.findViewById(R.id.file_name);
            mDate = itemView.findViewById(R.id.item_date);
            mBodyPart = itemView.findViewById(R.id.item_body_part);
            mSize = itemView.findViewById(R.id.item_size);
            btn_import = itemView.findViewById(R.id.item_import);
            btn_remove = itemView.findViewById(R.id.item_remove);
            btn_ble = itemView.findViewById(R.id.item_ble);

        }

    }

    /**
     * Implemented by the owner; dir_name carries the record's user id as text.
     */
    public interface dataItemHandler {
        void onRemoveRecord(int pos, String file_name, String dir_name);

        void onImportItem(int pos, String file_name, String dir_name, int size, int body_part, long date);

        void onBleItem(int pos, String file_name, String dir_name, int size, int body_part, long date);

        void onUnknown_user();

    }
}
