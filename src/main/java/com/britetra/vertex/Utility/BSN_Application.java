/*
 * Application subclass that sets up process-wide services when the process starts and hands them
 * out through static getters. These are the network Provider's context, the FastBle manager, the
 * Room database and the currently connected Vertex device. Android runs onCreate before any
 * activity, service or receiver of the app, so the statics are set by the time those use them.
 */
package com.britetra.vertex.Utility;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

public class BSN_Application extends Application {
    private static BSN_Application instance;
    private static BleManager mBleManager;
    /**
     * Null until setConnected_Vertex is called. Every caller of the getter sees the same device.
     */
    private static BleDevice connected_Vertex;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must come before any Provider.getTService call, which reads the server URL through this
        // context.
        com.britetra.vertex.Connection.network.Provider.init(this);
        mBleManager = BleManager.getInstance();
        mBleManager.init(this);
        // BSN_Service's foreground notifications are posted on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the channel's notifications without sound. Channels exist only
            // from API 26, hence the version check.
            NotificationChannel channel = new NotificationChannel("vertex_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static BleManager getBLE() {
        return mBleManager;
    }

    public static AppDatabase getDB() {
        return AppDatabase.getInstance(instance);
    }

    public static BleDevice getConnected_Vertex() {
        return connected_Vertex;
    }

    public static void setConnected_Vertex(BleDevice bleDevice) {
        connected_Vertex = bleDevice;
    }
}
