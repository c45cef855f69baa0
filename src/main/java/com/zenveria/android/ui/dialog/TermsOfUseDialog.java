/*
 * Shows the terms of use page in a WebView inside a two-button alert, keeping Accept disabled
 * until the page has loaded. onCreate reads the URL from the arguments. onCreateDialog inflates
 * the container layout and binds its views through ButterKnife; the show listener fetches and
 * disables the positive button, and onPageFinished enables it again. onStart loads the URL,
 * onResume dismisses when storage already records acceptance of that URL, and the WebView is
 * paused, resumed and finally destroyed with the fragment.
 */
package com.zenveria.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.Views;

import com.zenveria.android.Zenveria;
import com.zenveria.android.utils.MailtoWebViewClient;
import com.zenveria.android.video.escomedytv.R;

/**
 * Provides an alert dialog fragment to the user.
 */
public class TermsOfUseDialog extends AlertDialogFragment {

    private static final String ARG_TERMS_OF_USE_URL = "url";

    protected WebView webView;

    protected ViewGroup webViewContainer;

    private String termsOfUseUrl;

    Button acceptButton;

    /**
     * Takes the WebView out of its parent before destroying it, then clears both fields so a
     * second call does nothing.
     */
    private void destroyWebView() {
        if (webViewContainer != null && webView != null) {
            webViewContainer.removeView(webView);
            webView.destroy();
            webView = null;
            webViewContainer = null;
        }
    }

    public static TermsOfUseDialog newInstance(String termsOfUseUrl) {
        TermsOfUseDialog dialog = new TermsOfUseDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TERMS_OF_USE_URL, termsOfUseUrl);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Creates a view to be displayed in the dialog.
     * @return the view to be displayed in the Dialog
     */
    @Override
    protected View createView(Context context, Bundle args) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.web_view_container, null);
        // Fills webView and webViewContainer from the inflated view; the next line uses webView,
        // so this step must come first.
        Views.inject(this, view);

        webView.setWebViewClient(new MailtoWebViewClient() {

            @Override
            protected Context getContext() {
                // Supplies the host activity as the context, which is null once the fragment is
                // detached.
                return getActivity();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The button reference is null before the show listener runs and after dismissal,
                // so a page that finishes at those times changes nothing.
                if (acceptButton != null) {
                    acceptButton.setEnabled(true);
                }
            }
        });

        return view;
    }

    public String getTermsOfUseUrl() {
        return termsOfUseUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        termsOfUseUrl = args.getString(ARG_TERMS_OF_USE_URL);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Bundle args = getArguments();

        final AlertDialog dialog =
                new AlertDialog.Builder(activity)
                                .setTitle(R.string.terms_of_use_title)
                                .setView(createView(activity, args))
                                .setPositiveButton(R.string.button_accept, clickListenerAdapter)
                                .setNegativeButton(R.string.button_decline, clickListenerAdapter)
                                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button can be fetched only once the dialog is shown, which is why it is
                // taken here and not while building.
                acceptButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                acceptButton.setEnabled(false);
            }
        });

        // Outside taps are ignored, so the user must choose Accept or Decline or press back.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onDestroy() {
        destroyWebView();

        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        acceptButton = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes the dialog at once if the URL is already recorded as accepted; the WebView is
        // still resumed afterwards.
        if (Zenveria.getInstance().getStorageManager().isTermsOfUseAccepted(termsOfUseUrl)) {
            dismiss();
        }

        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the page reloads each time the fragment starts again; webView
        // was set by createView during onCreateDialog, which runs before onStart.
        webView.loadUrl(termsOfUseUrl);
    }
}
