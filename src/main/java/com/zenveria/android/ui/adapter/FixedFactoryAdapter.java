/*
 * Returns the same ItemRenderer for every position, so subclasses only supply data; getViewAdapter
 * is final, so subclasses cannot choose a renderer per item.
 */
package com.zenveria.android.ui.adapter;

import android.view.LayoutInflater;

import com.zenveria.android.ui.useritem.ItemRenderer;

public abstract class FixedFactoryAdapter<T> extends AbstractViewAdapter<T> {

	private final ItemRenderer<T> factory;

	public FixedFactoryAdapter(ItemRenderer<T> factory, LayoutInflater layoutInflater) {
		super(layoutInflater);
		this.factory = factory;
	}

	@Override
	public final ItemRenderer<T> getViewAdapter(int position, T contentItem) {
		return this.factory;
	}
}
