/*
 * Timer task that handles the code typed in CompanyCodeDialog. The code d3bug toggles debug info
 * and posts a toast with the new state, while any other code is sent to add a content source.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.ContentSource;

import java.util.TimerTask;

final class SubmitCodeTask extends TimerTask {

    final CompanyCodeDialog dialog;
    final Zenveria zenveria;

    SubmitCodeTask(CompanyCodeDialog dialog, Zenveria zenveria) {
        this.dialog = dialog;
        this.zenveria = zenveria;
    }

    @Override
    public void run() {
        dialog.dismiss();
        String code = dialog.codeInput.getText().toString();
        if ("d3bug".equals(code)) {
            zenveria.setDebugInfo(!Zenveria.debugInfo);
            dialog.handler.post(new DebugToastRunnable(this));
        } else {
            dialog.handler.sendEmptyMessage(3);
            ContentSource source = Zenveria.getConnectionHelper().addContentSource(code);
            dialog.source = source;
            // On success the code becomes both the custom and the default code and the source
            // becomes the default; onDone then runs before the input is cleared. On failure,
            // messages 4 and 8 go to the handler.
            if (source != null) {
                zenveria.setCustomMcode(code);
                zenveria.setDefaultMcode(code);
                zenveria.setDefaultContentSource(source.slug);
                dialog.handler.sendEmptyMessage(4);
                dialog.onDone.run();
                dialog.codeInput.setText("");
            } else {
                dialog.handler.sendEmptyMessage(4);
                dialog.handler.sendEmptyMessage(8);
            }
        }
    }
}
