/*
 * Callback that receives a Rect whenever the visible rectangle changes.
 */
package com.zenveria.android.media;

import android.graphics.Rect;

public interface VisibleRectListener {
	public void onVisibleRectChanged(Rect rect);
}
