// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting), written from the app's calls.
package com.github.mikephil.charting.components;

/** Kept as a switch only: the stand-in chart draws no description. */
public class Description extends ComponentBase {
}
