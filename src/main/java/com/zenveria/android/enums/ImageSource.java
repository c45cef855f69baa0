/*
 * Lists where images can be loaded from; only CACHE reports quick cache, and CFN, CF and NF fix
 * lookup orders, e.g. NF tries network before filesystem.
 */
package com.zenveria.android.enums;

import com.zenveria.android.utils.QuickCacheable;

public enum ImageSource implements QuickCacheable {

	CACHE(true), FILESYSTEM(false), NETWORK(false);
	
	public static ImageSource[] CFN = { CACHE, FILESYSTEM, NETWORK };
	public static ImageSource[] CF = { CACHE, FILESYSTEM };
	public static ImageSource[] NF = { NETWORK, FILESYSTEM };
	
	private final boolean quickCache;
	
	private ImageSource( final boolean quickCache )
	{
		this.quickCache = quickCache;
	}
	
	@Override
	public boolean isQuickCache()
	{
		return quickCache;
	}
	
}
