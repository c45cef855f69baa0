/*
 * Click listener that opens DownloadManagerActivity from the channel activity through an explicit
 * intent.
 */
package com.zenveria.android.ui.activity;

import android.content.Intent;
import android.view.View;

class DownloadButtonListener implements View.OnClickListener
{
	final ChannelActivity activity;

	DownloadButtonListener(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.startActivity(new Intent(this.activity, DownloadManagerActivity.class));
	}
}
