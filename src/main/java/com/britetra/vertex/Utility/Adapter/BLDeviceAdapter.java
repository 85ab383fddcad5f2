/*
 * Shows BLE devices from the FastBle library as RecyclerView rows, styled by whether BleManager
 * reports each one connected at bind time. Row taps and the connect and power buttons pass the
 * device, its MAC and the row view to the deviceEventHandler supplied by the caller. The adapter
 * works directly on the list it was given, and clearScanDevice, removeDevice, addDevice and clear
 * change that list in place. For the device whose key matches BSN_Application's connected Vertex,
 * the last nonzero battery value from BSN_Service is drawn into its row through PreferenceTools.
 */
package com.britetra.vertex.Utility.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.PreferenceTools;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.List;

public class BLDeviceAdapter extends RecyclerView.Adapter<BLDeviceAdapter.mViewHolder> {
    /**
     * Held by reference, so list changes made here are seen by the caller that passed the list in,
     * and the reverse.
     */
    private List<BleDevice> results;
    private deviceEventHandler deviceEventHandler;
    private Context mContext;
    /**
     * Set only in onBindViewHolder, and only when position 0 is bound; it stays null until then.
     */
    private View firstRow;

    public BLDeviceAdapter(Context context, List<BleDevice> results, BLDeviceAdapter.deviceEventHandler deviceEventHandler) {
        this.results = results;
        this.deviceEventHandler = deviceEventHandler;
        this.mContext=context;
    }


    @NonNull
    @Override
    public BLDeviceAdapter.mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so layout params resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_bldevice, parent, false);

        return new BLDeviceAdapter.mViewHolder(view);
    }

    public class mViewHolder extends RecyclerView.ViewHolder {
        private TextView device_name;
        private TextView device_address;
        private LinearLayout frame_battery;
        private LinearLayout frame_desc;
        private TextView btn_connect;
        private ImageView btn_power;
        private ImageView icon;

        private mViewHolder(@NonNull View view) {
            super(view);

            device_name = view.findViewById(R.id.device_name);
            device_address = view.findViewById(R.id.device_mac);
            frame_battery = view.findViewById(R.id.frame_battery);
            frame_desc = view.findViewById(R.id.frame_desc);
            btn_connect = view.findViewById(R.id.btn_connect);
            btn_power = view.findViewById(R.id.btn_power);
            icon = view.findViewById(R.id.icon);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BLDeviceAdapter.mViewHolder holder, int position) {

        BleDevice result = results.get(position);
        // Connection state is read on each bind, so a row's style changes only when it is bound
        // again, for example after notifyDataSetChanged.
        boolean is_connected = BleManager.getInstance().isConnected(result);

        // Because views are recycled, this is whichever view most recently bound position 0, not a
        // fixed row.
        if (position == 0)
            firstRow = holder.itemView;

        // Falls back to "Unknown" when the advertised name is null or empty.
        holder.device_name.setText(!TextUtils.isEmpty(result.getName()) ? result.getName() : "Unknown");
        holder.device_address.setText(result.getMac());
        // The listeners capture this bind's device and holder; each new bind replaces them.
        holder.btn_connect.setOnClickListener(v -> deviceEventHandler.onConnectBtn(result.getMac(),result, holder.itemView));
        holder.btn_power.setOnClickListener(v -> deviceEventHandler.onPowerBtn(result.getMac(),result, holder.itemView));

        // Custom value for connected devices only
        if (is_connected){

            // Both branches set the same properties, so a recycled row never keeps the other
            // state's colours, text or description visibility.
            holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_row_dark));
            holder.btn_connect.setText("Disconnect");
            holder.btn_connect.setBackgroundResource(R.drawable.button_dark_grey);
            holder.device_name.setTextColor(mContext.getColor(R.color.textTitle));
            holder.device_address.setTextColor(mContext.getColor(R.color.textDesc));
            holder.icon.setColorFilter(mContext.getColor(R.color.icon));
            holder.frame_desc.setVisibility(View.VISIBLE);
        }
        else {

            holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_row));
            holder.btn_connect.setText("Connect");
            holder.btn_connect.setBackgroundResource(R.drawable.button_orange_dark);
            holder.device_name.setTextColor(mContext.getColor(R.color.textTitle_light));
            holder.device_address.setTextColor(mContext.getColor(R.color.textDesc_light));
            holder.icon.setColorFilter(mContext.getColor(R.color.icon_light));
            holder.frame_desc.setVisibility(View.GONE);
        }

        // Set view device callback on row click
        holder.itemView.setOnClickListener(v -> deviceEventHandler.viewDevice(result));

        // Load last battery value for row connected
        if(BSN_Application.getConnected_Vertex() != null && result.getKey().equals(BSN_Application.getConnected_Vertex().getKey()) && BSN_Service.getBattery() != 0)
            PreferenceTools.row_connect_UpdateBattery(BSN_Service.getBattery(),holder.itemView);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Returns the view bound at position 0, or null if no bind has reached position 0.
     */
    public View getConnectedRow(){
        return firstRow;
    }

    /**
     * Swaps in the new list reference and redraws every row.
     */
    public void updateAdapterData(List<BleDevice> results){

        this.results=results;
        notifyDataSetChanged();
    }

    public void clearScanDevice() {

        // Walks from the end so that removing index i does not shift entries not yet visited. No
        // notify call is made here, so the RecyclerView keeps showing the old rows until a later
        // notify.
        for (int i = results.size() - 1; i >= 0; i--)
        {
            BleDevice device = results.get(i);

            // Remove not-connected devices from list
            if (!BleManager.getInstance().isConnected(device))
                results.remove(i);
        }
    }

    public void removeDevice(BleDevice bl_device){

        // Entries are matched by getKey, not by object identity; a match that is also the
        // connected Vertex is disconnected through BSN_Application.getBLE() before it leaves the
        // list.
        for (int i=0; i < results.size(); i++)
        {
            BleDevice device = results.get(i);
            if (bl_device.getKey().equals(device.getKey())) {

                // disconnect
                if (BSN_Application.getConnected_Vertex() != null && BSN_Application.getConnected_Vertex().getKey().equals(device.getKey()))
                    BSN_Application.getBLE().disconnect(device);

                // Remove device from the list
                results.remove(i);
            }
        }

        notifyDataSetChanged();
    }

    public void addDevice(BleDevice bl_device){
        // Removing any entry with the same key first means the device appears once and always at
        // the end of the list.
        removeDevice(bl_device);
        results.add(bl_device);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list itself, not a copy.
     */
    public void clear() {
        results.clear();
        notifyDataSetChanged();
    }

    /**
     * Callbacks used by the row listeners; onConnectBtn and onPowerBtn also receive the row view.
     */
    public interface deviceEventHandler{
        void viewDevice(BleDevice device);
        void onConnectBtn(String mac,BleDevice data, View row);
        void onPowerBtn(String mac,BleDevice data, View row);
    }
}
