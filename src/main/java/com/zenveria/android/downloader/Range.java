/*
 * Mutable long start and end positions, plus a reset whose effect each implementation defines.
 */
package com.zenveria.android.downloader;

public interface Range {
    public long getStart();

    public void setStart(long value);

    public long getEnd();

    public void setEnd(long value);

    void reset();
}
