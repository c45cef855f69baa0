package com.zenveria.android.enums;

import com.zenveria.android.video.escomedytv.R;

public enum DownloadState {

	/**
	 * 0 means there is no icon. It is never a valid resource id, so callers must check for it
	 * before using it.
	 */
	NOT_DOWNLOADED(0),
	DOWNLOADING(R.drawable.status_downloading),
	DOWNLOADED(R.drawable.status_downloaded),
	FAILED(R.drawable.status_failed),
	QUEUED(R.drawable.status_queued);
	
	private final int iconResId;
	
	private DownloadState( final int iconResId )
	{
		this.iconResId = iconResId;
	}
	
	/**
	 * @return image resource used for displaying the state on screen
	 */
	public int iconResourceId()
	{
		return iconResId;
	}
	
}
