/*
 * Dialog button listener whose click does nothing, giving a button a handler with no effect.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

class NoOpClickListenerA implements DialogInterface.OnClickListener {

    final BasePlayerActivity activity;

    NoOpClickListenerA(BasePlayerActivity a) {
        this.activity = a;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
