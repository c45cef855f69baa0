/*
 * UI-thread update that writes elapsed, formatted as a file size, into the status text and the
 * percentage into the detail text; for example 42 shows as 42%.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.utils.AppUtils;

class ProgressUpdate implements Runnable
{
	final LoadingMediaDialog holder;
	final long elapsed;
	final int percent;
	ProgressUpdate(LoadingMediaDialog holder, long elapsed, int percent)
	{
		this.holder = holder;
		this.elapsed = elapsed;
		this.percent = percent;
	}
	@Override
	public void run()
	{
		if (holder.statusText != null) holder.statusText.setText(AppUtils.formatFileSize(elapsed));
		if (holder.statusText != null) holder.detailText.setText(percent+"%");
	}
}
