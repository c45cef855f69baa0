/*
 * An HLS block of one line that matched no known tag; HlsParser builds it for SIMPLE lines and
 * writeBlocks prints that line.
 */
package com.zenveria.android.downloader;

import java.util.Collections;
import java.util.List;

public class SimpleBlock extends HlsBlock {

    private final List<String> lines;

    SimpleBlock(String line) {
        super(HlsParser.BlockType.SIMPLE);
        // This is a fixed one-element list holding the trimmed, non-blank line it was given.
        this.lines = Collections.singletonList(line);
    }

    @Override
    public List<String> getLines() {
        return lines;
    }

    @Override
    public String toString() {
        return "SimpleBlock[id=" + getId() + ",lines=" + lines + "]";
    }
}
