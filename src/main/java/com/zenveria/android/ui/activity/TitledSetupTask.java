/*
 * Image load state that, after the base class records a new path, asks the activity to check the
 * content source for the stored account name and slug.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.ui.ImageLoadState;

class TitledSetupTask extends ImageLoadState {

    final String accountName;
    final String contentSourceSlug;
    final BasePlayerActivity activity;

    TitledSetupTask(BasePlayerActivity a, String key, int width, boolean portrait, String c, String d) {
        super(key, width, portrait);
        this.activity = a;
        this.accountName = c;
        this.contentSourceSlug = d;
    }

    @Override
    public void updatePath(String path) {
        // The base update runs first, so the path is recorded before checkContentSource runs.
        super.updatePath(path);
        activity.checkContentSource(accountName, contentSourceSlug);
    }
}
