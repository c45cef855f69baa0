/*
 * Counts read and written bytes for one media entry as a Range, where start is bytes written and
 * end is bytes read. When a parent Range is given, each value has the parent's matching value
 * added. Positive increments immediately update the entry's progress or downloaded bytes, and zero
 * or negative values are ignored. copyProgressTo and reset push the totals outward and notify the
 * entry.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.pieces.MediaEntry;

public class ProgressTracker implements Range
{
    private final MediaEntry entry;
    private final Range parent;
    private long readBytes;
    private long writtenBytes;

    public ProgressTracker(MediaEntry entry)
    {
        this(entry, null);
    }

    public ProgressTracker(MediaEntry entry, Range parent)
    {
        this.entry = entry;
        this.parent = parent;
    }

    @Override
    public long getStart()
    {
        // With a parent whose start is 4000 and 1000 bytes written here, getStart returns 5000.
        return parent != null ? writtenBytes + parent.getStart() : writtenBytes;
    }

    @Override
    public void setStart(long readBytes)
    {
        if (readBytes > 0)
        {
            this.readBytes += readBytes;
            // The entry receives the end including the parent's read bytes, not only this
            // tracker's own count.
            entry.setDownloadedBytes(getEnd());
        }
    }

    public void copyProgressTo(Range target)
    {
        target.setStart(readBytes);
        target.setEnd(writtenBytes);
        entry.notifyProgress();
    }

    @Override
    public long getEnd()
    {
        return parent != null ? readBytes + parent.getEnd() : readBytes;
    }

    @Override
    public void setEnd(long writtenBytes)
    {
        if (writtenBytes > 0)
        {
            this.writtenBytes += writtenBytes;
            entry.setProgress(getStart(), false);
        }
    }

    @Override
    public void reset()
    {
        entry.setProgress(getStart(), false);
        entry.setDownloadedBytes(getEnd());
        entry.notifyProgress();
    }

    public long getParentWrittenBytes()
    {
        return parent != null ? parent.getStart() : 0;
    }
}
