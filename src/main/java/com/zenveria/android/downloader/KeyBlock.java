/*
 * Holds a single key tag line and the URI quoted in it; withUri builds a copy whose line and url
 * both carry the new value.
 */
package com.zenveria.android.downloader;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyBlock extends HlsBlock
{

	/**
	 * Captures the text between URI=" and the next quote, e.g. URI="k1" gives k1.
	 */
	private static final Pattern KEY_URI_PATTERN =
			Pattern.compile( "(?<=URI=\")(.+?)(?=\")" );
	
	private final List<String> lines;

	private final String line;
	private final String url;
	
	KeyBlock( final String line, final String url )
	{
		super( HlsParser.BlockType.KEY );
		
		
		this.line = line;
		this.lines = Collections.singletonList( line );
		
		// A null url means derive it from the line; a line without a URI yields a null url.
		if( url == null )
		{
			final Matcher m = KEY_URI_PATTERN.matcher( line );
			this.url = m.find() ? m.group( 1 ) : null;
		}
		else
		{
			this.url = url;
		}
	}
	
	public KeyBlock withUri( final String url )
	{
		final Matcher m = KEY_URI_PATTERN.matcher( line );
		// If the line has no URI the line stays unchanged while the new block still reports the
		// given url.
		return new KeyBlock( m.replaceFirst( url ), url );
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
		return "KeyBlock[id=" + getId() + ",url=" + url + ",lines=" + lines + "]";
	}
	
}
