/*
 * Reads HLS playlist text into an ordered list of blocks and writes blocks back out. parse reads
 * trimmed, non-blank lines and picks a BlockType from each line's tag. That type builds the block,
 * and stream and media tags also take the next line as their URL. Blocks are numbered from 1, and
 * the stream block with the highest bandwidth is remembered. getBlocks and getPlaylist read the
 * result of the last parse, so parse must run first. writeBlocks lets a rewriter replace or drop
 * blocks before their lines are printed.
 */
package com.zenveria.android.downloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class HlsParser {

    /**
     * The kind of a block, told by the tag on its first line. A stream or media tag takes the
     * following line (its URL) into the block.
     */
    public enum BlockType {
        SIMPLE(null) {
            @Override
            HlsBlock parse(String line, BufferedReader reader) {
                return new SimpleBlock(line);
            }
        },
        PLAYLIST("#EXT-X-STREAM-INF") {
            @Override
            HlsBlock parse(String line, BufferedReader reader) throws IOException {
                // If the stream tag is the last non-blank line, the URL passed on is null.
                return new PlaylistBlock(line, readNonBlankLine(reader), 0);
            }
        },
        MEDIA("#EXTINF") {
            @Override
            HlsBlock parse(String line, BufferedReader reader) throws IOException {
                return new MediaBlock(line, readNonBlankLine(reader), 0);
            }
        },
        KEY("#EXT-X-KEY") {
            @Override
            HlsBlock parse(String line, BufferedReader reader) {
                // A key tag stands alone, so no following line is consumed.
                return new KeyBlock(line, null);
            }
        };

        private final String tag;

        private BlockType(String tag) {
            this.tag = tag;
        }

        abstract HlsBlock parse(String line, BufferedReader reader) throws IOException;

        /**
         * The tag must be followed by a colon: "#EXTINF:10.0," gives MEDIA, while a bare "#EXTINF"
         * falls back to defaultType.
         */
        static BlockType fromLine(String line, BlockType defaultType) {
            for (BlockType type : values()) {
                if (type.tag != null && line.startsWith(type.tag + ":"))
                    return type;
            }
            return defaultType;
        }
    }

    private List<HlsBlock> blocks;
    private PlaylistBlock playlist;

    /**
     * Returns the next line with surrounding whitespace removed, skipping empty ones; null means
     * the end of input.
     */
    static String readNonBlankLine(BufferedReader br) throws IOException {
        for (; ; ) {
            String line = br.readLine();
            if (line == null)
                return null;
            line = line.trim();
            if (line.length() > 0)
                return line;
        }
    }

    public List<HlsBlock> getBlocks() {
        if (null == blocks) {
            throw new IllegalStateException("Method parse() must be invoked prior");
        }
        return blocks;
    }

    /**
     * The cast is unchecked, so T must match the block class built for that type, or reading an
     * element throws ClassCastException.
     */
    public <T extends HlsBlock> List<T> filterBlocks(List<HlsBlock> blocks, BlockType type) {
        List<T> collectedBlocks = new ArrayList<T>();
        for (HlsBlock block : blocks) {
            if (block.getType() == type)
                collectedBlocks.add((T) block);
        }
        return collectedBlocks;
    }

    /**
     * All state is reset on each call, so a parser can be reused and ids restart at 1.
     */
    public void parse(BufferedReader reader) throws IOException {
        blocks = new ArrayList<HlsBlock>();
        playlist = null;
        String line = readNonBlankLine(reader);
        int id = 0;
        while (null != line) {
            BlockType type = BlockType.fromLine(line, BlockType.SIMPLE);
            HlsBlock block = type.parse(line, reader);
            block.setId(++id);
            blocks.add(block);
            if (type == BlockType.PLAYLIST) {
                PlaylistBlock playlist = (PlaylistBlock) block;
                // keep the playlist with the highest bandwidth
                if (null == this.playlist || playlist.getBandwidth() > this.playlist.getBandwidth())
                    this.playlist = playlist;
            }
            line = readNonBlankLine(reader);
        }
    }

    /**
     * The stream is closed whether or not parsing succeeds, and any failure, including
     * IOException, is rethrown unchecked.
     */
    public void parse(InputStream in) {
        try {
            try {
                parse(new InputStreamReader(in, "utf-8"));
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            throw HlsParser.<RuntimeException>sneakyThrow(e);
        }
    }

    public void parse(InputStreamReader in) throws IOException {
        parse(new BufferedReader(in));
    }

    /**
     * The stream is not closed here; the writer overload flushes it after the last block.
     */
    public void writeBlocks(List<HlsBlock> blocks, OutputStream out, BlockRewriter rewriter) {
        try {
            writeBlocks(blocks, new OutputStreamWriter(out, "utf-8"), rewriter);
        } catch (Throwable e) {
            throw HlsParser.<RuntimeException>sneakyThrow(e);
        }
    }

    public void writeBlocks(List<HlsBlock> blocks, Writer writer, BlockRewriter rewriter)
            throws IOException {
        for (HlsBlock block : blocks) {
            if (null != rewriter) {
                // A rewriter that returns null drops the block, and null lines inside a block are
                // skipped.
                block = rewriter.rewrite(block);
                if (null == block)
                    continue;
            }

            for (String line : block.getLines()) {
                if (null != line) {
                    writer.write(line);
                    writer.write('\n');
                }
            }
        }
        writer.flush();
    }

    public PlaylistBlock getPlaylist() {
        return playlist;
    }

    public HlsParser() {
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged;
        // callers write "throw" on the result only to satisfy the compiler.
        throw (T) thrown;
    }
}
