// Stand-in for com.codekidlabs.storagechooser.StorageChooser (Storage Chooser library), written from the app's
// callers: a plain dialog that lists the folders and the files (those the custom filter allows) of the device's
// storage. Tapping a folder opens it, tapping a file picks it (OnSelectListener); a long press marks files, and
// "Done" hands the marked files back together (OnMultipleSelectListener). Paths are absolute.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StorageChooser {

    private final Activity mActivity;
    private final ArrayList<String> mFilter;
    private final File mRoot = Environment.getExternalStorageDirectory();
    private OnSelectListener mOnSelectListener;
    private OnMultipleSelectListener mOnMultipleSelectListener;
    private final ArrayList<String> mMarked = new ArrayList<>();
    private final List<File> mEntries = new ArrayList<>();
    private File mDir;
    private AlertDialog mDialog;
    private ArrayAdapter<String> mAdapter;

    private StorageChooser(Builder builder) {
        mActivity = builder.activity;
        mFilter = builder.filter;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    public void setOnMultipleSelectListener(OnMultipleSelectListener listener) {
        mOnMultipleSelectListener = listener;
    }

    public void show() {
        ListView list = new ListView(mActivity);
        mAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File entry = mEntries.get(position);
            if (entry.isDirectory()) {
                open(entry);
            } else {
                mDialog.dismiss();
                if (mOnSelectListener != null) mOnSelectListener.onSelect(entry.getAbsolutePath());
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            File entry = mEntries.get(position);
            if (entry.isDirectory()) return false;
            if (!mMarked.remove(entry.getAbsolutePath())) mMarked.add(entry.getAbsolutePath());
            open(mDir);
            return true;
        });
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(mRoot.getAbsolutePath())
                .setView(list)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Done", (dialog, which) -> {
                    if (!mMarked.isEmpty() && mOnMultipleSelectListener != null)
                        mOnMultipleSelectListener.onDone(new ArrayList<>(mMarked));
                })
                .create();
        open(mRoot);
        mDialog.show();
    }

    /**
     * Lists dir: ".." (below the storage root), then its folders and its files, each by name.
     */
    private void open(File dir) {
        mDir = dir;
        mEntries.clear();
        mAdapter.clear();
        if (!dir.equals(mRoot) && dir.getParentFile() != null) {
            mEntries.add(dir.getParentFile());
            mAdapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (file.isHidden() || (!file.isDirectory() && !accepts(file))) continue;
                mEntries.add(file);
                mAdapter.add(file.isDirectory() ? file.getName() + "/" : (mMarked.contains(file.getAbsolutePath()) ? "[x] " : "") + file.getName());
            }
        }
        mDialog.setTitle(dir.getAbsolutePath() + (mMarked.isEmpty() ? "" : " (" + mMarked.size() + ")"));
    }

    private boolean accepts(File file) {
        if (mFilter == null || mFilter.isEmpty()) return true;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 && mFilter.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }

    public interface OnMultipleSelectListener {
        void onDone(ArrayList<String> selectedFilePaths);
    }

    public static class Builder {
        private Activity activity;
        private ArrayList<String> filter;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * Ignored: the library shows its chooser as a dialog fragment through this manager, while
         * this stub builds a plain AlertDialog on the activity.
         */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        /**
         * The type is ignored, so files are always listed for picking, even where the library
         * would switch to choosing a directory.
         */
        public Builder setType(String type) {
            return this;
        }

        public Builder customFilter(ArrayList<String> filter) {
            this.filter = filter;
            return this;
        }

        /**
         * This flag and the next two are ignored; in the library they allow a custom path, lay
         * folders out in a grid and show a memory bar.
         */
        public Builder allowCustomPath(boolean allow) {
            return this;
        }

        public Builder showFoldersInGrid(boolean grid) {
            return this;
        }

        public Builder withMemoryBar(boolean show) {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }

    /**
     * Colour scheme of the chooser; this plain dialog keeps the platform's colours.
     */
    public static class Theme {
        public Theme(Context context) {
        }

        public int[] getDefaultScheme() {
            // Every colour is dark grey here, not the library's default scheme, and setScheme
            // below drops what it is given.
            int[] colors = new int[16];
            Arrays.fill(colors, Color.DKGRAY);
            return colors;
        }

        public void setScheme(int[] scheme) {
        }
    }
}
