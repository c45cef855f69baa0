/*
 * Distinguishes broadcast and on-demand delivery, with UNKNOWN as the usual fallback, and converts
 * from strings through a small alias map or from ordinals.
 */
package com.zenveria.android.enums;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum DeliveryModel
{

	UNKNOWN, BROADCAST, ON_DEMAND;
	
	/**
	 * Both "ondemand" and "on_demand" map to ON_DEMAND; UNKNOWN has no key.
	 */
	private static final Map<String, DeliveryModel> BY_NAME =
			new HashMap<String, DeliveryModel>( 4 ); 
	
	static
	{
		BY_NAME.put( "broadcast", BROADCAST );
		BY_NAME.put( "ondemand", ON_DEMAND );
		BY_NAME.put( "on_demand", ON_DEMAND );
	}
	
	public static DeliveryModel parse( final String s )
	{
		return parse( s, UNKNOWN );
	}
	
	public static DeliveryModel parse( final String s,
			final DeliveryModel defaultValue )
	{
		DeliveryModel value;
		if( s != null )
		{
			// parse lower-cases with the default locale, so "BROADCAST" finds BROADCAST.
			value = BY_NAME.get( s.toLowerCase() );
			if( value == null )
			{
				value = defaultValue;
			}
		}
		else
		{
			value = defaultValue;
		}
		return value;
	}
	
	public static DeliveryModel valueOf( final int i )
	{
		return valueOf( i, UNKNOWN );
	}
	
	public static DeliveryModel valueOf( final int i,
			final DeliveryModel defaultValue )
	{
		// Index 0 is not read and returns the default; 1 and 2 give BROADCAST and ON_DEMAND.
		if( i > 0 )
		{
			final DeliveryModel[] values = values();
			if( i < values.length )
			{
				return values[ i ];
			}
		}
		return defaultValue;
	}
	
	public static DeliveryModel valueOf( final String s,
			final DeliveryModel defaultValue )
	{
		if( s != null )
		{
			// Unlike parse, this lookup does not lower-case, so "Broadcast" yields the default.
			DeliveryModel value = BY_NAME.get( s );
			if( value == null )
			{
				value = defaultValue;
			}
			return value;
		}
		else
		{
			return defaultValue;
		}
	}

	private final String stringId;
	
	private DeliveryModel()
	{
		this.stringId = name().toLowerCase( Locale.US );
	}
	
	public int getIntegerId()
	{
		return ordinal();
	}
	
	public String getStringId()
	{
		return stringId;
	}

	@Override
	public String toString()
	{
		return stringId;
	}
	
}
