/*
 * Dialog button handler that deletes the shown collection from the database and closes the
 * collection screen. The deletion runs on the click's thread, before finish.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

import com.zenveria.android.Zenveria;

final class RemoveCollectionClickListener implements DialogInterface.OnClickListener {

    final MediaCollectionActivity activity;

    RemoveCollectionClickListener(MediaCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Zenveria.getDatabase().removeCollection(activity.collectionId);
        activity.finish();
    }
}
