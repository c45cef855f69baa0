/*
 * Base for parsed HLS playlist blocks: each carries a fixed BlockType from its subclass and a
 * package-assigned id, and exposes its raw playlist lines through getLines.
 */
package com.zenveria.android.downloader;

import java.util.List;

public abstract class HlsBlock
{

	private final HlsParser.BlockType type;
	private int id;
	
	protected HlsBlock( final HlsParser.BlockType type )
	{
		this.type = type;
	}
	
	/**
	 * Package-private, so ids are assigned only from within the downloader package.
	 */
	void setId( final int id )
	{
		this.id = id;
	}
	
	/**
	 * Returns 0 until setId has been called.
	 */
	public int getId()
	{
		return id;
	}
	
	public final HlsParser.BlockType getType()
	{
		return type;
	}
	
	public abstract List<String> getLines();
	
	@Override
	public String toString()
	{
		return "Block[id=" + id + ",type=" + getType() + ",lines=" + getLines() + "]";
	}
	
}
