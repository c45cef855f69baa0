/*
 * Asks the user to confirm removing a linked service.
 */
package com.zenveria.android.preferences;

import android.view.View;

import com.zenveria.android.ui.dialog.AlertDialogFragment;
import com.zenveria.android.video.escomedytv.R;

class DeactivateServiceClickListener implements View.OnClickListener {
    final ServiceItemBinder binder;
    final ServiceItem item;

    DeactivateServiceClickListener(final ServiceItemBinder binder, final ServiceItem item) {
        this.binder = binder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The pending item is stored on the activity so that the dialog's answer can act on it
        // later.
        binder.activity.pendingLink = item;
        // The tag "zenveria:deactivationDialog" names this dialog in the fragment manager.
        AlertDialogFragment.newInstance(
                null,
                binder.activity.getString(R.string.aa_areyousure) + " " + item.getUser().getDisplayName() + " from " + item.getService().getName() + "?"
        ).show(binder.activity.getSupportFragmentManager(), "zenveria:deactivationDialog");
    }
}
