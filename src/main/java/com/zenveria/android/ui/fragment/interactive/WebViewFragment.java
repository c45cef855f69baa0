package com.zenveria.android.ui.fragment.interactive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenveria.android.video.escomedytv.R;

/**
 * The WebView instance is kept after onDestroyView and is only destroyed on the next onCreateView
 * or in onDestroy.
 */
public class WebViewFragment extends Fragment {

  private ViewGroup webViewContainer;
  private WebView webView;
  private boolean webViewAvailable;

  /**
   * Get the encapsulated webview or null if onCreateView is not called yet or webview is already
   * optimally destroyed (onDestoryView)
   */
  public final WebView getWebView() {
    return webViewAvailable ? webView : null;
  }

  /**
   * Call this before create a new webview instance.
   */
  private void destroyWebView() {
    if (webView != null) {
      // Detached from its container before destroy so the destroyed view is no longer in the
      // hierarchy.
      webViewContainer.removeView(webView);
      webView.destroy();
      webView = null;
      webViewContainer = null;
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // A recreated view drops and destroys the WebView from the previous view first.
    destroyWebView();
    // Must be assigned before onCreateWebView, whose default lookup reads this field rather than
    // its container argument.
    webViewContainer = (ViewGroup) inflater.inflate(R.layout.web_view_container, container, false);
    webView = onCreateWebView(inflater, webViewContainer, savedInstanceState);
    setupWebView(webView);
    // Set only after setupWebView, so getWebView returns null during creation.
    webViewAvailable = true;

    return webViewContainer;
  }

  /**
   * Inflate webview from a layout resource and here a valid webview instance should be returned No
   * need to invoke web view callback here only content source should be set (like loadUrl)
   */
  protected WebView onCreateWebView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return (WebView) webViewContainer.findViewById(R.id.webView);
  }

  /**
   * Configure webview invoke callbacks, javascript bridges and so on
   */
  protected void setupWebView(WebView webview) {
    // sub class can override this
  }

  @Override
  public void onDestroy() {
    destroyWebView();
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // Hides the WebView from getWebView without destroying it.
    webViewAvailable = false;
    super.onDestroyView();
  }

  /**
   * Pause the webview along with the fragment.
   */
  @Override
  public void onPause() {
    super.onPause();
    // Paused after the fragment; onResume resumes it before the fragment, mirroring this order.
    webView.onPause();
  }

  /**
   * Resume the webview along with the fragment.
   */
  @Override
  public void onResume() {
    webView.onResume();
    super.onResume();
  }
}
