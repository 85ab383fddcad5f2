/*
 * Only the two-argument constructor exists, so the view is built from a layout; apart from turning
 * JavaScript on, it behaves as a plain WebView.
 */
package com.britetra.vertex.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for pages with embedded video. Fullscreen playback is shown by a
 * VideoEnabledWebChromeClient set on it.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Embedded players need JavaScript.
        getSettings().setJavaScriptEnabled(true);
    }
}
