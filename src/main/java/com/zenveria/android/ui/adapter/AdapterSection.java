/*
 * Holds one section of a sectioned list: its title, its backing BaseAdapter, and whether a header
 * row is shown for it.
 */
package com.zenveria.android.ui.adapter;

import android.widget.BaseAdapter;

class AdapterSection {
	final boolean showHeader;
	final String title;
	final BaseAdapter adapter;

	public AdapterSection(String title, BaseAdapter adapter, boolean showHeader) {
		this.title = title;
		this.adapter = adapter;
		this.showHeader = showHeader;
	}
}
