// Stand-in for the map.ir SDK's MapView (ir.map.sdk_map; a renderer: plain stand-in), written from the app's calls.
package ir.map.sdk_map.maps;

import android.content.Context;
import android.widget.FrameLayout;

/** The app only declares fields of this type; it is a plain area. */
public class MapView extends FrameLayout {

    public MapView(Context context) {
        // Draws no map, unlike the SDK's MapView.
        super(context);
    }
}
