/*
 * Swaps the page for its fullscreen video and back. WebView calls onShowCustomView when a page
 * asks for fullscreen: the view and its callback are stored, nonVideoView is hidden, and the video
 * fills videoView. onHideCustomView reverses those steps, tells the WebView through the stored
 * callback, and clears both fields. mCustomView is non-null exactly while a video is shown, and
 * both methods use it as their guard.
 */
package com.britetra.vertex.Utility;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's fullscreen video in videoView while nonVideoView is hidden, and reports each
 * switch to the ToggledFullscreenCallback.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoView;
    private final ViewGroup videoView;
    /**
     * Non-null only while a fullscreen view is shown; both methods check it before doing anything.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Optional listener; without one the views still switch.
     */
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * loadingView and webView are taken as the callers pass them; the page's own player shows its
     * loading state.
     */
    public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoView, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoView = nonVideoView;
        this.videoView = videoView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A show request while a custom view is already up hides the current one instead of
        // stacking a second.
        if (mCustomView != null) {
            onHideCustomView();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        nonVideoView.setVisibility(View.INVISIBLE);
        // MATCH_PARENT in both directions makes the video fill the whole container.
        videoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null)
            toggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // A hide without a prior show is a no-op, which also keeps the null mCustomViewCallback
        // from being called.
        if (mCustomView == null)
            return;
        // The view is removed before the visibility swap, so videoView holds no stale child when
        // it is shown again.
        videoView.removeView(mCustomView);
        videoView.setVisibility(View.INVISIBLE);
        nonVideoView.setVisibility(View.VISIBLE);
        mCustomView = null;
        // Tells the WebView the custom view is gone. The callback is then dropped so it is not
        // called twice.
        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
        if (toggledFullscreenCallback != null)
            toggledFullscreenCallback.toggledFullscreen(false);
    }
}
