/*
 * Keeps page navigation inside the activation screen's WebView.
 */
package com.zenveria.android.preferences;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ActivationWebViewClient extends WebViewClient {

    final ActivationActivity activity;

    ActivationWebViewClient(final ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False lets the WebView load every URL itself instead of handing it to another app.
        return false;
    }
}
