/*
 * Lists every stored user from the local Room database and is the entry point to their profiles
 * and to creating, deleting and importing users. onViewCreated only builds the adapter and
 * listeners. The data itself is loaded by onResume through upDateList, which re-queries the whole
 * table. Each action that changes users ends either in that same reload or in an in-place removal
 * of one row.
 */
package com.britetra.vertex.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Fragment.DF_BottomSheet.profileUser_list_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.remove_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.sync_df;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.UsersAdapter;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.userEntity;

import java.util.ArrayList;
import java.util.List;

public class user_list_fragment extends Fragment {
    View view;

    private AppDatabase db;

    private ImageView btn_add;

    private RecyclerView rv;
    private List<userEntity> rowList = new ArrayList<>();
    private UsersAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment may keep its old view while being re-created after a replace, so that view
        // is detached from its parent before a new one is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        try {
            view = inflater.inflate(R.layout.fragment_user_list, container, false);
        } catch (InflateException e) {
            Log.e("BriteTra", "onCreateView: " + e.getMessage());
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = MainActivity.getDb();
        initView();
    }

    private void initView() {

        rv = view.findViewById(R.id.list);

        // rowList is still empty here; onResume fills it.
        mAdapter = new UsersAdapter(getContext(), rowList, db.sysDao().isJalali(), new UsersAdapter.usersEventHandler() {
            @Override
            public void viewProfile(int userID) {
                Bundle bundle = new Bundle();
                // user_fragment reads this userId key in onViewCreated; prevFragment is passed
                // along with it.
                bundle.putInt("userId", userID);
                bundle.putString("prevFragment", "userList");

                Fragment user_fragment = new user_fragment();
                user_fragment.setArguments(bundle);
                // The profile is added on top of this list under the tag profile, so this fragment
                // stays beneath it.
                getFragmentManager().beginTransaction()
                        .add(R.id.fm_body, user_fragment, "profile")
                        .addToBackStack("profile")
                        .commit();
            }

            @Override
            public void deleteUser(int position, int userID) {
                Log.e("BriteTra", "deleteUser");
                // Deletes one user by id; the profile screen uses the same dialog with mode 1 for
                // this.
                new remove_df(getContext(), 1, userID, () -> {
                    Log.e("BriteTra", "deleteRecord: " + position);
                    // Removes the row at the adapter position, then shows the empty placeholder if
                    // no rows remain.
                    rowList.remove(position);
                    mAdapter.notifyItemRemoved(position);
                    mAdapter.notifyDataSetChanged();
                    view.findViewById(R.id.empty).setVisibility(rowList.size() > 0 ? View.GONE : View.VISIBLE);
                }).show(getFragmentManager(), "remove_dialogFragment");
            }
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);

        view.findViewById(R.id.create_user).setOnClickListener(v -> {
            // Replacing removes this fragment's view; going back re-creates it, and onResume
            // reloads the users.
            getFragmentManager().beginTransaction()
                    .replace(R.id.fm_body, new user_add_fragment())
                    .addToBackStack("addUser")
                    .commit();
        });

        view.findViewById(R.id.btn_action).setOnClickListener(v -> {
            new profileUser_list_df(getContext(), selected -> {
                switch (selected) {
                    case R.id.btn_add_user:
                        Log.e("BriteTra", "initView: btn_add_user");
                        getFragmentManager().beginTransaction()
                                .replace(R.id.fm_body, new user_add_fragment())
                                .addToBackStack("addUser")
                                .commit();
                        break;

                    case R.id.btn_delete_users:
                        // Mode 2 with id 0 is used here, and afterwards the whole list is
                        // re-queried.
                        new remove_df(getContext(), 2, 0, () -> upDateList()).show(getFragmentManager(), "remove_dialogFragment");
                        break;

                    case R.id.btn_import_users:
                        new sync_df(getContext(), 0, 0, false, new sync_df.SyncListener() {
                            @Override
                            public void onSynced(int synced, int duplicated) {
                                Log.e("BriteTra", "onSynced: ");
                                upDateList();
                                Toast toast = Toast.makeText(getContext(), synced + " Users Synced, " + duplicated +" Duplicated", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            @Override
                            public void onToastMsg(String msg) {
                                // Any other message from the sync dialog is shown as a short
                                // centered toast.
                                Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }).show(getFragmentManager(), "sync_dialogFragment");

                        break;
                }
            }).show(getFragmentManager(), "profileUser_list_df");
        });

    }

    final void upDateList() {
        Log.e("BriteTra", "upDateList");
        // Reads all users again, so the list mirrors the table, including changes made from other
        // screens.
        rowList = db.userDao().getAll();
        Log.e("BriteTra", "Users number: " + rowList.size());

        mAdapter.updateAdapterData(rowList);
        mAdapter.notifyDataSetChanged();
        view.findViewById(R.id.empty).setVisibility(rowList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "yes");
        // Also runs on first display, which is where the list is first filled.
        upDateList();
    }
}
