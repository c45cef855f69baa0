/*
 * Receives thumbnail load results for the search activity; when a final result carries a bitmap,
 * it hands the bitmap to ThumbnailApplier on the UI thread.
 */
package com.zenveria.android.ui.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.zenveria.android.enums.ImageSource;
import com.zenveria.android.utils.LoadResult;
import com.zenveria.android.utils.ResultListener;

class ThumbnailCallback implements ResultListener<Bitmap, ImageSource>
{
	final SearchMediaActivity activity;
	final Resources resources;
	ThumbnailCallback(SearchMediaActivity activity, Resources resources)
	{
		this.activity = activity;
		this.resources = resources;
	}
	
	/**
	 * Quick results are ignored; only onResult can change the background.
	 */
	@Override
	public void onQuickResult(LoadResult<Bitmap, ImageSource> result)
	{
	}
	
	@Override
	public void onResult(LoadResult<Bitmap, ImageSource> result)
	{
		Bitmap retrievedBitmap = result.getValue();
		// A null bitmap leaves the current background unchanged.
		if (retrievedBitmap != null)
			activity.runOnUiThread(new ThumbnailApplier(this, retrievedBitmap));
	}
}
