/*
 * Hosts a WebView inside a FrameLayout together with a hidden container for the page's full-screen
 * video. When the page asks for full screen, the chrome client moves the video view into that
 * container and hides the page. When full screen ends, it restores the page. Both callbacks share
 * mCustomView and mCustomViewCallback, and a non-null mCustomView marks that full screen is
 * showing.
 */
package com.quasatix.anytime.app.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A WebView for live event pages with HTML5 video: the page's full-screen video is shown over it
 * in the same layout. The activity shows getLayout(), not the view itself.
 */
public class HTML5WebView extends WebView {

    private FrameLayout mLayout;
    private FrameLayout mCustomViewContainer;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    public HTML5WebView(Context context) {
        super(context);

        mLayout = new FrameLayout(context);
        // The view adds itself to its own layout in the constructor, so callers must attach
        // getLayout() and not this view. The container is added second, so it draws above the
        // page.
        mLayout.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCustomViewContainer = new FrameLayout(context);
        // Stays hidden until a full-screen request arrives.
        mCustomViewContainer.setVisibility(View.GONE);
        mLayout.addView(mCustomViewContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second full-screen request while one is showing is refused at once by
                // reporting its view as hidden, so only one custom view is ever held.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                mCustomViewCallback = callback;
                mCustomViewContainer.addView(view);
                mCustomViewContainer.setVisibility(View.VISIBLE);
                HTML5WebView.this.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                // With no full-screen view showing there is nothing to restore, as on a repeated
                // hide.
                if (mCustomView == null) {
                    return;
                }
                mCustomViewContainer.removeView(mCustomView);
                mCustomViewContainer.setVisibility(View.GONE);
                HTML5WebView.this.setVisibility(View.VISIBLE);
                // Clearing mCustomView lets the next onShowCustomView be accepted. The stored
                // callback then tells the page that full screen has ended.
                mCustomView = null;
                mCustomViewCallback.onCustomViewHidden();
            }
        });
    }

    public FrameLayout getLayout() {
        return mLayout;
    }
}
