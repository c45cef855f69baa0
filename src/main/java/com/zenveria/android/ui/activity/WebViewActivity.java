/*
 * Loads the intent's "contentUrl", or failing that its "contentHtml", into a WebView with
 * JavaScript on, and uses the "title" extra as the window title. Subclasses can change the target
 * class, layout and web view setup through the protected createIntent, getLayoutId and
 * configureWebView. Back navigation walks the page history before leaving, and the web view is
 * paused, resumed and destroyed along with the activity.
 */
package com.zenveria.android.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.zenveria.android.video.escomedytv.R;

/**
 * Fullscreen web rendering of a URL or of HTML content.
 */
public class WebViewActivity extends android.support.v4.app.FragmentActivity {

    private static String titleKey = "title";
    private static String contentUrlKey = "contentUrl";
    private static String contentHtmlKey = "contentHtml";

    private WebView webView;

    /**
     * Only the url extra is set here, so intents built by createIntent always take the url path in
     * onCreate.
     */
    protected static Intent createIntent(Context ctx, Class<?> subClass, String title, Uri contentUri) {
        Intent intent = new Intent(ctx, subClass);
        return intent.putExtra(titleKey, title).putExtra(contentUrlKey, contentUri.toString());
    }

    public static Intent createIntent(Context ctx, String title, Uri contentUri) {
        return createIntent(ctx, WebViewActivity.class, title, contentUri);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView(WebView wv) {
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebProgressClient(this));
        wv.setWebChromeClient(new WebViewChromeClient(this));
    }

    /**
     * An overriding layout must still contain the webView and webViewContainer ids, which onCreate
     * and onDestroy look up.
     */
    protected int getLayoutId() {
        return R.layout.web_view_container;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onBackPressed() {
        final WebView wv = getWebView();
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate and setContentView, since they must
        // come before any content is set.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        this.webView = (WebView) findViewById(R.id.webView);

        Bundle extras = getIntent().getExtras();
        String title = extras.getString(titleKey);
        if (title != null) {
            setTitle(title);
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        configureWebView(webView);

        String contentUrl = extras.getString(contentUrlKey);
        if (contentUrl != null) {
            webView.loadUrl(contentUrl);
        } else {
            // The HTML extra is read only when no url is present; with neither extra, the view
            // stays empty.
            String contentHtml = extras.getString(contentHtmlKey);
            if (contentHtml != null) {
                webView.loadData(contentHtml, "text/html", null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is removed from its container before destroy, as WebView requires, and the
        // field is nulled so the destroyed view is not used again.
        ViewGroup wvc = (ViewGroup) findViewById(R.id.webViewContainer);
        wvc.removeView(webView);
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    @TargetApi(16)
    public void onPause() {
        super.onPause();
        // The web view pauses after the activity does, and resumes before it.
        webView.onPause();
    }

    @Override
    @TargetApi(16)
    public void onResume() {
        webView.onResume();
        super.onResume();
    }
}
