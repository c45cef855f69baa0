/*
 * Web client for the web view activity that turns both the determinate and the indeterminate
 * progress indicators on when a page starts loading and off when it finishes. It supplies the
 * activity to its base class as the context.
 */
package com.zenveria.android.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.zenveria.android.utils.MailtoWebViewClient;

class WebProgressClient extends MailtoWebViewClient
{
	final WebViewActivity activity;
	WebProgressClient(WebViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected Context getContext()
	{
		return activity;
	}
	
    @Override
    public void onPageFinished(WebView view, String url)
    {
    	activity.setProgressBarVisibility(false);
    	activity.setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
    	activity.setProgressBarVisibility(true);
    	activity.setProgressBarIndeterminateVisibility(true);
    }	
}
