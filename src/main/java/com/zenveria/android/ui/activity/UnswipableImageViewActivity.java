/*
 * Reuses ImageViewActivity but reports no next or previous page and ignores paging calls.
 * createIntent stores the item id as a Parcelable extra under "itemId".
 */
package com.zenveria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.zenveria.android.model.ItemId;

/**
 * Image viewer that does not page to neighbouring items.
 */
public class UnswipableImageViewActivity extends ImageViewActivity {

    public static Intent createIntent(Context ctx, ItemId itemId) {
        // The cast makes an ItemId that is not Parcelable fail here at runtime.
        return new Intent(ctx, UnswipableImageViewActivity.class)
            .putExtra("itemId", (Parcelable) itemId);
    }

    @Override
    public boolean hasNextPage() {
        return false;
    }

    @Override
    public boolean hasPreviousPage() {
        return false;
    }

    @Override
    public void goToNextPage() {
    }

    @Override
    public void goToPreviousPage() {
    }
}
