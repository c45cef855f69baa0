/*
 * Holds one shared PlaceholderDrawable, created once when the class loads.
 */
package com.zenveria.android.ui;

import android.graphics.drawable.Drawable;

class DrawableHolder {
	public static final Drawable drawable = new PlaceholderDrawable();
}
