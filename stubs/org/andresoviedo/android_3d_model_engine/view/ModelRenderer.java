// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.view;

import org.andresoviedo.util.event.EventListener;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/** Tells its listeners of the surface's size changes (the stand-in draws nothing itself). */
public class ModelRenderer {

    public static class ViewEvent extends EventObject {

        public enum Code { SURFACE_CHANGED }

        private final Code code;
        private final int width;
        private final int height;

        public ViewEvent(Object source, Code code, int width, int height) {
            super(source);
            this.code = code;
            this.width = width;
            this.height = height;
        }

        public Code getCode() {
            return code;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final List<EventListener> listeners = new ArrayList<>();

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    void fire(EventObject event) {
        for (EventListener l : listeners) l.onEvent(event);
    }
}
