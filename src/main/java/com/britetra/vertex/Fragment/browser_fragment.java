/*
 * Hosts a video-capable WebView that loads one fixed documentation page and switches the window to
 * fullscreen with the screen kept on while a video plays fullscreen. ViewWeb drives a separate
 * WebView, dimming back and forward buttons that cannot navigate and showing the page title once
 * loading passes 40 percent. MyChrome shows a page's custom view directly on the window's decor
 * view and restores the saved system UI and orientation when it is hidden.
 */
package com.britetra.vertex.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.VideoEnabledWebChromeClient;
import com.britetra.vertex.Utility.VideoEnabledWebView;

public class browser_fragment extends Fragment {

    private static final String DEBUG_TAG = "AppTag";

    private Activity mContext;

    private EditText et_firstname, et_lastname, et_bio;
    private EditText et_institute, et_mail, et_password;

    private RadioGroup mUser_gender;

    private PreferenceTools mPreferenceTools;
    private LinearLayout mError, mLoading;

    private TextView mTitle, mUrl;

    private Service mTService;

    private String first_name, last_name, bio;
    private String institute, mail, password;

    private boolean isMale = true;

    private VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;

    private WebView mWebView;
    private ImageView btn_back, btn_forward;

    /**
     * Root view kept across onCreateView calls and detached from any old parent before
     * re-inflation.
     */
    View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_browser, container, false);
        } catch (InflateException e) {
            Log.e(DEBUG_TAG, "onCreateView: " + e.getMessage());
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new PreferenceTools is built for the host activity each time the view is created.
        mPreferenceTools = new PreferenceTools(getActivity());

        webView = view.findViewById(R.id.web_view);

        View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = view.findViewById(R.id.videoLayout);

        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, nonVideoLayout, webView) {
            // Overridden with an empty body, so progress changes have no effect on this view.
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }
        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen sets both the fullscreen and keep-screen-on window flags and
                // dims system bars; leaving clears both flags and restores normal visibility.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = mContext.getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    mContext.getWindow().setAttributes(attrs);
                    mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    WindowManager.LayoutParams attrs = mContext.getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    mContext.getWindow().setAttributes(attrs);
                    mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });
        webView.setWebChromeClient(webChromeClient);

        // Loaded once per view creation; navigation state is not saved across recreation.
        webView.loadUrl("https://docs.example/vertexdocuments");
    }

    /**
     * mWebView, btn_back, btn_forward, mUrl, mTitle and mLoading must be assigned before this is
     * called. The plain WebViewClient keeps link navigation inside the view.
     */
    private void ViewWeb(final String postUrl) {

        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(postUrl);
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Alpha 255 marks a button as usable and 50 dims it; both are re-evaluated on
                // every progress report.
                if (mWebView.canGoBack())
                    btn_back.setImageAlpha(255);
                else
                    btn_back.setImageAlpha(50);

                if (mWebView.canGoForward())
                    btn_forward.setImageAlpha(255);
                else
                    btn_forward.setImageAlpha(50);

                // Example: progress 30 changes nothing here, while 41 shrinks the URL to 12 sp,
                // shows the page title and hides the loading view.
                if (newProgress > 40) {
                    mUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                    mTitle.setText(mWebView.getTitle());
                    mTitle.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Saves the system UI flags and the requested orientation when a custom view is shown and
     * restores both when it is hidden.
     */
    private class MyChrome extends WebChromeClient {
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private View mCustomView;
        private int mOriginalSystemUiVisibility;
        private int mOriginalOrientation;

        MyChrome() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A poster bitmap is returned only while a custom view is on screen.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_menu_camera);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) mContext.getWindow().getDecorView()).removeView(this.mCustomView);
            // Restoring state before notifying the callback leaves the window back to normal when
            // WebView resumes its own layout.
            this.mCustomView = null;
            mContext.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            mContext.setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            // A second show request while one view is up hides the current view and does not show
            // the new one.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            // The view is added with -1 for width and height (MATCH_PARENT), so it covers the
            // whole decor view.
            this.mCustomView = paramView;
            this.mOriginalSystemUiVisibility = mContext.getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = mContext.getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout) mContext.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            // immersive sticky fullscreen with hidden navigation and status bars
            mContext.getWindow().getDecorView().setSystemUiVisibility(3846);
        }

        protected FrameLayout mFullscreenContainer;
    }
}
