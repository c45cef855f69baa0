/*
 * Shows a short toast about an item and a collection, then finishes the choosing activity.
 */
package com.zenveria.android.ui.activity;

import android.widget.Toast;

import com.zenveria.android.model.ItemKey;
import com.zenveria.android.video.escomedytv.R;

class CollectionToastRunnable implements Runnable
{
    final ChooseCollectionActivity activity;
    final String name;
    final boolean inCollection;
    final ItemKey collection;

    CollectionToastRunnable(ChooseCollectionActivity activity, String name, boolean inCollection, ItemKey collection)
    {
        this.activity = activity;
        this.name = name;
        this.inCollection = inCollection;
        this.collection = collection;
    }

    @Override
    public void run()
    {
        // The text is the item name, then item_in_collection when inCollection is false or
        // item_added when it is true, then the collection name. No spaces are added, so for "Clip"
        // and "Favorites" only the resource text separates the two names.
        Toast.makeText(activity, new StringBuilder(name).append(
            activity.getString(!inCollection ? R.string.item_in_collection : R.string.item_added)).append(
            collection.getName()).toString(), Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
