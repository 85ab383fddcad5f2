/*
 * Supplies spinner entries that each show an icon and a title taken from two parallel arrays at
 * the same index. The entry count comes from icons.length, so titles must be at least as long or
 * getView throws. getItem always returns null and getItemId always returns 0, so selections have
 * to be read by position. getView inflates a new row on every call and ignores the recycled view.
 */
package com.britetra.vertex.Utility.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetra.vertex.R;

public class SpinnerAdapter extends BaseAdapter
{
        Context context;
        int icons[];
        String[] titles;
        LayoutInflater inflater;

        public SpinnerAdapter(Context applicationContext, int[] icons, String[] names) {
            this.context = applicationContext;
            this.icons = icons;
            this.titles = names;
            inflater = (LayoutInflater.from(applicationContext));
        }

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Inflating with a null parent drops layout params from the row's root; the lint
            // suppressions cover that and the unused convertView.
            @SuppressLint({"ViewHolder", "InflateParams"}) View row = inflater.inflate(R.layout.row_spinner_custom, null);

            ImageView icon = row.findViewById(R.id.icon);
            TextView title = row.findViewById(R.id.title);

            icon.setImageResource(icons[i]);
            title.setText(titles[i]);

            return row;
        }
}
