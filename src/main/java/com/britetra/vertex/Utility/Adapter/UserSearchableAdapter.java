/*
 * Supplies user rows to an adapter view and filters them by first or last name. Filtering builds a
 * new list from the full userList and puts it in userListFiltered, which getCount and getView
 * read, so the full list stays intact. When hasEmpty is set, a null entry is appended and drawn as
 * an empty choice. Tapping a real user reports the user and its position in the filtered list to a
 * UserAdapterListener.
 */
package com.britetra.vertex.Utility.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class UserSearchableAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private List<userEntity> userList;
    private List<userEntity> userListFiltered;
    private UserAdapterListener listener;

    public UserSearchableAdapter(Context context, List<userEntity> userList, boolean hasEmpty, UserAdapterListener listener) {
        this.mContext = context;
        this.listener = listener;
        this.userList = userList;
        // Both fields start as the same list object, so the null added below also shows before any
        // filtering.
        this.userListFiltered = userList;
        if (hasEmpty) {
            // Added to the caller's list, which must accept add. The null comes last, after all
            // users.
            this.userList.add(null);
        }
    }

    @Override
    public int getCount() {
        return userListFiltered.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            // Inflated with no parent, so the layout params of the row layout's root are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.row_user_searchable_dark, null, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final userEntity user = userListFiltered.get(position);
        // Null is the empty-choice row. The icon is greyed and it has no click listener.
        if (user != null) {
            holder.user_icon.clearColorFilter();
            holder.name.setText(String.format(mContext.getString(R.string.user_full_name),
                    user.getFirstName(),
                    user.getLastName()));
            PreferenceTools.getUserImage(user.getImage(), user.getGender(), holder.user_icon, mContext);
            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // position indexes userListFiltered, so after filtering it is not the
                            // index in the full list.
                            listener.onUserSelected(user, position);
                        }
                    }
            );
        } else {
            holder.user_icon.setColorFilter(ContextCompat.getColor(mContext, R.color.grey400));
            holder.name.setText(mContext.getString(R.string.user_empty_row));
            // Also removes a listener left behind on a recycled view.
            view.setOnClickListener(null);
        }

        return view;
    }

    private static class ViewHolder {
        private final TextView name;
        private final RoundedImageView user_icon;

        private ViewHolder(View row) {
            name = row.findViewById(R.id.name);
            user_icon = row.findViewById(R.id.user_icon);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                List<userEntity> filteredList;
                // An empty query restores the full list, including the empty row if there is one.
                if (charString.isEmpty()) {
                    filteredList = userList;
                } else {
                    filteredList = new ArrayList<>();
                    for (userEntity row : userList) {
                        // the empty row has no name to match
                        if (row == null) {
                            continue;
                        }

                        // match on first or last name
                        if (row.getFirstName().toLowerCase().contains(charString.toLowerCase()) ||
                                row.getLastName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                // performFiltering runs off the UI thread, so the list is handed over here and set
                // by publishResults on the UI thread, just before notifying.
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering only ever stores a List<userEntity> in
                // values.
                userListFiltered = (List<userEntity>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface UserAdapterListener {
        void onUserSelected(userEntity user, int position);
    }
}
