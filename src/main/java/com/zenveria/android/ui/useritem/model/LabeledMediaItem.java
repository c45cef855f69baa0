/*
 * MediaItem that adds a label exposed only through a getter.
 */
package com.zenveria.android.ui.useritem.model;

public class LabeledMediaItem extends MediaItem {

	private String label;

	public String getLabel() {
		return label;
	}
}
