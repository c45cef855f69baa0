/*
 * Opens the content sources bindings screen from the accounts screen.
 */
package com.zenveria.android.preferences;

import android.view.View;

import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;

class SourcesClickListener implements View.OnClickListener {

    final AccountsActivity activity;

    SourcesClickListener(final AccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(ContentSourcesBindingsActivity.createIntent(activity));
    }
}
