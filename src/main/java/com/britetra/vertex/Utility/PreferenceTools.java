/*
 * Bundles the app's shared helpers around one Activity: the isRecording flag in a private
 * preferences file, file create/append/read/delete under app-specific external storage, date,
 * duration, size and number formatting, and input checks by regex. It also builds full-screen
 * dialogs whose text is picked by integer type codes, restyles BLE device list rows, and starts or
 * stops BLE notifications. Instance methods work through the mContext and mActivity set in the
 * constructor, while static methods take their Context as a parameter. The loading, importing and
 * vertex alarm dialogs are kept in fields, so a later call with type 0, or a new dialog of the
 * same kind, can dismiss the one on screen.
 */
package com.britetra.vertex.Utility;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.BuildConfig;
import com.britetra.vertex.Connection.models.sys.DeviceModel;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Interface.loadingHandler;
import com.britetra.vertex.Utility.Interface.yesnoHandler;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PreferenceTools {
    public static final String TAG = "PreferenceTools";
    private Context mContext;
    /**
     * mSystem is opened on the sys_preference file and mRecord on the record_preference file;
     * mRecord holds the isRecording flag used by setRecording and getRecording.
     */
    private SharedPreferences mSystem, mRecord, mCatch;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction has to happen on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler();
    private static BluetoothDevice mDevice;
    /**
     * Each field holds the most recent dialog of its kind so that a later call can dismiss it:
     * alertDialog for dialogVertAlarm, dialog_loading for dialogLoading (dialogVertAlarm also
     * closes it), and dialog_importing for dialogImporting.
     */
    private AlertDialog alertDialog, dialog_loading, dialog_importing;
    private Activity mActivity;

    public PreferenceTools(Context context) {
        this.mContext = context;
        // The cast requires an Activity: any other Context type throws ClassCastException here,
        // and the dialog, window, Snackbar and startActivity helpers below all go through
        // mActivity.
        mActivity = (Activity) context;
        // MODE_PRIVATE keeps both preference files readable and writable only by this app.
        mSystem = context.getSharedPreferences("sys_preference", Context.MODE_PRIVATE);
        mRecord = mContext.getSharedPreferences("record_preference", Context.MODE_PRIVATE);
    }

    /**
     * Multiplies by the screen density and adds 0.5 before the int cast, which rounds non-negative
     * results to the nearest pixel: 3 dp at density 2.625 is 7.875 + 0.5 = 8.375, which becomes 8.
     */
    public int dpToPx(int dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    /**
     * Takes a full filesystem path, not a name under getExternalFilesDir. It deletes only the
     * direct children and ignores each delete result, so a non-empty subdirectory stays in place.
     * A path that is not a directory does nothing.
     */
    public void ClearFolder(String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
                new File(dir, children[i]).delete();
        }
    }


    /**
     * getExternalFilesDir already tries to create the directory it returns, so the exists branch
     * is the usual one. mkdir makes only the last path level. The method returns true if the
     * folder was already there or has just been made.
     */
    public boolean createFolder(String path) {
        boolean stat;
        File directory = mContext.getExternalFilesDir(path);
        if(!directory.exists()) {
            stat = directory.mkdir();
        }else {
            stat = true;
        }
        Log.d(TAG, "createFolder: " + stat + " => " + directory.getAbsolutePath());
        return stat;
    }

    /**
     * The file lives under getExternalFilesDir(path). If it already exists, it is deleted and the
     * method calls itself once more, so the end result is a new empty file in place of the old
     * one.
     */
    public boolean createFile(String path, String fname) {
        boolean stat = true;
        File file = new File(mContext.getExternalFilesDir(path), fname);
        if(!file.exists()) {
            try {
                file.createNewFile();
                stat = true;
            } catch (IOException e) {
                stat = false;
                e.printStackTrace();
            }
            Log.d(TAG, "createFile: " + stat + " => " + file.getAbsolutePath());
        }else {
            file.delete();
            Log.e(TAG, "createFile: duplicated file - delete => " + file.getAbsolutePath());
            createFile(path, fname);
        }
        return stat;
    }

    /**
     * Static, so the caller passes the Context. The stream opens in append mode (second argument
     * true), so data goes after any existing content instead of replacing it; use deleteFile or
     * createFile first for a fresh file.
     */
    public static boolean writeFile(String path, String fname, String data, Context mContext) {
        boolean stat;
        if(mContext.getExternalFilesDir(path) == null)
            Log.e(TAG, "mContext: is null");
        try {
            FileOutputStream fOut = new FileOutputStream(new File(mContext.getExternalFilesDir(path), fname),true);
            // The writer encodes with the platform default charset, which is UTF-8 on Android.
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(data);
            // flush moves the writer's buffered characters into the file stream, and only after
            // that can getFD().sync() ask the OS to commit them to the device; in the reverse
            // order, buffered text would not be covered by the sync.
            osw.flush();
            fOut.getFD().sync();
            osw.close();
            stat = true;
        } catch (IOException e) {
            stat = false;
            Log.e(TAG, "writeFile: Failed => " + e.toString());
        }
        return stat;
    }

    /**
     * Appends the raw bytes in append mode, with no sync, so the data may still sit in OS buffers
     * when the method returns true.
     */
    public static boolean writeFileBIN(String path, String fname, byte[] data, Context mContext) {
        boolean stat;
        if(mContext.getExternalFilesDir(path) == null)
            Log.e(TAG, "path: is null");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(mContext.getExternalFilesDir(path), fname), true);
            fileOutputStream.write(data);
            fileOutputStream.close();
            stat = true;
        } catch (IOException e) {
            stat = false;
            Log.e(TAG, "writeFile: Failed => " + e.toString());
        }
        return stat;
    }

    /**
     * Turns each pair of hex characters into one byte, high nibble first, so the input must have
     * an even length. Example "1aFF": '1' gives 1<<4 = 16, plus 'a' = 10, makes 26 (0x1a); 'F','F'
     * give 240 + 15 = 255, which the byte cast stores as -1.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Writes the bytes exactly as given, in append mode, with no hex conversion; a caller holding
     * a hex string converts it first, for example with hexStringToByteArray.
     */
    public static boolean writeFileHex(String path, String fname, byte[] data, Context mContext) {
        boolean stat;
        if(mContext.getExternalFilesDir(path) == null)
            Log.e(TAG, "mContext: is null");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(mContext.getExternalFilesDir(path), fname), true);
            fileOutputStream.write(data);
            fileOutputStream.close();
            stat = true;
        } catch (IOException e) {
            stat = false;
            Log.e(TAG, "writeFile: Failed => " + e.toString());
        }
        return stat;
    }

    /**
     * Reads line by line and adds "\n" after every line, so CRLF endings come back as "\n" and any
     * non-empty result ends in a newline. A missing or unreadable file is only logged and yields
     * whatever was read so far, which is "" for a missing file.
     */
    public String readFile(String path, String fname) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(new File(mContext.getExternalFilesDir(path), fname)));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            Log.d(TAG, "readFile: Done");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }
        return sb.toString();
    }

    /**
     * A file that is already absent counts as success, so callers can treat true as "the file is
     * gone".
     */
    public boolean deleteFile(String path, String fname) {
        File file = new File(mContext.getExternalFilesDir(path), fname);
        boolean stat;
        if (file.exists()) {
            stat = file.delete();
        }else {
            stat = true;
        }
        Log.d(TAG, "deleteFile: " + stat + " => "  + file.getAbsolutePath());
        return stat;

    }

    /**
     * Whole values print without a decimal part: 3.0 becomes "3" through the long cast and %d.
     * Other values print through %s, which uses Double.toString: 3.25 becomes "3.25".
     */
    public static String FloatToString(double input) {
        if (input == (long) input) {
            return String.format("%d", (long) input);
        } else {
            return String.format("%s", input);
        }
    }

    public String getToday() {
        // Four-digit year, then two-digit month and day, separated by slashes, in the device's
        // default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * The jalali branch reads the year, month and day from a Calendar and hands them to the Jalali
     * helper. The Gregorian branch formats with SimpleDateFormat and adds " - HH:mm" when withTime
     * is set. When isFull is false, the first two characters of the result are removed; in the
     * Gregorian format those are the century digits of the year.
     */
    public static String showDate(Long timeMilli, boolean jalali, boolean isFull, boolean withTime) {
        String out;
        if (jalali) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMilli);
            // Calendar.MONTH counts from zero (January is 0), and it is passed to Jalali
            // unchanged.
            Jalali mJalali = new Jalali(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DATE));
            out = mJalali.getJalali_date();
            if (withTime) {
                // Hour and minute are joined as plain ints with no zero padding, so 9:05 comes out
                // as "9:5".
                out = out + " - " + calendar.get(calendar.HOUR_OF_DAY) + ":" + calendar.get(calendar.MINUTE);
            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(withTime ? "yyyy/MM/dd - HH:mm" : "yyyy/MM/dd", Locale.getDefault());
            Date date = new Date(timeMilli);
            out = dateFormat.format(date);
        }
        if (!isFull) {
            out = out.substring(2);
        }
        return out;
    }

    public static String showTime(Long timeMilli) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMilli);
        // Same unpadded hour:minute form as the jalali branch of showDate, using the default time
        // zone.
        return calendar.get(calendar.HOUR_OF_DAY) + ":" + calendar.get(calendar.MINUTE);
    }

    /**
     * Returns the milliseconds from timeMilli until now; a timestamp in the future gives a
     * negative value.
     */
    public static Long showDuration(Long timeMilli) {
        Calendar calendar = Calendar.getInstance(), calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timeMilli);
        return calendar.getTimeInMillis() - calendar2.getTimeInMillis();
    }

    /**
     * Subtracts the birth year from the current year, then takes one off if today's day-of-year is
     * before the birthday's. Example: born on day 200, today is day 150 thirty years later, so the
     * age is 30 - 1 = 29.
     */
    public static int showAge(long birthday) {
        Calendar today = Calendar.getInstance();
        Calendar birthDate = Calendar.getInstance();
        int age = 0;
        birthDate.setTimeInMillis(birthday);
        age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < birthDate.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    public static Date currentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    /**
     * Returns the 16-byte MD5 digest as 32 lowercase hex characters; size << 1 presizes the
     * builder to two characters per byte. str.getBytes() uses the default charset.
     */
    public String MD5(String str) {
        try {
            byte[] hash;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(str.getBytes());
            hash = digest.digest();
            final int size = hash.length;
            StringBuilder h = new StringBuilder(size << 1);
            for (int i = 0; i < size; i++) {
                // Masking with 0xf0 before the shift strips the sign extension of negative bytes:
                // for byte -1, (0xffffffff & 0xf0) >> 4 = 15 gives 'f', and the low mask on the
                // next line also gives 15, 'f'.
                h.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
                h.append(Character.forDigit(hash[i] & 0x0f, 16));
            }
            return h.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the runtime has no MD5 provider.
        return null;
    }

    /**
     * Picks one of three font assets by exact, case-sensitive match: "BoldF", then "Bold", and any
     * other text, including "bold", gets the regular face. Every call creates a new Typeface from
     * the asset.
     */
    public Typeface typeface(String text) {
        String address;
        if (text.equals("BoldF")) {
            address = "IRANSansMobile(FaNum)_Bold.ttf";
        } else if (text.equals("Bold")) {
            address = "IRANSansMobile_Bold.ttf";
        } else {
            address = "IRANSansMobile.ttf";
        }
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/" + address);
    }

    /**
     * Builds a rotated copy with bilinear filtering and then recycles the source, so the caller
     * must not draw or read the source bitmap after this call.
     */
    public Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        Bitmap bitmap;
        matrix.preRotate(angle);
        bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return bitmap;
    }

    /**
     * timeStamp is in seconds since the epoch as a decimal string; it is multiplied by 1000 into
     * milliseconds, so non-numeric text throws NumberFormatException. The time is formatted as
     * 24-hour HH:mm in the default time zone, and its digits are then swapped by PersianNum.
     */
    public static String Time(String timeStamp) {
        final Date date = new Date(Long.parseLong(timeStamp) * 1000);
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
        return PersianNum(format1.format(calendar.getTime()));
    }

    /**
     * Each character that Character.isDigit accepts is replaced by the table entry at index (code
     * - 48), 48 being '0', so '0' through '9' pick entries 0 through 9. Example "12:05": '1' picks
     * entry 1, '2' entry 2, ':' is copied as is, '0' picks entry 0 and '5' entry 5.
     */
    public static String PersianNum(String input) {
        final char[] persianNumbers = new char[]{'۰', '۱', '۲', '\u0663', '۴', '۵', '۶', '۷', '۸', '\u0669'};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            if (Character.isDigit(input.charAt(i))) {
                builder.append(persianNumbers[((int) input.charAt(i)) - 48]);
            } else
                builder.append(input.charAt(i));
        }
        return String.valueOf(builder);
    }

    /**
     * Uses US grouping with commas and no fraction digits. DecimalFormat rounds half-even by
     * default: 1234567.6 gives "1,234,568" and 1234.5 gives "1,234".
     */
    public static String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###");
        return formatter.format(d);
    }

    /**
     * Returns the pixel size that Display.getSize reports for the default display, read through
     * the WindowManager service of the given context.
     */
    public static Point Screen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public int getWidth() {
        // The width is in pixels, not dp.
        Point container = Screen(mContext);
        return container.x;
    }

    /**
     * Draws any drawable, vector or not, onto a new ARGB_8888 bitmap at its intrinsic size. A
     * drawable with no intrinsic size reports -1, which makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    public Bitmap getBitmapFromVectorDrawable(int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(mContext, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * type picks the rule, and codes with no case (2, or anything below 1 or above 8) return false
     * at once. Every rule except email needs the whole input to match the pattern.
     */
    public static boolean validation(String input, int type) {
        boolean result;
        Pattern pattern;
        switch (type) {
            case 1: //(1)time & hour(1)
                // Example: "1-2-11-3" matches, because the third group is one digit plus an
                // optional digit from 0 to 2; "1-2-13-3" fails at the '3'.
                pattern = Pattern.compile("[0-9]+-[0-9]+-[0-9][0-2]?+-[0-9]+");
                break;
            case 3: //(3)file name & file size
                // Example: "20_11_3.txt&512" matches, with the number after '&' standing for the
                // size.
                pattern = Pattern.compile("[0-9]+_[0-9][0-2]?_[0-9]+.txt&[0-9]+");
                break;
            case 4: //(4)number
                pattern = Pattern.compile("[0-9]+");
                break;
            case 5: //(5)name
                // A literal pattern, so only that exact, case-sensitive word passes.
                pattern = Pattern.compile("Vertex");
                break;
            case 6: //(6)email
                result = Patterns.EMAIL_ADDRESS.matcher(input).matches();
                return result;
            case 7: //(7)cellphone
                // Needs "09" followed by at least one more digit, with no upper limit: "0912"
                // passes, and so does a number of any length after that.
                pattern = Pattern.compile("09[0-9]+");
                break;
            case 8: //(8)file NAME and size
                // Example: "1-2-10.dat&64" matches; the '&' separates the name from the size.
                pattern = Pattern.compile("[0-9]+-[0-9]+-[0-9][0-2]?.dat&[0-9]+");
                break;
            default:
                return false;
        }
        // matches() tests the entire string, so "abc123" fails type 4 even though it contains
        // digits.
        Matcher matcher = pattern.matcher(input);
        result = matcher.matches();
        return result;
    }

    /**
     * Sets or clears FLAG_KEEP_SCREEN_ON on mActivity's window only, so the screen stays on only
     * while that window is shown; calling with false undoes it.
     */
    public void displayTurnOn(boolean state) {
        if (state) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isToday(Long date) {
        // Uses the default time zone to decide which calendar day "today" is.
        return DateUtils.isToday(date);
    }

    /**
     * Splits a second count into hours, minutes and seconds, with hours wrapped at 24 so whole
     * days drop out: 90061 gives 1 hour, 1 minute, 1 second, printed as "1:01:01". The hours are
     * not zero-padded.
     */
    public String secondsToHMmSs(long secondes) {
        long seconds = secondes % 60;
        long minutes = (secondes / 60) % 60;
        long hours = (secondes / 3600) % 24;
        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    public void dialogAlert(String title, String message, String button) {
        // This local shadows the alertDialog field, so this simple dialog is not tracked and
        // dialogVertAlarm cannot dismiss it.
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * dirSize returns kilobytes, and the size moves up a unit once it passes 1000 but is divided
     * by 1024: 1500 KB becomes 1500 / 1024 ≈ 1.46 in the MB string, 2,000,000 KB becomes ≈ 1.91 in
     * the GB string, and 800 KB stays an int in the KB string.
     */
    public String getStorage() {
        String output;
        int size = dirSize();
        if (size > Math.pow(1000, 2)) {
            double s = (float) size / Math.pow(1024, 2);
            output = String.format(mContext.getString(R.string.size_gb_simple), s);
        } else if (size > 1000) {
            Log.e("getStorage: ", "" + size / 1024);
            float s = size / 1024F;
            output = String.format(mContext.getString(R.string.size_mb_simple), s);
        } else {
            output = String.format(mContext.getString(R.string.size_kb_simple), size);
        }
        return output;
    }

    /**
     * Takes bytes and first divides by 1024 with integer truncation, then uses the same thresholds
     * as getStorage. Example: 5,242,880 bytes becomes 5120 KB, which is over 1000, so 5120 / 1024
     * = 5.0 goes into the MB string.
     */
    public static String sizeCalculate(long size, Context mContext) {
        String output;
        long i = size / 1024;
        if (i > Math.pow(1000, 2)) {
            double s = (float) i / Math.pow(1024, 2);
            output = String.format(mContext.getString(R.string.size_gb_simple), s);
        } else if (i > 1000) {
            float s = i / 1024F;
            output = String.format(mContext.getString(R.string.size_mb_simple), s);
        } else {
            output = String.format(mContext.getString(R.string.size_kb_simple), i);
        }
        return output;
    }

    /**
     * Walks the RAW folder under external files with an explicit stack instead of recursion.
     * Subfolders are pushed and plain files have their byte length added, so every nested file is
     * counted.
     */
    public int dirSize() {
        long size = 0;
        File dir = new File(String.valueOf(mContext.getExternalFilesDir("RAW")));
        Stack<File> directoryStack = new Stack<>();
        directoryStack.clear();
        directoryStack.push(dir);
        while (!directoryStack.isEmpty()) {
            File file = directoryStack.pop();
            for (File child : file.listFiles()) {
                if (child.isDirectory()) {
                    directoryStack.push(child);
                } else {
                    size += child.length();
                }
            }
        }
        // Converts the byte total to whole kilobytes, truncating: 3000 bytes gives 2. The result
        // is then narrowed to int.
        return (int) (size / 1024);
    }

    /**
     * Converts meters to kilometers before formatting, so 2500 becomes 2.5 in the distance_km
     * string.
     */
    public String distanceKM(double distance) {
        distance = distance / 1000;
        return String.format(mContext.getString(R.string.distance_km), distance);
    }

    /**
     * Takes a full file path. An empty file gives null. On an I/O error the returned string is the
     * exception's message rather than file content.
     */
    public static String getFirstLine(String filename) {
        String firstline;
        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader(filename));
            firstline = br.readLine();
            br.close();
        } catch (IOException e) {
            firstline = e.getMessage();
        }
        return firstline;
    }

    /**
     * Stores the flag in record_preference under "isRecording". apply updates the in-memory copy
     * at once and writes to disk in the background, so getRecording in this process sees the new
     * value straight away.
     */
    public void setRecording(boolean s, BleDevice bleDevice) {
        Log.e(TAG, "setRecording: " + s);
        mRecord.edit().putBoolean("isRecording", s).apply();
    }

    public boolean getRecording() {
        // Falls back to false when the flag has never been stored.
        boolean record = mRecord.getBoolean("isRecording", false);
        Log.e(TAG, "getRecording: " + record);
        return record;
    }

    /**
     * Shows a non-cancelable dialog from the dialog_alarm layout, filling the title, description
     * and sometimes the icon from the type code. Types with no branch (8, 11 and any above 16)
     * keep the layout's own text, and types 5, 10 and 12 to 15 keep its default icon. The only way
     * out is the button.
     */
    public void dialogAlarm(int type, boolean mustTurnBack, final loadingHandler loadingHandler) {
        View dialogView = android.view.View.inflate(mContext, R.layout.dialog_alarm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.fadeDialog);
        builder.setView(dialogView);
        final AlertDialog dialog_alarm = builder.create();
        // A transparent window background lets the layout's own background show in place of the
        // default dialog frame.
        dialog_alarm.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // With both flags off, neither the back key nor a touch outside can close the dialog, so
        // the button listener, and with it loadingHandler.onCancel, is the only exit.
        dialog_alarm.setCancelable(false);
        dialog_alarm.setCanceledOnTouchOutside(false);

        TextView t = dialogView.findViewById(R.id.title);
        TextView des = dialogView.findViewById(R.id.desc);
        ImageView imageView = dialogView.findViewById(R.id.icon);

        if (type == 1) {
            t.setText(R.string.alarm_disconnect);
            des.setText(R.string.alarm_disconnect_desc);
            imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_bluetooth));
        } else if (type == 2) {
            t.setText(R.string.alarm_disconnect);
            des.setText(R.string.alarm_disconnect_desc_turnoff);
            imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_bluetooth));

        } else if (type == 3) {
            t.setText(R.string.alarm_gps);
            des.setText(R.string.alarm_disconnect_desc_gps_off);
            imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_gps));

        } else if (type == 4) {
            t.setText(R.string.alarm_ble);
            des.setText(R.string.alarm_disconnect_desc_ble_off);
            imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_bluetooth));

        } else if (type == 5) {
            t.setText(R.string.alarm_recording);
            des.setText(R.string.alarm_recording_desc);
        } else if (type == 6) {
            t.setText(R.string.alarm_recording_done_title);
            des.setText(R.string.alarm_recording_done_desc);
            imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_record_done));
        } else if (type == 7) {
            t.setText(R.string.alarm_recording_done_title);
            des.setText(R.string.alarm_recording_done_desc_offline);
            imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_record_done));
        }  else if (type == 9) {
            t.setText(R.string.alarm_recording_done_title);
            des.setText(R.string.alarm_recording_done_desc_goniometer);
            imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_record_done));
        } else if (type == 10) {
            t.setText(R.string.alarm_recording_problem_title);
            des.setText(R.string.alarm_recording_problem_desc);
        } else if (type == 12) {
            t.setText(R.string.alarm_live_recording_title);
            des.setText(R.string.alarm_live_recording_desc);
        } else if (type == 13) {
            t.setText(R.string.alarm_offline_recording_title);
            des.setText(R.string.alarm_offline_recording_desc);
        } else if (type == 14) {
            t.setText(R.string.alarm_user);
            des.setText(R.string.alarm_user_desc);
        } else if (type == 15) {
            t.setText(R.string.alarm_vertex);
            des.setText(R.string.alarm_vertex_desc);
        } else if (type == 16) {
            t.setText(R.string.alarm_live_no_sd);
            des.setText(R.string.alarm_live_no_sd_desc);
            imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_sd));
        }

        // On click, the dialog is dismissed first, then the handler is told, then navigation
        // happens. Dismissing before mActivity.finish keeps the dialog window from outliving its
        // Activity. mustTurnBack takes priority, so type 3 opens location settings only when
        // mustTurnBack is false.
        dialogView.findViewById(R.id.btn).setOnClickListener(view -> {
            dialog_alarm.dismiss();
            if (loadingHandler != null) {
                loadingHandler.onCancel();
            }
            if (mustTurnBack) {
                Intent i = new Intent(mActivity, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity
                // in the task, and finish() then closes the current one as well.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(i);
                mActivity.finish();
            } else if (type == 3) {
                mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        dialog_alarm.show();
    }

    /**
     * Uses the same dialog setup as dialogAlarm on the dialog_yesno layout. Only type 11 sets
     * text; other codes show the layout defaults. Yes calls onAccept and, with mustTurnBack,
     * returns to MainActivity. No calls only onCancel and never navigates.
     */
    public void dialogYesNo(int type, boolean mustTurnBack, final yesnoHandler yesnoHandler) {
        View dialogView = android.view.View.inflate(mContext, R.layout.dialog_yesno, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.fadeDialog);
        builder.setView(dialogView);
        final AlertDialog dialog_alarm = builder.create();
        dialog_alarm.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog_alarm.setCancelable(false);
        dialog_alarm.setCanceledOnTouchOutside(false);

        TextView t = dialogView.findViewById(R.id.title);
        TextView des = dialogView.findViewById(R.id.desc);
        ImageView imageView = dialogView.findViewById(R.id.icon);

        if (type == 11) {
            t.setText(R.string.alarm_calibration_title);
            des.setText(R.string.alarm_calibration_desc);
        }

        dialogView.findViewById(R.id.btn_yes).setOnClickListener(view -> {
            dialog_alarm.dismiss();
            if (yesnoHandler != null) {
                yesnoHandler.onAccept();
            }
            if (mustTurnBack) {
                Intent i = new Intent(mActivity, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(i);
                mActivity.finish();
            }
        });

        dialogView.findViewById(R.id.btn_no).setOnClickListener(view -> {
            dialog_alarm.dismiss();
            if (yesnoHandler != null) {
                yesnoHandler.onCancel();
            }
        });
        dialog_alarm.show();
    }

    /**
     * Type 0 only dismisses the loading dialog. Any other type first dismisses both the loading
     * dialog and the previous vertex alarm, so at most one of these is on screen, then stores the
     * new dialog in alertDialog. The codes overlap with dialogAlarm's but map to different
     * strings.
     */
    public void dialogVertAlarm(int type, boolean mustTurnBack, final loadingHandler loadingHandler) {
        if (type == 0) {
            if (dialog_loading != null)
                dialog_loading.dismiss();
        } else {
            if (dialog_loading != null)
                dialog_loading.dismiss();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            View dialogView = android.view.View.inflate(mContext, R.layout.dialog_alarm, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.fadeDialog);
            builder.setView(dialogView);
            alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            TextView t = dialogView.findViewById(R.id.title);
            TextView des = dialogView.findViewById(R.id.desc);
            ImageView imageView = dialogView.findViewById(R.id.icon);

            if (type == 59) {
                t.setText(R.string.alarm_vert_problem);
                des.setText(R.string.alarm_vert_problem_desc);
            } else if (type == 14) {
                t.setText(R.string.alarm_vert_bad_communication);
                des.setText(R.string.alarm_vert_bad_communication_desc);
            } else if (type == 11) {
                t.setText(R.string.alarm_vert_dir);
                des.setText(R.string.alarm_vert_dir_desc);
            } else if (type == 10) {
                t.setText(R.string.alarm_vert_sd);
                des.setText(R.string.alarm_vert_sd_desc);
            } else if (type == 50) {
                t.setText(R.string.alarm_vert_btn_offline);
                des.setText(R.string.alarm_vert_btn_offline_desc);
                imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_record_done));
            } else if (type == 51) {
                t.setText(R.string.alarm_vert_btn_online);
                des.setText(R.string.alarm_vert_btn_online_desc);
                imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_record_done));
            } else if (type == 52) {
                t.setText(R.string.alarm_vert_download_completed);
                des.setText(R.string.alarm_vert_download_completed_desc);
                imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_record_done));
            } else if (type == 13) {
                t.setText(R.string.alarm_vert_low_power);
                des.setText(R.string.alarm_vert_low_power_desc);
            } else if (type == 12) {
                t.setText(R.string.alarm_vert_invalid_file);
                des.setText(R.string.alarm_vert_invalid_file_desc);
            } else if (type == 55) {
                t.setText(R.string.alarm_vert_sensor);
                des.setText(R.string.alarm_vert_sensor_desc_imu);
            } else if (type == 56) {
                t.setText(R.string.alarm_vert_sensor);
                des.setText(R.string.alarm_vert_sensor_desc_gps);
            } else if (type == 58) {
                t.setText(R.string.alarm_vert_sensor);
                des.setText(R.string.alarm_vert_sensor_desc_ecg);
            } else if (type == 57) {
                t.setText(R.string.alarm_vert_sensor);
                des.setText(R.string.alarm_vert_sensor_desc_barometer);
            }

            // Unlike dialogAlarm, the handler is told before the dismiss. The listener dismisses
            // whatever dialog the alertDialog field holds at click time.
            dialogView.findViewById(R.id.btn).setOnClickListener(view -> {
                if (loadingHandler != null) {
                    loadingHandler.onCancel();
                }
                alertDialog.dismiss();
                if (mustTurnBack) {
                    Intent i = new Intent(mActivity, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(i);
                    mActivity.finish();
                } else if (type == 3) {
                    mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Type 0 dismisses the stored loading dialog. Any other type builds a new one and overwrites
     * dialog_loading without closing an earlier one, so callers close the current dialog with type
     * 0 before asking for another. The field reference is also what the cancel buttons dismiss.
     */
    public void dialogLoading(int type, final loadingHandler loadingHandler) {
        if (type == 0) {
            if (dialog_loading != null)
                dialog_loading.dismiss();
        } else {
            View dialogView = android.view.View.inflate(mContext, R.layout.dialog_loading, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.fadeDialog);
            builder.setView(dialogView);
            dialog_loading = builder.create();
            dialog_loading.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog_loading.setCancelable(false);
            dialog_loading.setCanceledOnTouchOutside(false);

            TextView t = dialogView.findViewById(R.id.desc);
            TextView btn = dialogView.findViewById(R.id.btn_cancel);

            // Types 14, 13, 1, 2, 5 and 4 show a cancel button that only closes the dialog; no
            // handler is told, so any work behind it goes on.
            if (type == 14) {
                t.setText(R.string.loading_shutdown);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> dialog_loading.dismiss());
            } else if (type == 13) {
                t.setText(R.string.loading_sd_usb);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> dialog_loading.dismiss());
            } else if (type == 1) {
                t.setText(R.string.loading_sd_get_folders);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> dialog_loading.dismiss());
            } else if (type == 2) {
                t.setText(R.string.loading_sd_get_files);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> dialog_loading.dismiss());
            } else if (type == 5) {
                t.setText(R.string.loading_sd_format);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> dialog_loading.dismiss());
            } else if (type == 4) {
                t.setText(R.string.loading_sd_file_remove);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> dialog_loading.dismiss());
            } else if (type == 3) {
                t.setText(R.string.loading_sd_file_import);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> {
                    if (loadingHandler != null)
                        loadingHandler.onCancel();
                    dialog_loading.dismiss();
                });
            } else if (type == 15) {
                t.setText(R.string.loading_share_excel);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> {
                    if (loadingHandler != null)
                        loadingHandler.onCancel();
                    dialog_loading.dismiss();
                });
            } else if (type == 12) {
                t.setText(R.string.loading_sensors);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> {
                    if (loadingHandler != null)
                        loadingHandler.onCancel();
                });
            } else if (type == 17) {
                t.setText(R.string.loading_set_acc);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> {
                    if (loadingHandler != null)
                        loadingHandler.onCancel();
                });
            } else if (type == 16) {
                t.setText(R.string.loading_altimeter_offset);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> {
                    if (loadingHandler != null)
                        loadingHandler.onCancel();
                });
            } else if (type == 11) {
                t.setText(R.string.loading_processing);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> {
                    if (loadingHandler != null)
                        loadingHandler.onCancel();
                    dialog_loading.dismiss();
                });
            } else if (type == 6) {
                t.setText(R.string.loading_desc_vertex_get_info);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> {
                    if (loadingHandler != null)
                        loadingHandler.onCancel();
                    dialog_loading.dismiss();
                });
            } else if (type == 7) {
                t.setText(R.string.loading_desc_vertex_config);
            } else if (type == 8) {
                t.setText(R.string.loading_connect_server);
            } else if (type == 9) {
                t.setText(R.string.loading_sync_data);
            } else if (type == 10) {
                t.setText(R.string.loading_mtu_fix);
            }
            dialog_loading.show();
        }
    }

    /**
     * Type 0 dismisses the stored progress dialog. Any other type builds a fresh dialog each call
     * and stores it. value shows as percentage text, such as "42 %", only for type 1; types 2 and
     * 3 show only their step description.
     */
    public void dialogImporting(int type, int value) {
        if (type == 0) {
            if (dialog_importing != null)
                dialog_importing.dismiss();
        } else {
            View dialogView = android.view.View.inflate(mContext, R.layout.dialog_importing, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.fadeDialog);
            builder.setView(dialogView);
            dialog_importing = builder.create();
            dialog_importing.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog_importing.setCancelable(false);
            dialog_importing.setCanceledOnTouchOutside(false);

            ContentLoadingProgressBar progressBar = dialogView.findViewById(R.id.progress);
            TextView tv_percent = dialogView.findViewById(R.id.progressPercent);
            TextView desc = dialogView.findViewById(R.id.progress_desc);
            TextView btn = dialogView.findViewById(R.id.btn_cancel);

            if (type == 1) {
                Log.d(TAG, "dialogImporting: " + value);
                tv_percent.setText(value + " %");
                desc.setText(R.string.import_step1);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> dialog_importing.dismiss());
            } else if (type == 2) {
                desc.setText(R.string.import_step2);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> dialog_importing.dismiss());
            } else if (type == 3) {
                desc.setText(R.string.import_step3);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> dialog_importing.dismiss());
            }
            dialog_importing.show();
        }
    }

    /**
     * Packs the listed files into zipFileName, replacing any file already there. Each entry is
     * named by the part after the last "/", so two inputs with the same file name in different
     * folders make a duplicate entry, which ZipOutputStream rejects with a ZipException. Any
     * IOException, such as a missing input, makes the method return false.
     */
    public static boolean zip(String[] _files, File zipFileName) {
        boolean done = true;
        try {
            BufferedInputStream origin = null;
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
            // Data is copied through a 6 KB buffer, which also sets the input buffer size.
            byte data[] = new byte[6*1024];

            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, data.length);

                try {
                    ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, data.length)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
            out.close();
        } catch (IOException e) {
            done = false;
        }
        return done;
    }

    /**
     * Fills a DeviceModel with the Settings.Secure ANDROID_ID plus the Build values. The version
     * field holds the SDK level as text, such as "30", while release holds the user-visible OS
     * version string.
     */
    public DeviceModel getDevice() {
        DeviceModel deviceModel = new DeviceModel();
        String deviceId;
        deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceModel.setDeviceId(deviceId);
        deviceModel.setManufacturer(Build.MANUFACTURER);
        deviceModel.setModel(Build.MODEL);
        deviceModel.setVersion(String.valueOf(Build.VERSION.SDK_INT));
        deviceModel.setRelease(Build.VERSION.RELEASE);
        return deviceModel;
    }

    public boolean BLE_support() {
        // Reports whether the device declares the Bluetooth LE system feature, which says nothing
        // about whether Bluetooth is on at the moment.
        return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Restyles one device row by state code: 2 shows the loader and hides the button, 3 gives the
     * light disconnected look, and 1 and 4 give the dark connected look. Code 4 also resets the
     * battery text to "--%", and 1 uses a literal "Disconnect" in place of the string resource.
     * Other codes change nothing. Returns true for 3 and unknown codes, false for 1, 2 and 4, and
     * false for a null row.
     */
    public boolean btn_connect(int i, View list_view) {
        Log.e(TAG, "btn_connect: " + i);

        if (list_view == null) {
            return false;
        }
        boolean status;
        TextView connect = list_view.findViewById(R.id.btn_connect);
        TextView title = list_view.findViewById(R.id.device_name);
        TextView device_detail = list_view.findViewById(R.id.device_mac);
        TextView devices_battery = list_view.findViewById(R.id.battery_percent);
        LinearLayout devices_frame_detail = list_view.findViewById(R.id.frame_desc);
        ImageView devices_icon = list_view.findViewById(R.id.icon);

        switch (i) {
            default:
                status = true;
                break;
            case 2://connecting
                list_view.findViewById(R.id.device_loader).setVisibility(View.VISIBLE);
                connect.setVisibility(View.GONE);
                status = false;
                break;
            case 3://disconnected
                list_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_row));
                connect.setText(mContext.getString(R.string.connect));
                connect.setBackgroundResource(R.drawable.button_orange_dark);
                title.setTextColor(mContext.getColor(R.color.textTitle_light));
                device_detail.setTextColor(mContext.getColor(R.color.textDesc_light));
                devices_icon.setColorFilter(mContext.getColor(R.color.icon_light));
                devices_frame_detail.setVisibility(View.GONE);
                connect.setVisibility(View.VISIBLE);
                list_view.findViewById(R.id.device_loader).setVisibility(View.GONE);
                status = true;
                break;
            case 1://connected
                list_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_row_dark));
                connect.setText("Disconnect");
                connect.setBackgroundResource(R.drawable.button_dark_grey);
                title.setTextColor(mContext.getColor(R.color.textTitle));
                device_detail.setTextColor(mContext.getColor(R.color.textDesc));
                devices_icon.setColorFilter(mContext.getColor(R.color.icon));
                devices_frame_detail.setVisibility(View.VISIBLE);
                connect.setVisibility(View.VISIBLE);
                list_view.findViewById(R.id.device_loader).setVisibility(View.GONE);
                status = false;
                break;
            case 4://connected
                list_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_row_dark));
                connect.setText(mContext.getString(R.string.disconnect));
                connect.setBackgroundResource(R.drawable.button_dark_grey);
                title.setTextColor(mContext.getColor(R.color.textTitle));
                device_detail.setTextColor(mContext.getColor(R.color.textDesc));
                devices_icon.setColorFilter(mContext.getColor(R.color.icon));
                devices_frame_detail.setVisibility(View.VISIBLE);
                connect.setVisibility(View.VISIBLE);
                list_view.findViewById(R.id.device_loader).setVisibility(View.GONE);
                devices_battery.setText("--%");
                status = false;
                break;
        }
        return status;
    }

    /**
     * Shows the battery frame and the percent text, then picks the icon: below 20 is low, 20 to 49
     * is medium, 50 and above is full. Example: 35 gives the medium icon and the text "35%".
     */
    public static void row_connect_UpdateBattery(int v, View item) {
        LinearLayout devices_frame_Battery = item.findViewById(R.id.frame_battery);
        TextView battery_percent = item.findViewById(R.id.battery_percent);
        ImageView battery_icon = item.findViewById(R.id.battery_icon);
        battery_percent.setText(v + "%");
        devices_frame_Battery.setVisibility(View.VISIBLE);
        if (v < 20) {
            battery_icon.setImageResource(R.drawable.ic_battery_low);
        } else if (v < 50) {
            battery_icon.setImageResource(R.drawable.ic_battery_medium);
        } else {
            battery_icon.setImageResource(R.drawable.ic_battery_full);
        }
    }

    /**
     * Takes off the whole minutes and whole hours to get each part: 3,723,500 ms gives 1 hour, 62
     * - 60 = 2 minutes and 3723 - 3720 = 3 seconds, printed as "01:02:03". Hours are not wrapped,
     * so 100 hours prints as "100".
     */
    public static String milliToTime(final long milliSec) {
        StringBuilder time = new StringBuilder();
        long second = TimeUnit.MILLISECONDS.toSeconds(milliSec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSec));
        long minute = TimeUnit.MILLISECONDS.toMinutes(milliSec) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSec));
        long hour = TimeUnit.MILLISECONDS.toHours(milliSec);

        // The nested ternary pads each part to two digits: 0 becomes "00", 7 becomes "07", and 12
        // stays as it is.
        time.append((hour == 0) ? "00" : (hour < 10) ? "0" + hour : String.valueOf(hour));
        time.append(":");
        time.append((minute == 0) ? "00" : (minute < 10) ? "0" + minute : String.valueOf(minute));
        time.append(":");
        time.append((second == 0) ? "00" : (second < 10) ? "0" + second : String.valueOf(second));
        return time.toString();
    }

    /**
     * Takes a duration in seconds. Below 60 it prints seconds alone: 12.34 becomes "12.3 s" and
     * 12.0 becomes "12 s". Below an hour it prints mm:ss, so 125.7 becomes "02:05" with the
     * fraction dropped. From one hour up it prints hh:mm:ss, so 3725 becomes "01:02:05".
     */
    public static String milliToTime2(final float timeInSecond) {
        String second;
        String minute;
        String hour;
        StringBuilder time = new StringBuilder();

        if (timeInSecond < 60) {
            if (timeInSecond % 1 != 0) {
                // String.format without a locale uses the default one, so the decimal separator
                // follows the device setting.
                return String.format("%.1f s", timeInSecond);
            } else {
                return (int) timeInSecond + " s";
            }
        } else if (timeInSecond < (60 * 60)) {
            second = ((int) timeInSecond) % 3600 % 60 + "";
            minute = (int) Math.floor((timeInSecond % 3600) / 60) + "";
            time.append((minute.length() < 2) ? "0" + minute : minute);
            time.append(":");
            time.append((second.length() < 2) ? "0" + second : second);
        } else {
            second = ((int) timeInSecond) % 3600 % 60 + "";
            minute = (int) Math.floor((timeInSecond % 3600) / 60) + "";
            hour = (int) Math.floor((timeInSecond) / 3600) + "";

            time.append((hour.length() < 2) ? "0" + hour : hour);
            time.append(":");
            time.append((minute.length() < 2) ? "0" + minute : minute);
            time.append(":");
            time.append((second.length() < 2) ? "0" + second : second);
        }
        return time.toString();
    }

    /**
     * Form 1 and unknown forms give "yyyy-MM-dd", form 2 adds "_HHmm", and form 4 returns the
     * current epoch milliseconds, ignoring time. A time of 0 means "now"; any other value is
     * formatted in the default time zone.
     */
    public static String dateStamp(int dateForm, long time) {
        String pattern;
        switch (dateForm) {
            case 1:
                pattern = "yyyy-MM-dd";
                break;
            case 2:
                pattern = "yyyy-MM-dd_HHmm";
                break;
            case 4:
                return String.valueOf(System.currentTimeMillis());
            default:
                pattern = "yyyy-MM-dd";
                break;
        }

        if (time != 0) {
            return DateFormat.format(pattern, time).toString();
        } else {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
        }
    }

    /**
     * Turns a signed byte into 0..255 by adding 256 to negatives, then pads to two lowercase hex
     * digits: -1 becomes 255, "ff", and 10 becomes "0a".
     */
    private static String byte2Hex(byte b) {
        String stmp;
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        stmp = (n < 16 ? "0" : "") + Integer.toHexString(n).toLowerCase();
        return stmp;
    }

    /**
     * Gives the same 32-character lowercase hex digest as MD5(String), over every byte of the
     * encoded input. Returns null when no MD5 provider exists.
     */
    public static String MD5_32(String pass_word) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // getBytes() uses the default charset, so the digest covers the UTF-8 encoding on Android.
        md5.update(pass_word.getBytes());
        for (byte b : md5.digest()) {
            sb.append(byte2Hex(b));
        }
        return sb.toString();
    }

    /**
     * Shows a short Snackbar on the Activity's content view, with a primary-color background for
     * style 0, grey for any other style, and white text.
     */
    public void SnackMSG(String text, int style) {
        View view = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.WHITE);
        View snackView = snackbar.getView();
        int color = (style == 0) ? R.color.colorPrimary : R.color.grey800;
        snackView.setBackgroundColor(ContextCompat.getColor(mContext, color));
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Asks for storage and location permissions through Dexter. If any of them is permanently
     * denied, the app details settings page opens so the user can grant it there; grants and
     * ordinary denials need no further action. The rationale callback continues the request at
     * once without showing an explanation.
     */
    public void askPermission() {
        Dexter.withContext(mContext)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.isAnyPermissionPermanentlyDenied()) {
                    openSettings();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    private void openSettings() {
        // Builds a "package:" URI for the app details screen. FLAG_ACTIVITY_NEW_TASK starts that
        // screen in its own task.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "com.britetra.vertex", null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * Animates the layout height from 0 up to the view's current height over 500 ms. getHeight is
     * read before the animation, so the view must already be laid out at its full height; a view
     * that measures 0 does not grow. Afterwards the height is left as a fixed pixel value.
     */
    public static void expand(final View v) {
        int heightOfView = v.getHeight();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, heightOfView);

        valueAnimator.addUpdateListener(animation -> {
            v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            v.requestLayout();
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * Animates the layout height from its current value down to 0 over 800 ms. The view stays in
     * the layout with height 0; its visibility is not changed.
     */
    public static void collapse(final View v) {
        int heightOfView = v.getHeight();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(heightOfView, 0);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            v.requestLayout();
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(800);
        valueAnimator.start();
    }

    /**
     * Fades the view out over 100 ms and sets it GONE once the animation ends; translationY(0)
     * only resets any vertical offset. setListener replaces the listener on the view's single
     * ViewPropertyAnimator, so a later slideDown on the same view swaps in its own.
     */
    public void slideUp(View view) {
        view.animate().translationY(0).alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fades to full alpha over 100 ms with no vertical offset, and only sets VISIBLE in
     * onAnimationEnd, after the fade.
     */
    public void slideDown(View view) {
        view.animate().translationY(0).alpha(1).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Tints the body-part image whose position in index equals p with the selected color and the
     * others with the transparent color. Positions run 0 head, 1 cervical, 2 chest, then
     * right/left pairs from arm to foot, ending at 12 foot_left. A p outside 0..12 clears them
     * all. A null dialogAttach means the Activity's own decor view is searched.
     */
    public void bodySelector(View dialogAttach, int p) {
        if (dialogAttach == null) {
            dialogAttach = mActivity.getWindow().getDecorView();
        }

        int[] index = {
                R.id.head,
                R.id.cervical,
                R.id.chest,
                R.id.arm_right, R.id.arm_left,
                R.id.wrist_right, R.id.wrist_left,
                R.id.thigh_right, R.id.thigh_left,
                R.id.shank_right, R.id.shank_left,
                R.id.foot_right, R.id.foot_left};

        // The bound 13 must stay equal to index.length when body parts are added or removed.
        for (int i = 0; i < 13; i++) {
            ImageView imageView = dialogAttach.findViewById(index[i]);
            imageView.setColorFilter(mContext.getResources().getColor(p==i ? R.color.selected : R.color.transparent) );
        }

    }

    /**
     * deviceType picks which service/characteristic pairs to stop notifications on; values outside
     * 0..3 do nothing.
     */
    public void stopNotify(BleDevice bleDevice, int deviceType) {
        switch (deviceType) {
            case 0: // battery service
                BleManager.getInstance().stopNotify(
                        bleDevice,
                        "0000180f-0000-1000-8000-00805f9b34fb",
                        "00002a19-0000-1000-8000-00805f9b34fb");
                break;
            case 1: // heart rate service
                BleManager.getInstance().stopNotify(
                        bleDevice,
                        "0000180d-0000-1000-8000-00805f9b34fb",
                        "00002a37-0000-1000-8000-00805f9b34fb");
                break;
            case 2: // Nordic UART service
                BleManager.getInstance().stopNotify(
                        bleDevice,
                        "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                        "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
                break;
            case 3: // all of the above
                BleManager.getInstance().stopNotify(
                        bleDevice,
                        "0000180f-0000-1000-8000-00805f9b34fb",
                        "00002a19-0000-1000-8000-00805f9b34fb");
                BleManager.getInstance().stopNotify(
                        bleDevice,
                        "0000180d-0000-1000-8000-00805f9b34fb",
                        "00002a37-0000-1000-8000-00805f9b34fb");
                BleManager.getInstance().stopNotify(
                        bleDevice,
                        "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                        "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
                break;
        }
    }

    /**
     * Subscribes to the battery level characteristic and writes each notified level into
     * batteryPercent. Success and failure are only logged, so a failed subscription leaves the
     * text unchanged.
     */
    public void notifyBattery(BleDevice bleDevice, final TextView batteryPercent) {
        BSN_Application.getBLE().notify(
                bleDevice,
                "0000180f-0000-1000-8000-00805f9b34fb",
                "00002a19-0000-1000-8000-00805f9b34fb",
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.e("Battery Notify", "Success");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.e("Battery Notify", "Failure");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Masking with 255 reads the first byte as unsigned, so 0x64 gives 100 and
                        // no level turns negative; the byte is used as the percentage directly.
                        int battery = data[0] & 255;
                        batteryPercent.setText(String.format(mContext.getString(R.string.ble_battery), battery));
                    }
                });
    }

    /**
     * Deletes the direct files of one folder chosen by type: 1 is camera under the external cache
     * dir, while 2 Compressed, 3 Imported and 4 Temp sit under the external files root. Type 5
     * deletes every direct child of the external cache dir. Non-empty subfolders survive because
     * delete fails on them, and other type values do nothing.
     */
    public void clearCache(int type) {
        if (type == 1) {
            File dir = new File(mContext.getExternalCacheDir(), "camera");
            if (dir.exists() && dir.isDirectory()) {
                for (File file : dir.listFiles()) {
                    file.delete();
                }
            }
            Log.e(TAG, "clearCache: camera");
        } else if (type == 2) {
            File dir = new File(mContext.getExternalFilesDir(null), "Compressed");
            if (dir.exists() && dir.isDirectory()) {
                for (File file : dir.listFiles()) {
                    file.delete();
                }
            }
            Log.e(TAG, "clearCache: Compressed");
        } else if (type == 4) {
            File dir = new File(mContext.getExternalFilesDir(null), "Temp");
            if (dir.exists() && dir.isDirectory()) {
                for (File file : dir.listFiles()) {
                    file.delete();
                }
            }
            Log.e(TAG, "clearCache: Temp");
        } else if (type == 3) {
            File dir = new File(mContext.getExternalFilesDir(null), "Imported");
            if (dir.exists() && dir.isDirectory()) {
                for (File file : dir.listFiles()) {
                    file.delete();
                }
            }
            Log.e(TAG, "clearCache: Imported");
        } else if (type == 5) {
            Log.e(TAG, "clearCache: All");
            File[] files = mContext.getExternalCacheDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    Log.e(TAG, "clearCache ++");
                    file.delete();
                }
            }
        }
    }

    /**
     * Loads imageName from the Users folder with Picasso, scaled to fit inside the ImageView.
     * fit() defers loading until the view has a measured size. A null name or a missing file falls
     * back to the male drawable for gender 0 and the female one for any other value.
     */
    public static void getUserImage(String imageName, int gender, ImageView userImage, Context mContext) {
        if (imageName != null) {
            File path = new File(mContext.getExternalFilesDir("Users"), imageName);
            if (path.exists()) {
                Picasso.with(mContext).load(path.getAbsoluteFile()).fit().centerInside().into(userImage);
            } else {
                userImage.setImageResource(gender == 0 ? R.drawable.ic_male : R.drawable.ic_female);
            }
        } else {
            userImage.setImageResource(gender == 0 ? R.drawable.ic_male : R.drawable.ic_female);
        }
    }

    /**
     * Three looks: isSynced shows "Synced" with the done icon; not synced but with a non-empty
     * sync_id shows the same text on orange with the refresh icon; anything else shows "Offline"
     * on grey with the unsync icon. TextUtils.isEmpty treats null and "" alike.
     */
    public static void syncStyle(boolean isSynced, String sync_id, TextView tv, Context mContext) {
        Log.e(TAG, "isSynced: " + isSynced + " sync_id:" + sync_id);

        if (isSynced) {
            tv.setText("Synced");
            tv.setBackgroundResource(R.drawable.bg_tag_sync);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_done), null, null, null);
        } else if (!TextUtils.isEmpty(sync_id) && !isSynced) {
            tv.setText("Synced");
            tv.setBackgroundResource(R.drawable.bg_tag_sync_orange);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_refresh), null, null, null);
        } else {
            tv.setText("Offline");
            tv.setBackgroundResource(R.drawable.bg_tag_sync_grey);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_unsync), null, null, null);
        }
    }

    /**
     * Same three states as syncStyle, decided by isSynced first and then by whether sync_id is
     * empty.
     */
    public static void syncStyle_user(boolean isSynced, String sync_id, TextView tv, Context mContext) {
        if (isSynced) {
            tv.setText("Synced");
            tv.setBackgroundResource(R.drawable.bg_tag_sync);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_done), null, null, null);
        } else if (!TextUtils.isEmpty(sync_id)) {
            tv.setText("Synced");
            tv.setBackgroundResource(R.drawable.bg_tag_sync_orange);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_refresh), null, null, null);
        } else {
            tv.setText("Offline");
            tv.setBackgroundResource(R.drawable.bg_tag_sync_grey);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_unsync), null, null, null);
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view, so the view must be
     * attached to a window for the call to take effect.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Maps index 0..3 to 2, 4, 8 and 16, doubling each step, and any other index to 0.
     */
    public static int acc_iTo_value(int i) {
        int out;
        switch (i) {
            case 0:
                out = 2;
                break;
            case 1:
                out = 4;
                break;
            case 2:
                out = 8;
                break;
            case 3:
                out = 16;
                break;
            default:
                out = 0;
                break;
        }
        return out;
    }

    /**
     * Reverses acc_iTo_value for 2, 4, 8 and 16. Any other value gives 0, the same index as 2, so
     * an unknown value reads back as 2 rather than 0.
     */
    public static int acc_valueTo_i(int value) {
        int out;
        switch (value) {
            case 2:
                out = 0;
                break;
            case 4:
                out = 1;
                break;
            case 8:
                out = 2;
                break;
            case 16:
                out = 3;
                break;
            default:
                out = 0;
                break;
        }
        return out;
    }

    /**
     * _pow is 10 raised to round for round of 1 or more; round of 0 or below leaves it at 10.
     * Example floatRound(3.14159f, 2): _pow = 100, mul = 314.159, fraction 0.159 < 0.5, so cut =
     * 314 and the result is 3.14.
     */
    public static float floatRound(float number, int round) {
        int _pow = 10;
        for (int i = 1; i < round; i++) {
            _pow *= 10;
        }
        float mul = number * _pow;
        int cut;
        // The fraction test rounds half up for positive values. For negatives the difference is
        // never 0.5 or more, so they are cut toward zero: -1.26 with round 1 gives -12.6, then
        // -12, then -1.2.
        if ((mul - (int) mul) >= 0.5f) {
            cut = (int) (mul + 1);
        } else
            cut = (int) mul;
        return cut / (float) _pow;
    }

    /**
     * Maps codes 1 to 5 to a readable property label; any other code gives "Unknown".
     */
    public String BLE_Characteristics(int type) {
        String output;
        switch (type) {
            case 1:
                output = "Read";
                break;
            case 2:
                output = "Write";
                break;
            case 3:
                output = "Write No Response";
                break;
            case 4:
                output = "Notify";
                break;
            case 5:
                output = "Indicate";
                break;
            default:
                output = "Unknown";
                break;
        }
        return output;
    }

    public String appVersionName() {
        // BuildConfig is generated at build time, so this returns the versionName the APK was
        // built with.
        return BuildConfig.VERSION_NAME;
    }
}
