package com.zenveria.android.preferences;

import java.util.concurrent.FutureTask;

class CacheClearTask extends FutureTask<Void> {

    final PreferencesActivity activity;

    CacheClearTask(PreferencesActivity activity, Runnable r, Void result) {
        super(r, result);
        this.activity = activity;
    }

    @Override
    protected void done() {
        // done() runs on the finishing thread, and also after cancel or failure. Completion is
        // therefore moved to the UI thread.
        activity.runOnUiThread(new CacheClearCompleteRunnable(this));
    }
}
