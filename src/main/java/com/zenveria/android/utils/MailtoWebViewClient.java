/*
 * WebView client that takes mailto: links out of the page and opens them with ACTION_VIEW through
 * the Context that subclasses supply. Returning true stops the WebView from loading these links
 * even when no app handles them. Any other URL returns false and loads normally in the WebView.
 */
package com.zenveria.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class MailtoWebViewClient extends WebViewClient {
    protected abstract Context getContext();

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
        if (loadUrl.startsWith("mailto:")) {
            Context context = getContext();
            Intent sendEmail = new Intent(Intent.ACTION_VIEW, Uri.parse(loadUrl));
            sendEmail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            try {
                context.startActivity(sendEmail);
            } catch (ActivityNotFoundException e) {
                // No app handles mailto links; ignore the link.
            }
            return true;
        }
        return false;
    }
}
