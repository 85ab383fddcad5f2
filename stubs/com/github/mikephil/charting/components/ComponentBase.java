// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting), written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A part of the chart that can be switched off and has a text colour. */
public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
