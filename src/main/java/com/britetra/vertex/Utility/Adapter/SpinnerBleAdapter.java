/*
 * Supplies the rows of a spinner that lists Bluetooth LE devices, each row showing the device name
 * and MAC address. An empty device list is stood in for by a single null entry, which both the
 * constructor and update add and which getView draws as a greyed "not connected" row. Rows are
 * inflated once and then reused through a ViewHolder kept as the view's tag.
 */
package com.britetra.vertex.Utility.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.britetra.vertex.R;
import com.clj.fastble.data.BleDevice;

import java.util.List;

public class SpinnerBleAdapter extends BaseAdapter {
    Context context;
    List<BleDevice> mData;
    /**
     * Taken before the placeholder is added, so it reflects the list as it was passed in.
     */
    boolean isEmpty = false;

    public SpinnerBleAdapter(Context context, List<BleDevice> mData) {
        this.context = context;
        this.mData = mData;
        // The check has to come before the add, because once the null is in, getCount is never
        // zero.
        isEmpty = this.getCount() == 0;
        if (isEmpty){
            // The null goes into the caller's own list, which must accept add. An empty list
            // becomes size 1, so the spinner still has one row to show.
            this.mData.add(null);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are read from mData by position in getView, not through this method.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only inflate when no recycled view is offered, so findViewById runs once per row view.
        if ((view == null)) {
            view = LayoutInflater.from(context).inflate(R.layout.row_spinner_ble, null, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Log.e("ContentValues", "getCount: " + getCount() );
        BleDevice device =  mData.get(position);
        // A null entry is the empty-list placeholder. Real rows clear the colour filter because a
        // recycled view may still carry the grey tint.
        if (device != null){
            holder.icon.clearColorFilter();
            holder.device_name.setText(device.getName());
            holder.device_mac.setText(device.getMac());
        } else {
            holder.icon.setColorFilter(ContextCompat.getColor(context,R.color.grey400));
            holder.device_name.setText(context.getString(R.string.BL_not_connected));
            holder.device_mac.setText("");
        }
        return view;
    }

    private static class ViewHolder {
        private final TextView device_name;
        private final TextView device_mac;
        private final ImageView icon;

        private ViewHolder(View row) {
            device_name = row.findViewById(R.id.device_name);
            device_mac = row.findViewById(R.id.device_mac);
            icon = row.findViewById(R.id.icon);
        }
    }

    /**
     * Keeps the new list reference without copying it. Like the constructor, it adds a null
     * placeholder to an empty list, so the spinner keeps one row.
     */
    public void update(List<BleDevice> bleDevices) {
        mData = bleDevices;
        if (bleDevices.size() == 0){
            mData.add(null);
        }
        notifyDataSetChanged();
    }
}
