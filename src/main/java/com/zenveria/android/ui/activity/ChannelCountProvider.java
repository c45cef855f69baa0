/*
 * Implements the index lookup by asking the activity's device settings for a status label color
 * with the second argument true, returning 0 while deviceSettings is null.
 */
package com.zenveria.android.ui.activity;

class ChannelCountProvider implements ValueIndexLookup
{
	final ChannelActivity activity;

	ChannelCountProvider(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public int indexOf(String value)
	{
		return (this.activity.deviceSettings != null) ? this.activity.deviceSettings.getStatusLabelColor(value, true) : 0;
	}
}
