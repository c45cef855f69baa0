package com.zenveria.android.ui.activity;

import android.widget.Toast;

import com.zenveria.android.Zenveria;

/**
 * Reads Zenveria.debugInfo when the toast is built on the handler, not when the toggle happens.
 */
final class DebugToastRunnable implements Runnable {

    final SubmitCodeTask task;

    DebugToastRunnable(SubmitCodeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(task.dialog.activity, "Turning debug info " + (Zenveria.debugInfo ? "on" : "off"),
                Toast.LENGTH_LONG).show();
    }
}
