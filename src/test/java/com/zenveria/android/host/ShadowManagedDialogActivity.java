package com.zenveria.android.host;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host stand-in: on a device Activity.removeDialog dismisses the managed dialog before it forgets it; Robolectric's
 * ShadowActivity only forgets it, so a removed "Loading…" dialog would stay on screen. This shadow does both, and is
 * otherwise Robolectric's own. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
