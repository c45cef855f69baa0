/*
 * Pairs an EXTINF tag line with its segment url and a duration, parsed from the tag when not
 * supplied; withUrl swaps the url while keeping line and duration.
 */
package com.zenveria.android.downloader;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaBlock extends HlsBlock
{

	private static final Pattern DURATION_PATTERN =
			Pattern.compile( "#EXTINF:([0-9]*\\.?[0-9]+)" );
	
	private final List<String> lines;
	
	private final double duration;
	
	private final String line;
	private final String url;
	
	MediaBlock( final String line, final String url, final double duration )
	{
		super( HlsParser.BlockType.MEDIA );
		
		
		this.line = line;
		this.url = url;
		// getLines returns exactly these two lines in playlist order, tag first.
		this.lines = Collections.unmodifiableList( Arrays.asList( line, url ) );
		
		// Zero means unknown: "#EXTINF:9.976," parses to 9.976, and a line with no number leaves
		// the duration at 0.
		if( duration == 0 )
		{
			final Matcher m = DURATION_PATTERN.matcher( line );
			this.duration = m.find() ? Double.parseDouble( m.group( 1 ) ) : 0;
		}
		else
		{
			this.duration = duration;
		}
	}
	
	public MediaBlock withUrl( final String url )
	{
		return new MediaBlock( line, url, duration );
	}
	
	@Override
	public List<String> getLines()
	{
		return lines;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	@Override
	public String toString()
	{
		return "MediaBlock[id=" + getId() + ",duration=" + duration + ",lines=" + lines + "]";
	}
	
}
