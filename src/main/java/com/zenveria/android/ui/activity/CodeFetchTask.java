package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;

import java.util.TimerTask;

/**
 * Timer task that fetches an association code and then notifies the activity's handler with empty
 * message 1.
 */
final class CodeFetchTask extends TimerTask {

    final ContentSourcesBindingsActivity activity;
    final String code;

    CodeFetchTask(ContentSourcesBindingsActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        // Acquire the code, then notify the handler
        activity.associationCode = Zenveria.getConnectionHelper().getAssociationCode(code);
        // A null or empty result is replaced by an error text, so associationCode is never null
        // when message 1 is sent.
        if (null == activity.associationCode || 0 == activity.associationCode.length()) {
            activity.associationCode = "Could not get code. Please verify your connection and try again.";
        } else if (null != activity.codeFetchTask) {
            activity.startStatusPolling();
        }
        activity.handler.sendEmptyMessage(1);
        // Cleared only after the message is sent, so the startStatusPolling check above still
        // sees the task.
        activity.codeFetchTask = null;
    }
}
