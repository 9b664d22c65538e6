/*
 * Loads the page named by the launching intent's "url" extra into an HTML5WebView that fills the
 * screen, and titles the screen from the "title" extra. The web client shares the progrDialog
 * field with the activity. The first resource loaded for a page shows a loading dialog, and the
 * page-finished callback dismisses it and clears the field so that a later load can show a new
 * one.
 */
package com.quasatix.anytime.app.live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrivia.app.R;

public class LiveVideoActivity extends Activity {
    public static final String TAG = LiveVideoActivity.class.getName();

    private HTML5WebView webView;
    public ProgressDialog progrDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new HTML5WebView(this);
        webView.setWebViewClient(new LocalWebViewClient());

        // A saved bundle restores the WebView's back/forward state instead of reloading the URL,
        // so the current page survives recreation of the activity, such as on rotation.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }

        setContentView(webView.getLayout());

        String title = getIntent().getStringExtra("title");

        getActionBar().setIcon(R.drawable.logo);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(
                R.drawable.actionbar_bg));
        setTitle(title);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView state into the bundle that onCreate later reads through restoreState.
        webView.saveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {

        switch (mItem.getItemId()) {
            case android.R.id.home:

                // The action bar's home/up arrow behaves like the back key, and the item counts as
                // handled by returning true below.
                onBackPressed();
                break;
            default:

                return super.onOptionsItemSelected(mItem);
        }
        return true;

    }

    public class LocalWebChromeClient extends WebChromeClient {

    }

    public class LocalWebViewClient extends WebViewClient {



        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL in this same view and returning true keeps link navigation inside
            // the activity instead of handing it to another app.
            view.loadUrl(url);
            return true;

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // The null check makes this callback, which runs for every resource, create only one
            // dialog per load cycle.
            if (progrDialog == null) {
                progrDialog = new ProgressDialog(LiveVideoActivity.this);
                progrDialog.setMessage("Loading...");
                progrDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Nulling the field after dismissing lets the next page load show a dialog again; any
            // exception from the check or the dismissal is ignored.
            try {
                if (progrDialog.isShowing()) {
                    progrDialog.dismiss();
                    progrDialog = null;
                }
            } catch (Exception exception) {

            }

        }

    }

}
