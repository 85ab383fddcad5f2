/*
 * Shows stored users in a RecyclerView. Each row has a numbered title, full name, user type with
 * age, sync status and an image that PreferenceTools.getUserImage sets from the image and gender.
 * A tap asks usersEventHandler to show the profile by user id, and a long press asks it to delete
 * with position and id. updateAdapterData, removeUser and clear each change the list and rebind
 * every row.
 */
package com.britetra.vertex.Utility.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.mViewHolder> {

    private Context mContext;
    private List<userEntity> results;
    private usersEventHandler usersEventHandler;
    private boolean isJalali = true;
    private String[] userType;

    public UsersAdapter(Context mContext, List<userEntity> results, boolean isJalali,
                        usersEventHandler usersEventHandler) {
        this.results = results;
        this.usersEventHandler = usersEventHandler;
        this.isJalali = isJalali;
        this.mContext = mContext;
        // onBindViewHolder indexes this with getType(), so every user type must be a valid index
        // into R.array.userType.
        userType = mContext.getResources().getStringArray(R.array.userType);
    }

    @NonNull
    @Override
    public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user, parent, false);

        return new mViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final mViewHolder holder, final int position) {

        final userEntity result = results.get(position);

        // Each bind sets a new lambda, so a recycled holder opens the user it currently shows.
        holder.itemView.setOnClickListener(view -> usersEventHandler.viewProfile(result.getId()));

        holder.user_id.setText(String.format(mContext.getString(R.string.user_title), result.getId()));

        holder.user_fullname.setText(String.format(mContext.getString(R.string.user_full_name),
                result.getFirstName(),
                result.getLastName()));

        // Fills two format slots: the type label from userType and the age that
        // PreferenceTools.showAge computes from the birthday.
        holder.user_type.setText(String.format(mContext.getString(R.string.user_type_age),
                userType[result.getType()],
                PreferenceTools.showAge(result.getBirthday())));

        Log.e("Adapter", "getBirthday: " + result.getBirthday());

        PreferenceTools.syncStyle_user(result.isSyncedUser(),result.getSync_userId(), holder.sync_status,mContext);

        PreferenceTools.getUserImage(result.getImage(), result.getGender(), holder.user_icon, mContext);

        // Returning true consumes the long press, so no click follows it.
        holder.itemView.setOnLongClickListener(view -> {
            usersEventHandler.deleteUser(position, result.getId());
            return true;
        });

    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public void updateAdapterData(List<userEntity> results) {
        // Keeps the caller's list, so removeUser and clear change that list as well.
        this.results = results;
        notifyDataSetChanged();
    }

    /**
     * Matches by id, not object identity, so a different instance with the same id is removed too.
     */
    public void removeUser(userEntity user) {
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getId() == user.getId()) {
                results.remove(i);
            }
        }
        // A full refresh is used because the removed index is not tracked.
        notifyDataSetChanged();
    }

    public void clear() {
        results.clear();
        notifyDataSetChanged();
    }


    public class mViewHolder extends RecyclerView.ViewHolder {

        private TextView user_id,
                user_fullname,
                user_type,
                sync_status;
        private RoundedImageView user_icon;

        private mViewHolder(View view) {
            super(view);
            user_id = view.findViewById(R.id.user_id);
            user_fullname = view.findViewById(R.id.user_fullname);
            user_type = view.findViewById(R.id.user_type);
            user_icon = view.findViewById(R.id.user_icon);
            sync_status = view.findViewById(R.id.sync_status);

        }
    }

    public interface usersEventHandler {
        void viewProfile(int userId);

        void deleteUser(int position, int id);
    }

}
