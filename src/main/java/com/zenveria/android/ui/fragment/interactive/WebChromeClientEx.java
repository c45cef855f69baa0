package com.zenveria.android.ui.fragment.interactive;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Writes the page's console messages to the log under the given tag, with their source and line.
 */
class WebChromeClientEx extends WebChromeClient {

    private final String tag;

    WebChromeClientEx(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i(tag, "Console [" + consoleMessage.messageLevel() + "] " + consoleMessage.sourceId()
                + ":" + consoleMessage.lineNumber() + ": " + consoleMessage.message());
        return true;
    }
}
