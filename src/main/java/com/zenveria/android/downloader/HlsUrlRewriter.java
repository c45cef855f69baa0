/*
 * Rewrites HLS blocks by replacing each URL with the MD5 hex of that URL plus an extension. Media
 * segments get ".ts", keys get ".key", and the parser's own playlist gets ".m3u8". Playlist blocks
 * other than that one come back as null. Block types not listed in the switch pass through
 * unchanged.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.utils.Md5Utils;

class HlsUrlRewriter implements BlockRewriter
{
    private final PlaylistBlock playlist;

    HlsUrlRewriter(HlsParser parser)
    {
        this.playlist = parser.getPlaylist();
    }

    @Override
    public HlsBlock rewrite(HlsBlock block)
    {
        switch (block.getType())
        {
            case MEDIA:
                final MediaBlock mediaBlock = (MediaBlock) block;
                block = mediaBlock.withUrl(Md5Utils.md5Hex(mediaBlock.getUrl()) + ".ts");
                break;
            case PLAYLIST:
                // Only the playlist returned by the parser at construction keeps a rewritten URL,
                // matched with equals.
                if (block.equals(playlist))
                {
                    final PlaylistBlock playlistBlock = (PlaylistBlock) block;
                    block = playlistBlock.withUrl(Md5Utils.md5Hex(playlistBlock.getUrl()) + ".m3u8");
                }
                else {
                    block = null;
                }
                break;
            case KEY:
                final KeyBlock keyBlock = (KeyBlock) block;
                block = keyBlock.withUri(Md5Utils.md5Hex(keyBlock.getUrl()) + ".key");
                break;
        }
        return block;
    }
}
