/*
 * Extends ProgressTracker for downloads split into segments. Its start is the parent's written
 * bytes plus an estimate built from the average bytes per segment. Callers set the total segment
 * count, reset the current counter at each segment's start and call completeSegment when each one
 * ends.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.pieces.MediaEntry;

public class EstimatingProgressTracker extends ProgressTracker
{
    private int totalSegments;
    private int completedSegments;
    private long completedBytes, currentBytes;

    public EstimatingProgressTracker(MediaEntry entry, Range parent)
    {
        super(entry, parent);
    }

    @Override
    public long getStart()
    {
        return getParentWrittenBytes() + estimateRemaining();
    }

    public void setTotalSegments(int totalSegments)
    {
        this.totalSegments = totalSegments;
    }

    @Override
    public void setEnd(long writtenBytes)
    {
        if (writtenBytes > 0)
        {
            currentBytes += writtenBytes;
        }
        super.setEnd(writtenBytes);
    }

    public void resetCurrent()
    {
        this.currentBytes = 0;
    }

    public void completeSegment()
    {
        completedSegments++;
        completedBytes += currentBytes;
    }

    /**
     * Adds completedSegments + 1 to the divisor so the in-progress segment counts. For example,
     * with 2 segments done holding 3000 bytes, 500 bytes into the third and 5 in total: the
     * average is 3500/3 ≈ 1166.7, times 3 remaining gives 3500, the max with 500 is 3500, and the
     * result is 6500.
     */
    public long estimateRemaining()
    {
        float averagePerSegment = (float) (currentBytes + completedBytes) / (completedSegments + 1);
        long remainingSegments = (totalSegments - completedSegments);
        long estimatedBytes = Math.round(averagePerSegment * remainingSegments);
        long adjustedForCurrentSegmentEstimate = Math.max(estimatedBytes, currentBytes);
        return completedBytes + adjustedForCurrentSegmentEstimate;
    }
}
