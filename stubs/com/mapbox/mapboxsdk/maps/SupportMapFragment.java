// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing a plain grey area (no map tiles) that hosts a MapboxMap. getMapAsync hands
 * the map to its callback on the main thread once the fragment's view exists.
 */
public class SupportMapFragment extends Fragment {

    private MapboxMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout area = new FrameLayout(inflater.getContext());
        area.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        map = new MapboxMap(area);
        for (OnMapReadyCallback callback : pending) getMapAsync(callback);
        pending.clear();
        return area;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
            return;
        }
        MapboxMap ready = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }
}
