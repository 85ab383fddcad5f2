/*
 * Bottom sheet for choosing one user. It loads every user from the Room database into a searchable
 * list and narrows the list as the search box changes. The tapped user goes to a
 * UserSelectListener before the sheet closes. The context and listener arrive only through the
 * constructor and live in fields; the context is also needed to build the adapter and reach the
 * database.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.UserSearchableAdapter;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Lists the users, filtered by the search text. A tap on a user hands it to the listener and
 * closes the sheet.
 */
public class selectUser_df extends BottomSheetDialogFragment {

    private UserSelectListener mListener;
    private Context mContext;

    public selectUser_df(Context context, UserSelectListener mListener) {
        this.mListener = mListener;
        this.mContext = context;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public selectUser_df() {
        this(null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is required below to open the database and build the adapter, so a sheet
        // without it cannot show anything.
        if (mContext == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_select_user, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getAll is called directly in onViewCreated, so the query runs on the main thread while
        // the sheet's view is being built.
        UserSearchableAdapter userAdapter = new UserSearchableAdapter(mContext,
                AppDatabase.getInstance(mContext).userDao().getAll(), false, (user, position) -> {
            if (mListener != null) {
                mListener.onSelected(user);
            }
            // The sheet is dismissed even when no listener is left, so a tap always closes it.
            dismiss();
        });
        ((ListView) view.findViewById(R.id.list)).setAdapter(userAdapter);

        ((EditText) view.findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters with the whole current text, not just the changed part.
                // Android's Filter does the work on a background thread and hands the result back
                // to the adapter on the main thread.
                userAdapter.getFilter().filter(s.toString());
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a tap arriving after detach does not call back into the caller that has
        // gone.
        mListener = null;
    }

    /**
     * Receives the userEntity that the adapter supplied for the tapped row.
     */
    public interface UserSelectListener {
        void onSelected(userEntity user);
    }
}
