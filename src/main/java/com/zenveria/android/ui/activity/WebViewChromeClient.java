/*
 * Mirrors page loading into WebViewActivity: progress drives the window progress bar, the page
 * title becomes the activity title, and returning false leaves JavaScript confirm dialogs to the
 * WebView's default handling.
 */
package com.zenveria.android.ui.activity;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient {
    final WebViewActivity activity;

    WebViewChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            // hide the progress bar
            activity.setProgressBarVisibility(false);
        } else {
            // Activity.setProgress takes 0 to 10000, so the WebView's percentage is scaled by 100,
            // e.g. 42 becomes 4200.
            activity.setProgress(newProgress * 100);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.setTitle(title);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        return false;
    }
}
