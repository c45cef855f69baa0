/*
 * Fetches and shows a banner off the main thread. In the background it takes the preset device
 * settings, or loads them from the database by key, and fetches the banner at the given sample
 * size. On the main thread it caches the banner under cacheKey, sets it on the image view at the
 * listener's size, styles the banner text and records the path on the listener.
 */
package com.zenveria.android.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.DeviceSettings;

class BitmapDecodeTask
		extends AsyncTask<Void, Void, Bitmap> {
	final DrawableManager owner;
	final DeviceSettings presetSettings;
	final String key;
	final int sampleSize;
	final String cacheKey;
	final ImageView imageView;
	final ImageLoadState listener;
	final View view;
	/**
	 * Chosen in doInBackground and read in onPostExecute; AsyncTask makes the background write
	 * visible on the main thread.
	 */
	private DeviceSettings settings;

	BitmapDecodeTask(DrawableManager owner, DeviceSettings presetSettings,
			String key, int sampleSize, String cacheKey, ImageView imageView,
			ImageLoadState listener, View view) {
		this.owner = owner;
		this.presetSettings = presetSettings;
		this.key = key;
		this.sampleSize = sampleSize;
		this.cacheKey = cacheKey;
		this.imageView = imageView;
		this.listener = listener;
		this.view = view;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		if (presetSettings != null) {
			settings = presetSettings;
		} else {
			settings = Zenveria.getDatabase().loadDeviceSettings(key);
		}
		return owner.fetchBanner(key, sampleSize);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		deliverBitmap(result);
	}

	protected void deliverBitmap(Bitmap banner) {
		// A null banner changes nothing: the cache, the image, the text style and the listener's
		// path all stay as they were.
		if (banner != null) {
			owner.bannerCache.remove(cacheKey);
			owner.bannerCache.put(cacheKey, banner);
			DrawableManager.setBitmapWithWidth(imageView, banner, listener.size);

			DrawableManager.styleBannerText(view, settings);

			listener.updatePath(cacheKey);
		}

	}
}
