/*
 * Contract for turning one HLS block into another; implementations decide what changes.
 */
package com.zenveria.android.downloader;

public interface BlockRewriter
{

	public HlsBlock rewrite( final HlsBlock block );
	
}
