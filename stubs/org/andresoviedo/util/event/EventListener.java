// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.util.event;

import java.util.EventObject;

/** Receives the events of the 3D view and its controllers; true means the event was handled. */
public interface EventListener {

    boolean onEvent(EventObject event);
}
