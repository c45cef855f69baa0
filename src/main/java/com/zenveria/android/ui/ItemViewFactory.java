/*
 * Produces list item views: it reuses the recycled view when one is passed, otherwise asks the
 * ItemRenderer to inflate a new one.
 */
package com.zenveria.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenveria.android.ui.useritem.ItemRenderer;

public class ItemViewFactory<T> {
	private final ItemRenderer<T> adapter;
	private final LayoutInflater inflater;
	
	public ItemViewFactory(ItemRenderer<T> adapter, LayoutInflater inflater) {
		super();
		this.adapter = adapter;
		this.inflater = inflater;
	}

	public static <T> ItemViewFactory<T> create(ItemRenderer<T> adapter, LayoutInflater inflater) {
		return new ItemViewFactory<T>(adapter, inflater);
	}
	
	public View getView(T item, int position, View convertView, ViewGroup parent) {
		// The item is bound on both paths, so a recycled view never keeps the previous item's
		// data.
		final View view = convertView != null ? convertView : adapter.createView(inflater, item, parent);
		adapter.bindView(view, item, position);
		return view;
	}

	

}
