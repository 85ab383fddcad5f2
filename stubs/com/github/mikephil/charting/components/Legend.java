// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting), written from the app's calls.
package com.github.mikephil.charting.components;

/** Kept as a switch only: the stand-in chart draws no legend. */
public class Legend extends ComponentBase {
}
