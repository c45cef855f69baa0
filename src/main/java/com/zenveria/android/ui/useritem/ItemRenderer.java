package com.zenveria.android.ui.useritem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * createView builds a fresh view for an item, and bindView fills a new or reused view with it.
 */
public interface ItemRenderer<T> {

    View createView(LayoutInflater inflater, T item, ViewGroup parent);

    void bindView(View view, T item, int position);
}
