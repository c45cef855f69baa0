/*
 * Base list adapter that delegates view creation and binding to an ItemRenderer picked per item;
 * subclasses supply the items and the renderer choice.
 */
package com.zenveria.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenveria.android.ui.useritem.ItemRenderer;

public abstract class AbstractViewAdapter<T> extends BaseAdapter
{
	private final LayoutInflater inflater;

	public AbstractViewAdapter(LayoutInflater inflater)
	{
		this.inflater = inflater;
	}

	public abstract ItemRenderer<? extends T> getViewAdapter(int paramInt, T data);

	@Override
	public abstract T getItem(int paramInt);

	@Override
	public final View getView(int position, View convertView, ViewGroup rootView)
	{
		T data = getItem(position);
		ItemRenderer adapter = getViewAdapter(position, data);

		// A new view is created only when none is recycled, while binding runs every time, so a
		// recycled row always receives the current item's data.
		if (convertView == null)
			convertView = adapter.createView(inflater, data, rootView);

		adapter.bindView(convertView, data, position);

		return convertView;
	}
}
