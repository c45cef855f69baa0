/*
 * Builds a throwaway WebView on the splash activity, copies its user agent string into a shared
 * static field, then destroys the view.
 */
package com.zenveria.android.ui.activity;

import android.webkit.WebView;

import com.zenveria.android.Zenveria;

class UserAgentLoader implements Runnable
{
    final SplashActivity activity;
    UserAgentLoader(SplashActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        // A WebView must be created on a thread with a Looper, normally the UI thread.
        WebView view = new WebView(activity);
        // cache the WebView user agent string
        Zenveria.userAgent = view.getSettings().getUserAgentString();
        view.destroy();
    }
}
