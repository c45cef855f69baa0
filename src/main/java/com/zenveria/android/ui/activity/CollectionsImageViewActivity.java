/*
 * Extends the image viewer with previous and next paging over an ordered list of item ids passed
 * in "itemsIdList". createIntent copies that list from the launching context only when that
 * context implements ItemIdListProvider, so without it no paging is offered. Each paging call
 * finds the current itemId in the list and opens its neighbour.
 */
package com.zenveria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.model.ItemId;

import java.util.List;

public class CollectionsImageViewActivity extends ImageViewActivity {

	private List<ItemId> itemIds;

	public static Intent createIntent(final Context ctx, final ItemId itemId) {
		Intent result = new Intent(ctx, CollectionsImageViewActivity.class).putExtra("itemId", (Parcelable) itemId);
		if (ctx instanceof ItemIdListProvider) {
			result = result.putParcelableArrayListExtra("itemsIdList", ((ItemIdListProvider) ctx).getItemIds());
		}
		return result;
	}

	/**
	 * Steps one place forward or back from the current id; with ids [A, B, C] and C current,
	 * forward gives index 3, which is out of range, so nothing opens. A missing list or an id not
	 * in the list also does nothing.
	 */
	private void queryDocument(final boolean nextPage) {
		if (itemIds != null) {
			final int index = itemIds.indexOf(itemId);
			if (index != -1) {
				final int newIndex = index + (nextPage ? 1 : -1);
				if ((newIndex >= 0) && (newIndex < itemIds.size())) {
					final ItemId newItemId = itemIds.get(newIndex);
					try {
						openItem(newItemId, downloader.loadItem(newItemId).isImage());
					} catch (final ItemNotFoundException e) {
						Logger.createDefault().logException(e);
					}
				}
			}
		}
	}

	@Override
	public void goToNextPage() {
		queryDocument(true);
	}

	@Override
	public boolean hasNextPage() {
		if (itemIds == null) {
			return false;
		}
		final int index = itemIds.indexOf(itemId);
		// With ids [A, B, C], B at index 1 has a next page (2 < 3) and C at index 2 does not.
		return (index != -1) && (index + 1 < itemIds.size());
	}

	@Override
	public boolean hasPreviousPage() {
		// An id not in the list gives index -1, so it has no previous page, and neither does the
		// first entry.
		return (itemIds != null) && (itemIds.indexOf(itemId) > 0);
	}

	@Override
	public void goToPreviousPage() {
		queryDocument(false);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemIds = getIntent().getParcelableArrayListExtra("itemsIdList");
	}
}
