/*
 * UI-thread step that wraps a loaded bitmap in a BitmapDrawable using the callback's resources and
 * sets it as the background of the search_container view.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zenveria.android.utils.PlayerActions;
import com.zenveria.android.video.escomedytv.R;

class ThumbnailApplier implements Runnable
{
	final ThumbnailCallback owner;
    final Bitmap bitmap;
	ThumbnailApplier(ThumbnailCallback owner, Bitmap retrievedBitmap)
	{
		this.owner = owner;
		this.bitmap = retrievedBitmap;
	}
	
	@Override
	public void run()
	{
		PlayerActions.setBackground(owner.activity.findViewById(R.id.search_container), new BitmapDrawable(owner.resources, bitmap));
	}
}
