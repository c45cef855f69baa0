/*
 * Forces a refresh of its content source; the null result carries no data, only completion.
 */
package com.zenveria.android.ui.activity;

import java.util.concurrent.Callable;

import com.zenveria.android.pieces.ContentSource;

class DeferredLoad implements Callable
{
	final ViewerNavigator owner;
	final ContentSource loader;
	DeferredLoad(ViewerNavigator owner, ContentSource loader)
	{
		this.owner = owner;
		this.loader = loader;
	}
	@Override
	public String call()
	{
		loader.refresh(true);
        return null;
	}
}
