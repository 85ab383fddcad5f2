// Stand-in for the Mapbox Android map SDK (com.mapbox.mapboxsdk; a renderer: plain stand-in, no native map), written from the app's calls.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/** A camera change, worked out against the map it is applied to. */
public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap map);
}
