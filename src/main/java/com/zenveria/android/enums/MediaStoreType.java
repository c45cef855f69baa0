/*
 * Three storage kinds identified by ordinal; valueOf(int) returns null, not a default, for
 * out-of-range indexes.
 */
package com.zenveria.android.enums;

public enum MediaStoreType {

	LEGACY_STORE,
	SECURE_STORE,
	PLAIN_STORE;

	public static MediaStoreType valueOf( final int i )
	{
		final MediaStoreType[] types = values();
		if( i >= 0 && i < types.length )
		{
			return types[i];
		}
		else
		{
			return null;
		}
	}
	
	public int getIntegerId()
	{
		return ordinal();
	}

}
