/*
 * Lists users, each row with its own nested list of files, and forwards every action from a user
 * row or a file row to one dataItemHandler. The user_id field marks the selected user: only the
 * row with that id shows its files, and updateFiles sets it together with the file list. Each bind
 * records the bound row's id in current_userID and replaces mAdapter with a new files adapter for
 * that row. As a result, fileRemove and updateFiles act on the adapter of the row bound last.
 * Removing a file that leaves the selected user with none also drops that user's row.
 */
package com.britetra.vertex.Utility.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.entities.importEntity;

import java.util.ArrayList;
import java.util.List;

public class filemanager_usersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<importEntity> mList_users = new ArrayList<>();
    private List<importEntity> mList_files = new ArrayList<>();
    private final String[] userType;
    private final String[] bodyParts;
    private dataItemHandler callback;
    /**
     * user_id is the selected user and stays 0 until updateFiles sets it; current_userID is the id
     * of the row bound last.
     */
    private int user_id = 0, current_userID;
    /**
     * Points to the files adapter made by the most recent bind, not to the selected user's adapter
     * as such.
     */
    private filemanager_filesAdapter mAdapter;
    private boolean showFile = false, isJalali;

    /**
     * Both lists are kept by reference, so updateFiles and fileRemove work on the objects passed
     * in here or later.
     */
    public filemanager_usersAdapter(Context context, List<importEntity> list_user, List<importEntity> list_files, boolean isJalali, dataItemHandler listener) {
        mContext = context;
        callback = listener;
        this.isJalali = isJalali;

        mList_users = list_user;
        mList_files = list_files;

        userType = context.getResources().getStringArray(R.array.userType);
        bodyParts = mContext.getResources().getStringArray(R.array.bodyLocations);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_data_user, parent, false);
        return new UserViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, final int position) {
        final importEntity mEntity = mList_users.get(position);
        // Each bind overwrites this, so it tracks the row drawn last rather than the selected one.
        current_userID = mEntity.getUser_id();

        Log.e("RecyclerView", "users");
        UserViewHolder holder = (UserViewHolder) mholder;
        // A fresh layout manager is set on every bind, along with the new files adapter below.
        holder.mRV_files.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // A new files adapter is built over the whole mList_files on each bind, with this
        // adapter's calendar.
        mAdapter = new filemanager_filesAdapter(mContext, mEntity.getUser_id(), mEntity.isExist(), mList_files, isJalali, manageFile);

        holder.mRV_files.setAdapter(mAdapter);
        // Visibility is set in both branches because holders are reused across rows. For example,
        // with user 7 selected, the row for 7 shows its files and the row for 4 hides them.
        if (user_id == current_userID) {
            holder.mRV_files.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        } else {
            holder.mRV_files.setVisibility(View.GONE);
        }

        holder.mUserId.setText(String.format(mContext.getString(R.string.show_id), mEntity.getUser_id()));
        // Tapping a row only reports its id to the owner; the selection here changes only when
        // updateFiles is called.
        holder.itemView.setOnClickListener(view -> callback.onGet_dirFiles(mEntity.getUser_id()));

        // Known users show their picture and type. Type 0 picks the athlete icon and any other
        // value the patient icon, and the type also indexes the userType labels.
        if (mEntity.isExist()) {
            PreferenceTools.getUserImage(mEntity.getUser_image(), mEntity.getUser_gender(), holder.mImage, mContext);
            holder.mUserType_img.setImageResource(mEntity.getUser_type() == 0 ? R.drawable.ic_athlete : R.drawable.ic_patient);
            holder.mFullname.setText(mEntity.getUser_fullname());
            holder.mUserType.setText(userType[mEntity.getUser_type()]);
            holder.mUserType.setTextColor(mContext.getColor(R.color.textDesc));
            // Clearing the listener drops one that a reused holder may still carry from an unknown
            // user's row.
            holder.mUserAdd.setOnClickListener(null);
            holder.mUserAdd.setClickable(false);
        }else{
            // Unknown users get placeholder text and an add action that reports their id through
            // onAddUser.
            holder.mImage.setImageResource(R.drawable.ic_unknown);
            holder.mFullname.setText("Unknown");
            holder.mUserType_img.setImageResource(R.drawable.ic_user_add);
            holder.mUserType.setText("Create user");
            holder.mUserType.setTextColor(mContext.getColor(R.color.textTitle));
            holder.mUserAdd.setOnClickListener(view -> callback.onAddUser(mEntity.getUser_id()));
        }

        holder.mRemove.setOnClickListener(view -> callback.onRemoveDir(mEntity.getUser_id()));

    }


    @Override
    public int getItemCount() {
        return (mList_users == null) ? 0 : mList_users.size();

    }


    /**
     * Sets the selection and the file list, then redraws every row. The selection is also pushed
     * to mAdapter when it matches the row bound last, so mAdapter must already exist from an
     * earlier bind.
     */
    public void updateFiles(int user_id, List<importEntity> data) {
        Log.e("updateFiles: ", "user_id " + user_id + " current_userID:" + current_userID);
        this.user_id = user_id;
        mList_files = data;
        notifyDataSetChanged();
        if (user_id == current_userID)
            mAdapter.setUser_id(user_id);
    }

    /**
     * pos indexes mList_files, the whole list the file rows share, and must be in range. When the
     * selected user has no file left, user rows with that id are removed before the full redraw;
     * for example, removing user 7's only file also removes user 7's row.
     */
    public void fileRemove(int pos) {
        mList_files.remove(pos);
        mAdapter.notifyItemRemoved(pos);

        if (!user_hasFile()) {
            for (int i = 0; i < mList_users.size(); i++) {
                if (mList_users.get(i).getUser_id() == user_id)
                    mList_users.remove(i);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Scans the file list for any entry of the selected user; an empty list yields false.
     */
    private boolean user_hasFile() {
        for (int i = 0; i < mList_files.size(); i++) {
            if (mList_files.get(i).getUser_id() == user_id)
                return true;
        }
        return false;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView mDate, mBodyPart, mSize;
        private ImageView btn_import, btn_remove;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mDate = itemView.findViewById(R.id.item_date);
            mBodyPart = itemView.findViewById(R.id.item_body_part);
            mSize = itemView.findViewById(R.id.item_size);
            btn_import = itemView.findViewById(R.id.item_import);
            btn_remove = itemView.findViewById(R.id.item_remove);

        }

    }

    /**
     * Holds the user row's views, including the nested RecyclerView that each bind fills with a
     * files adapter.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImage, mUserType_img, mRemove;
        private TextView mFullname, mUserId, mUserType;
        private RecyclerView mRV_files;
        private LinearLayout mUserAdd;


        public UserViewHolder(View itemView) {
            super(itemView);

            mImage = itemView.findViewById(R.id.user_image);
            mFullname = itemView.findViewById(R.id.user_fullname);
            mUserId = itemView.findViewById(R.id.user_id);
            mUserId = itemView.findViewById(R.id.user_id);
            mUserAdd = itemView.findViewById(R.id.user_add);
            mUserType = itemView.findViewById(R.id.user_type);
            mUserType_img = itemView.findViewById(R.id.user_typeImg);
            mRemove = itemView.findViewById(R.id.btn_remove);

            mRV_files = itemView.findViewById(R.id.rv_files);

        }

    }

    /**
     * Receives the user-row actions directly and the file-row actions relayed through manageFile.
     */
    public interface dataItemHandler {
        void onAddUser(int user_id);

        void onRemoveDir(int user_id);

        void onGet_dirFiles(int user_id);

        void onRemoveRecord(int pos, String file_name, String dir_name);

        void onImportItem(int pos, String file_name, String dir_name, int size, int body_part, long date);

        void onBleItem(int pos, String file_name, String dir_name, int size, int body_part, long date);

        void onUnknown_user();


    }

    /**
     * Relays each file-row event unchanged to callback, so the owner handles user and file actions
     * through one interface.
     */
    filemanager_filesAdapter.dataItemHandler manageFile = new filemanager_filesAdapter.dataItemHandler() {
        @Override
        public void onRemoveRecord(int pos, String file_name, String dir_name) {
            callback.onRemoveRecord(pos, file_name, dir_name);
        }

        @Override
        public void onImportItem(int pos, String file_name, String dir_name, int size, int body_part, long date) {
            callback.onImportItem(pos, file_name, dir_name, size, body_part, date);
        }

        @Override
        public void onBleItem(int pos, String file_name, String dir_name, int size, int body_part, long date) {
            callback.onBleItem(pos, file_name, dir_name, size, body_part, date);
        }




        @Override
        public void onUnknown_user() {
            callback.onUnknown_user();
        }
    };


}
