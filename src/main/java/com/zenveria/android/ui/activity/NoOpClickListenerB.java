/*
 * Dialog button listener that ignores clicks entirely. It only supplies a listener where one is
 * needed.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

class NoOpClickListenerB implements DialogInterface.OnClickListener {

    final BasePlayerActivity activity;

    NoOpClickListenerB(BasePlayerActivity a) {
        this.activity = a;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
