/*
 * Pairs a stream-info tag line with its variant playlist url and a bandwidth, parsed from the tag
 * when given as 0; withUrl copies the block with a new url.
 */
package com.zenveria.android.downloader;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaylistBlock extends HlsBlock
{

	/**
	 * Matches only when PROGRAM-ID comes directly before BANDWIDTH, e.g.
	 * "PROGRAM-ID=1,BANDWIDTH=800000" gives 800000; other attribute orders give 0.
	 */
	private static final Pattern BANDWIDTH_PATTERN =
			Pattern.compile( "#EXT-X-STREAM-INF:PROGRAM-ID=\\d+,BANDWIDTH=(\\d+)" );
	
	private final List<String> lines;
	
	private final long bandwidth;
	
	private final String line;
	private final String url;
	
	PlaylistBlock( final String line, final String url, final long bandwidth )
	{
		super( HlsParser.BlockType.PLAYLIST );
		
		
		this.line = line;
		this.url = url;
		this.lines = Collections.unmodifiableList( Arrays.asList( line, url ) );
		
		if( bandwidth == 0 )
		{
			final Matcher m = BANDWIDTH_PATTERN.matcher( line );
			// find searches anywhere in the line, so text before the tag does not stop the match.
			this.bandwidth = m.find() ? Integer.parseInt( m.group( 1 ) ) : 0;
		}
		else
		{
			this.bandwidth = bandwidth;
		}
	}
	
	public PlaylistBlock withUrl( final String url )
	{
		return new PlaylistBlock( line, url, bandwidth );
	}
	
	@Override
	public List<String> getLines()
	{
		return lines;
	}
	
	public long getBandwidth()
	{
		return bandwidth;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	@Override
	public String toString()
	{
		return "PlaylistBlock[id=" + getId() + ",bandwidth=" + bandwidth + ",lines=" + lines + "]";
	}
	
}
