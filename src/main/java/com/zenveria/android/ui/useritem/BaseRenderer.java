/*
 * Supplies createView for renderers by inflating the subclass's getLayoutId layout without
 * attaching it, leaving bindView to subclasses.
 */
package com.zenveria.android.ui.useritem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRenderer<T> implements ItemRenderer<T> {

    protected abstract int getLayoutId();

    @Override
    public View createView(LayoutInflater inflater, T item, ViewGroup parent) {
        return inflater.inflate(getLayoutId(), parent, false);
    }
}
