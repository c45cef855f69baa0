/*
 * Lists where data can be read from; only CACHE reports quick cache, and the static arrays give
 * fixed lookup orders such as cache, database, network.
 */
package com.zenveria.android.enums;

import com.zenveria.android.utils.QuickCacheable;

public enum DataSource implements QuickCacheable {

	CACHE(true), DATABASE(false), NETWORK(false);
	
	public static DataSource[] CDN = { CACHE, DATABASE, NETWORK };
	public static DataSource[] CD = { CACHE, DATABASE };
	public static DataSource[] ND = { NETWORK, DATABASE };
	
	private final boolean quickCache;
	
	private DataSource( final boolean quickCache )
	{
		this.quickCache = quickCache;
	}
	
	@Override
	public boolean isQuickCache()
	{
		return quickCache;
	}
	
}
