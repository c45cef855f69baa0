/*
 * Timer task that sends one post action for an item, identified by slug, content source and app
 * context, along with media URL, type, action name, position, duration and referrer.
 */
package com.zenveria.android.media;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.postaction.Referrer;

import java.util.TimerTask;

/**
 * All values are fixed at construction, so the request sent reflects the moment the task was
 * created, not the moment it runs.
 */
final class ReportActionTask extends TimerTask {
	final String slug;
	final String contentSource;
	final String appContext;
	final String mediaUrl;
	final String mediaType;
	final String action;
	final int position;
	final int duration;
	final Referrer referrer;

	ReportActionTask(String slug, String contentSource, String appContext,
			String mediaUrl, String mediaType, String action, int position,
			int duration, Referrer referrer) {
		this.slug = slug;
		this.contentSource = contentSource;
		this.appContext = appContext;
		this.mediaUrl = mediaUrl;
		this.mediaType = mediaType;
		this.action = action;
		this.position = position;
		this.duration = duration;
		this.referrer = referrer;
	}
	
	@Override
	public void run() {
		Zenveria.getConnectionHelper().sendPostAction(ItemId.ofSlugs(slug, contentSource, appContext),
				mediaUrl, mediaType,
				action, position, duration, referrer);
	}
}
