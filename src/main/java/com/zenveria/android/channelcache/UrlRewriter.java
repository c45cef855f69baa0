/*
 * Rewrites URLs in parsed HLS blocks so that a player fetches everything through the local
 * session. Media, key and playlist URLs become the base URL, plus the original extension, plus a
 * URL-encoded remoteUrl query; other block types pass through unchanged.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.downloader.BlockRewriter;
import com.zenveria.android.downloader.HlsBlock;
import com.zenveria.android.downloader.MediaBlock;
import com.zenveria.android.downloader.KeyBlock;
import com.zenveria.android.downloader.PlaylistBlock;
import com.zenveria.android.utils.AppUtils;

class UrlRewriter implements BlockRewriter {

	private final String baseUrl;
	
	UrlRewriter(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	private String rewriteUrl(String url) {
		String ext = AppUtils.getUrlFileExtension(url);
		if (AppUtils.isNotEmpty(ext))
			ext = "." + ext;
		
		// Example: a remote segment ending in .ts becomes the base URL, then ".ts", then
		// "?remoteUrl=" and the encoded original; an empty extension adds no dot.
		String newUrl = baseUrl + ext + "?remoteUrl=" + AppUtils.urlEncode(url);
		return newUrl;
	}
	
	@Override
	public HlsBlock rewrite(HlsBlock block) {
		switch(block.getType()) {
		case MEDIA: {
			MediaBlock mb = (MediaBlock)block;
			String newUrl = rewriteUrl(mb.getUrl());
			return mb.withUrl(newUrl);
		}
		case KEY: {
			KeyBlock kb = (KeyBlock)block;
			String newUrl = rewriteUrl(kb.getUrl());
			return kb.withUri(newUrl);
		}
		case PLAYLIST: {
			PlaylistBlock pb = (PlaylistBlock)block;
			String newUrl = rewriteUrl(pb.getUrl());
			return pb.withUrl(newUrl);
		}
		default:
			return block;
		}
		
	}

}
