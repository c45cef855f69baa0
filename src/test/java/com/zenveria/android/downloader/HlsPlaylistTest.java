/*
 * Parses the HLS playlists kept under the stub server's data folder and checks both the parsed
 * blocks and the text written back. Each file's ${server} placeholder is swapped for a fixed local
 * address before HlsParser reads it. The written output is produced by handing every parsed block
 * to writeBlocks with an HlsUrlRewriter built from the same parser. The expected local names are
 * computed from the same address, so they track any change to it.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.utils.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * HLS playlists as DownloadThread.downloadHls reads and stores them: parsed into blocks, the highest-bandwidth
 * variant chosen, and written back with local names (HlsUrlRewriter). The playlists are the stand-in's own.
 */
@RunWith(RobolectricTestRunner.class)
public class HlsPlaylistTest {

    /**
     * Every URL in the parsed playlists starts with this prefix, and every expected MD5 name is
     * hashed from it, so it must stay the same in both places.
     */
    private static final String SERVER = "http://127.0.0.1:8080";

    private static HlsParser parse(String name) throws Exception {
        // The path is relative to the directory the tests run from; the text is decoded as UTF-8
        // so the placeholder can be replaced, then encoded again because parse takes a stream.
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data/files/hls", name)), StandardCharsets.UTF_8)
                .replace("${server}", SERVER);
        HlsParser parser = new HlsParser();
        parser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return parser;
    }

    private static List<String> written(HlsParser parser) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The rewriter is built from the same parser, so it maps exactly the URLs that parser
        // found.
        parser.writeBlocks(parser.getBlocks(), out, new HlsUrlRewriter(parser));
        // String.split drops trailing empty strings, so a final newline in the output adds no
        // empty last element to the compared list.
        return Arrays.asList(new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n"));
    }

    @Test
    public void masterPlaylistKeepsOnlyTheHighestBandwidthVariant() throws Exception {
        HlsParser parser = parse("master.m3u8");

        List<HlsBlock> blocks = parser.getBlocks();
        // Three blocks with a SIMPLE first one means exactly two PLAYLIST variants follow it,
        // which the next two indices rely on.
        assertEquals(3, blocks.size());
        assertEquals(HlsParser.BlockType.SIMPLE, blocks.get(0).getType());
        List<PlaylistBlock> variants = parser.filterBlocks(blocks, HlsParser.BlockType.PLAYLIST);
        assertEquals(200000, variants.get(0).getBandwidth());
        assertEquals(3, variants.get(1).getId());
        // The chosen variant is the higher bandwidth one: 800000 over 200000.
        assertEquals(800000, parser.getPlaylist().getBandwidth());
        assertEquals(SERVER + "/files/hls/high.m3u8", parser.getPlaylist().getUrl());

        // The stored playlist names the chosen variant by the MD5 of its URL; the other one is dropped.
        assertEquals(Arrays.asList("#EXTM3U", "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000",
                Md5Utils.md5Hex(SERVER + "/files/hls/high.m3u8") + ".m3u8"), written(parser));
    }

    @Test
    public void mediaPlaylistNamesItsKeyAndSegmentsLocally() throws Exception {
        HlsParser parser = parse("high.m3u8");

        // A media playlist lists segments rather than variants, so no playlist is chosen.
        assertNull(parser.getPlaylist());
        List<KeyBlock> keys = parser.filterBlocks(parser.getBlocks(), HlsParser.BlockType.KEY);
        assertEquals(1, keys.size());
        assertEquals(SERVER + "/files/hls/key.bin", keys.get(0).getUrl());
        List<MediaBlock> segments = parser.filterBlocks(parser.getBlocks(), HlsParser.BlockType.MEDIA);
        assertEquals(2, segments.size());
        assertEquals(SERVER + "/files/hls/high-1.ts", segments.get(1).getUrl());

        // Tag lines pass through unchanged; the key's URI attribute becomes its URL's MD5 plus
        // ".key", and each segment line becomes its URL's MD5 plus ".ts".
        assertEquals(Arrays.asList("#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:10", "#EXT-X-MEDIA-SEQUENCE:0",
                "#EXT-X-KEY:METHOD=AES-128,URI=\"" + Md5Utils.md5Hex(SERVER + "/files/hls/key.bin") + ".key\"",
                "#EXTINF:10.0,", Md5Utils.md5Hex(SERVER + "/files/hls/high-0.ts") + ".ts",
                "#EXTINF:10.0,", Md5Utils.md5Hex(SERVER + "/files/hls/high-1.ts") + ".ts",
                "#EXT-X-ENDLIST"), written(parser));
    }
}
