/*
 * ButterKnife binder that Views.inject calls to find the WebView and its container by resource id
 * in the source and assign them to the dialog's fields.
 */
package com.zenveria.android.ui.dialog;

import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Views;

import com.zenveria.android.video.escomedytv.R;

public class TermsOfUseDialog$$ViewInjector {
    public static void inject(Views.Finder finder, final TermsOfUseDialog target, Object source) {
        target.webView = (WebView) finder.findById(source, R.id.webView);
        target.webViewContainer = (ViewGroup) finder.findById(source, R.id.webViewContainer);
    }
}
