/*
 * Holds the edited user id, location and record type in fields that start from the constructor
 * values. They change through the user list, the picker and the type-row listeners until save
 * passes them on. Body location is shown twice, as a named entry on a picker wheel and as a tinted
 * part of a body image, and the picker listener keeps the two in step through bodySelector. The
 * user list comes from the local database through MainActivity's static accessor and is narrowed
 * by typing in the search field, whose hint shows the current user's name.
 */
package com.britetra.vertex.Fragment.DF;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.UserSearchableAdapter;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.userEntity;

import java.util.List;

/**
 * Dialog for changing a record's user and body location; its type (0 live, 1 goniometer) is shown
 * but kept, since the other type's data is missing. The result leaves only through onEdit on
 * save, and closing the dialog discards the edits.
 */
public class recordEdit_df extends DialogFragment  {

    private Context mContext;
    private UserSearchableAdapter userAdapter;
    private List<userEntity> users_list ;
    private AppDatabase db;
    /**
     * The same index selects both the picker entry and the tinted image in bodySelector.
     */
    private int location;
    private int record_type;
    /**
     * Stays as passed in unless a user is picked, so saving without a pick returns the original
     * user.
     */
    private int userId;
    private String full_name;
    private ItemClickListener mListener;

    public interface ItemClickListener {
        void onEdit(int userId, int location, int record_type);
    }

    public static final String TAG = "recordEdit_dialogFragment";
    /**
     * location indexes both R.array.bodyLocations and the image ids in bodySelector. A record_type
     * of 0 opens as live and any other value opens as goniometer.
     */
    public recordEdit_df(Context context, int userId, int location, int record_type,String full_name, ItemClickListener mListener) {
        this.mListener = mListener;
        mContext = context;
        this.location=location;
        this.record_type=record_type;
        this.userId=userId;
        this.full_name=full_name;
    }

    /** The system re-creates a shown dialog with this, without the caller's values: onCreate then closes it. */
    public recordEdit_df() {
        this(null, 0, 0, 0, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
        setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_record_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = MainActivity.getDb();
        users_list = db.userDao().getAll();
        // Tints the starting location before the picker is set up, so the image matches the
        // initial value.
        bodySelector(view,location);
        String[] bodyLocations = getResources().getStringArray(R.array.bodyLocations);

        EditText search = view.findViewById(R.id.search);
        ListView userList = view.findViewById(R.id.list);
        NumberPicker choose_bodyLocation = view.findViewById(R.id.choose);
        AppCompatRadioButton check_live = view.findViewById(R.id.check_live);
        AppCompatRadioButton check_offline = view.findViewById(R.id.check_offline);
        LinearLayout ll_live = view.findViewById(R.id.ll_live);
        LinearLayout ll_offline = view.findViewById(R.id.ll_offline);



        choose_bodyLocation.setMinValue(0);
        // Picker values are indexes 0 to length-1 while the displayed strings are the location
        // names; the listener copies the new index into location.
        choose_bodyLocation.setMaxValue(bodyLocations.length - 1);
        choose_bodyLocation.setWrapSelectorWheel(true);
        choose_bodyLocation.setDisplayedValues(bodyLocations);
        choose_bodyLocation.setValue(location);
        choose_bodyLocation.setOnValueChangedListener((picker, oldVal, newVal) -> {
            location=newVal;
            bodySelector(view,location);
        });

        search.setHint(full_name);
        // The watcher uses userAdapter only on later text changes, which come after the adapter
        // below has been assigned.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                userAdapter.getFilter().filter(s.toString());
            }
        });


        userAdapter = new UserSearchableAdapter(getContext(), users_list, false,new UserSearchableAdapter.UserAdapterListener() {
            @Override
            public void onUserSelected(userEntity user, int position) {
                userId=user.getId();
                // Setting the text fires the watcher above, so the list is filtered by the chosen
                // user's formatted full name.
                search.setText(String.format(getString(R.string.user_full_name), user.getFirstName(),user.getLastName()));
            }
        });
        userList.setAdapter(userAdapter);

        ll_live.setOnClickListener(v -> {
            ll_live.setBackground(getContext().getDrawable(R.drawable.bg_row_orange));
            ll_offline.setBackground(getContext().getDrawable(R.drawable.bg_row_grey));
            check_live.setChecked(true);
            check_offline.setChecked(false);
            record_type=0;
        });
        ll_offline.setOnClickListener(v -> {
            ll_live.setBackground(getContext().getDrawable(R.drawable.bg_row_grey));
            ll_offline.setBackground(getContext().getDrawable(R.drawable.bg_row_orange));
            check_live.setChecked(false);
            check_offline.setChecked(true);
            record_type=1;
        });
        // performClick applies the matching highlight and radio state on open, and any non-zero
        // type becomes 1 through the goniometer handler. Only the record's own type is offered.
        if(record_type==0){ll_live.performClick();}else {ll_offline.performClick();}
        (record_type == 0 ? ll_offline : ll_live).setVisibility(View.GONE);

        view.findViewById(R.id.btn_close).setOnClickListener(v-> dismiss());


        // Passes the current values, which may be unchanged from the constructor, and closes even
        // when no listener is set.
        view.findViewById(R.id.btn_save).setOnClickListener(v -> {

            if (mListener != null) {
                mListener.onEdit(userId,location,record_type);
            }

            dismiss();
        });

    }


    /**
     * Every part other than bodyPart is set transparent, so at most one part is tinted; location 3
     * tints arm_right, and an index beyond 12 leaves all parts transparent.
     */
    private void bodySelector(View view, int bodyPart) {
        int[] bodyLocation = new int[]{R.id.head,R.id.cervical,R.id.chest,R.id.arm_right,R.id.arm_left,R.id.wrist_right,R.id.wrist_left,
                R.id.thigh_right,R.id.thigh_left,R.id.shank_right,R.id.shank_left,R.id.foot_right,R.id.foot_left};
        ImageView bodyImage;
        for (int i = 0; i<13; i++) {
            bodyImage = view.findViewById(bodyLocation[i]);
            bodyImage.setColorFilter(mContext.getResources().getColor(bodyPart==i ? R.color.selected : R.color.transparent));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, save only dismisses and no longer reaches the host.
        mListener = null;
    }

}
