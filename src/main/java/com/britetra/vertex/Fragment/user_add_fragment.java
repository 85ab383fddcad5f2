/*
 * Provides a form that either creates a user or edits one, decided by the "userId" argument: 0 or
 * absent creates a new user, and any other id makes getUserData fill the form from the database.
 * The spinner listeners and the birthday dialog keep isAthlete, isMale and birthdayLong in step
 * with the form. formValidation checks the text fields and builds a userEntity, and addUser
 * inserts or updates it, then stores any newly cropped image. The image picker is started from the
 * host activity, and the crop comes back through croppedImage because the fragment registers
 * itself with MainActivity. After saving, it calls onResume on the profile and user-list fragments
 * if they exist, then closes itself.
 */
package com.britetra.vertex.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Fragment.DF_BottomSheet.birthday_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.userImage_df;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.SpinnerAdapter;
import com.britetra.vertex.Utility.Constant;
import com.britetra.vertex.Utility.ImagePickerActivity;
import com.britetra.vertex.Utility.Interface.Interface_crop_image;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.Random;

public class user_add_fragment
        extends Fragment
        implements Interface_crop_image {

    View view;
    private RoundedImageView mUser_image;
    /**
     * userImage_update turns true once a cropped image arrives. hasImage means the loaded user
     * already had a stored image name, whose old file save_userImg replaces.
     */
    private boolean userImage_update = false, hasImage = false;

    private EditText et_firstname, et_lastname, et_birthday, et_weight, et_height, et_note;
    private AppCompatSpinner user_type, user_gender;
    /**
     * true maps to stored code 0 and false to 1 for both type and gender, in getUserData as well
     * as formValidation.
     */
    private boolean isMale = true, isAthlete = true, isJalali = false;
    /**
     * Image file name inside the "Users" external directory. It stays null when the user has no
     * image.
     */
    private String userImg_name = null, birthdayString;
    private ImageView btn_close;
    private PreferenceTools mPref;
    private AppDatabase db;
    /**
     * Request code for the image picker, which is started on the host activity.
     */
    public static final int REQUEST_IMAGE = 100;
    /**
     * Cropped image file waiting to be moved into the "Users" directory when the form is saved.
     */
    private File cacheImage;
    /**
     * Stays 0 until a user is loaded or a date is picked. It is passed to the birthday dialog as
     * the starting date.
     */
    private long birthdayLong = 0;
    /**
     * 0 means a new user. addUser replaces it with the inserted id, and save_userImg uses that id
     * in the file name.
     */
    private int userId = 0;
    /**
     * Taken from the loaded user and set on the entity rebuilt by formValidation before the
     * update.
     */
    private String sync_userId = "";
    private TextView btn_submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A root left over from an earlier call is detached from its old parent before a new view
        // is returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            // If inflation throws, the exception is swallowed and view keeps its earlier value.
            view = inflater.inflate(R.layout.fragment_user_add, container, false);
        } catch (InflateException e) {

        }


        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mPref = MainActivity.getPrefTools();
        db = MainActivity.getDb();
        isJalali = db.sysDao().isJalali();
        ((MainActivity) getActivity()).setCropImage_Listener(this);
        Bundle bundle = getArguments();
        // getInt returns 0 when the key is missing, which selects create mode.
        if (bundle != null) userId = bundle.getInt("userId");

        // initView must run first, because getUserData writes into the views and spinners it
        // binds.
        initView();

        if (userId != 0) {
            getUserData(userId);
        }


    }

    private void initView() {

        btn_close = view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(v -> getFragmentManager().popBackStackImmediate());
        mUser_image = view.findViewById(R.id.user_image);
        mUser_image.setOnClickListener(v -> image_dialogFragment());
        btn_submit = view.findViewById(R.id.btn_submit);
        user_type = view.findViewById(R.id.user_type);
        user_gender = view.findViewById(R.id.user_gender);
        user_type.setOnItemSelectedListener(mUser_type);
        user_gender.setOnItemSelectedListener(mUser_gender);
        SpinnerAdapter adapter_userType = new SpinnerAdapter(getContext(), Constant.USER_TYPE_ICONS, getResources().getStringArray(R.array.userType)),
                adapter_gender = new SpinnerAdapter(getContext(), Constant.GENDER_ICONS, getResources().getStringArray(R.array.gender));
        user_type.setAdapter(adapter_userType);
        user_gender.setAdapter(adapter_gender);
        et_firstname = view.findViewById(R.id.et_firstname);
        et_lastname = view.findViewById(R.id.et_lastname);
        et_birthday = view.findViewById(R.id.et_birthday);
        et_weight = view.findViewById(R.id.et_weight);
        et_height = view.findViewById(R.id.et_height);
        et_note = view.findViewById(R.id.et_note);

        et_birthday.setOnClickListener((v) -> dialogBirthday());
        btn_submit.setOnClickListener((v) -> formValidation());
    }

    private void getUserData(int user_id) {
        userEntity user = db.userDao().getUser(user_id);

        sync_userId = user.getSync_userId();
        ((TextView) (view.findViewById(R.id.title))).setText(getString(R.string.user_edit_title));
        btn_submit.setText(getString(R.string.user_edit_btn));

        et_firstname.setText(user.getFirstName());
        et_lastname.setText(user.getLastName());
        et_weight.setText(String.valueOf(user.getWeight()));
        et_height.setText(String.valueOf(user.getHeight()));
        et_note.setText(user.getNote());

        birthdayLong = (user.getBirthday());
        // The birthday is shown in the calendar chosen by the stored isJalali setting.
        birthdayString = PreferenceTools.showDate(birthdayLong, isJalali, true, false);
        et_birthday.setText(birthdayString);
        isAthlete = user.getType() == 0;
        isMale = user.getGender() == 0;

        // Spinner positions 0 and 1 match stored codes 0 and 1.
        user_gender.setSelection(isMale ? 0 : 1);
        user_type.setSelection(isAthlete ? 0 : 1);
        // Only a non-null stored name sets hasImage, so save_userImg deletes an old file only in
        // that case.
        if (user.getImage() != null) {
            hasImage = true;
            userImg_name = user.getImage();
        }
        PreferenceTools.getUserImage(user.getImage(), user.getGender(), mUser_image, getContext());
    }

    private final AdapterView.OnItemSelectedListener mUser_type = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 means athlete, and any other position means non-athlete.
            isAthlete = position == 0;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private final AdapterView.OnItemSelectedListener mUser_gender = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            isMale = position == 0;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    public void dialogBirthday() {

        // The lambda parameter shadows the field, so the field is written through
        // this.birthdayLong.
        birthday_df dialogFragment = new birthday_df(getContext(), isJalali, birthdayLong, (birthdayLong) -> {
            et_birthday.setText(PreferenceTools.showDate(birthdayLong, isJalali, true, false));
            // Clears the error that formValidation may have set on an empty birthday.
            et_birthday.setError(null);
            this.birthdayLong = birthdayLong;
        });
        dialogFragment.show(getFragmentManager(), "birthday_dialogFragment");
    }

    public void formValidation() {

        PreferenceTools.hideKeyboardFrom(getContext(), view);

        // Both names and the birthday text need at least 2 characters. Weight and height need 2
        // to 9 characters, all digits, so they fit an int. For example "75" passes, while "9" and
        // "72.5" fail.
        if (et_firstname.length() > 1 && et_lastname.length() > 1
                && et_birthday.length() > 1
                && et_weight.length() > 1 && et_weight.length() < 10 && TextUtils.isDigitsOnly(et_weight.getText().toString())
                && et_height.length() > 1 && et_height.length() < 10 && TextUtils.isDigitsOnly(et_height.getText().toString())
        ) {
            userEntity user = new userEntity();

            user.newUser(isAthlete ? 0 : 1, isMale ? 0 : 1,
                    et_firstname.getText().toString(),
                    et_lastname.getText().toString(),
                    birthdayLong,
                    Integer.parseInt(et_weight.getText().toString()),
                    Integer.parseInt(et_height.getText().toString()),
                    et_note.getText().toString(),
                    userImg_name);


            addUser(user);
        } else {
            // Each failing field gets its own error. The conditions are the inverse of the check
            // above, so "9" or "72.5" in weight is flagged.
            String err = getString(R.string.err_fill_form);
            if (et_firstname.length() < 2) {
                et_firstname.setError(err);
            }
            if (et_lastname.length() < 2) {
                et_lastname.setError(err);
            }
            if (et_birthday.length() < 2) {
                et_birthday.setError(err);
            }

            if (et_height.length() <= 1 || et_height.length() >= 10 || !TextUtils.isDigitsOnly(et_height.getText().toString())) {
                et_height.setError(err);
            }
            if (et_weight.length() <= 1 || et_weight.length() >= 10 || !TextUtils.isDigitsOnly(et_weight.getText().toString())) {
                et_weight.setError(err);
            }
        }
    }

    public void addUser(userEntity user) {

        // A new user is inserted and its id read back through lastUser. An existing user is
        // updated under its kept id and sync id.
        if (userId == 0) {
            db.userDao().addUser(user);
            userId = db.userDao().lastUser();
        } else {
            user.setId(userId);
            user.setSync_userId(sync_userId);
            db.userDao().update(user);
        }
        // The image is saved only after the id is known, because the file name contains userId.
        if (userImage_update)
            save_userImg();
        // onResume is called directly on these fragments so their screens refresh from the
        // database.
        Fragment profileFragment = getFragmentManager().findFragmentByTag("profile");
        if (profileFragment != null)
            profileFragment.onResume();
        Fragment userListFragment = getFragmentManager().findFragmentByTag("userList");
        if (userListFragment != null)
            userListFragment.onResume();

        // Triggers the close listener, which pops the back stack.
        btn_close.performClick();
    }

    private void image_dialogFragment() {
        userImage_df dialogFragment = new userImage_df(getContext(), id -> {
            // The camera button launches the camera and the gallery button the gallery; any other
            // id does nothing.
            if (id != R.id.btn_camera) {
                if (id == R.id.btn_gallery) {
                    launchGalleryIntent();
                }
            } else {
                launchCameraIntent();
            }
        });
        dialogFragment.show(getFragmentManager(), "userImage_dialogFragment");
    }

    private void launchCameraIntent() {
        Intent intent = new Intent(getContext(), ImagePickerActivity.class);
        // 0: take a picture with the camera
        intent.putExtra("image_picker_option", 0);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);

        // Started from the activity, so the result reaches MainActivity, which hands the crop back
        // through croppedImage.
        getActivity().startActivityForResult(intent, REQUEST_IMAGE);

    }

    private void launchGalleryIntent() {
        Intent intent = new Intent(getContext(), ImagePickerActivity.class);
        // 1: pick an image from the gallery
        intent.putExtra("image_picker_option", 1);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        getActivity().startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void croppedImage(Uri mUri) {
        // Only shows a preview. The file is moved and recorded in the database when the form is
        // saved.
        cacheImage = new File(mUri.getPath());
        Bitmap bm = BitmapFactory.decodeFile(cacheImage.getAbsolutePath());

        mUser_image.setImageBitmap(bm);
        userImage_update = true;
    }

    private void save_userImg() {
        // Does nothing when no cropped file exists.
        if (cacheImage != null && cacheImage.exists()) {
            if (hasImage) {
                // Deletes the previous image file before the name is replaced.
                File image_old = new File(getContext().getExternalFilesDir("Users"), userImg_name);
                if (image_old.exists())
                    image_old.delete();
            }
            // New name with a random suffix from 0 to 9999. For example, user 7 might get
            // "profile-7-4821.jpg", so the name changes on every save.
            userImg_name = "profile-" + userId + "-" + new Random().nextInt(10000) + ".jpg";

            File imageFile = new File(getContext().getExternalFilesDir("Users"), userImg_name);
            // Moves the cropped file into "Users" under the new name; the preview is then decoded
            // from the new location.
            cacheImage.renameTo(imageFile);

            Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            mUser_image.setImageBitmap(imageBitmap);
            // Stores the new file name for the user.
            db.userDao().setImage(userId, userImg_name);
            mPref.clearCache(1);
        }
    }
}
