package com.zenveria.android.utils;

/**
 * Load priority. Queues sort by the value of {@link #toLong(long)}, highest first, so a higher
 * priority goes ahead and, within one priority, the latest request goes first.
 */
public enum Priority {
    IMMEDIATE(60 * 60 * 1000L),
    NORMAL(0L),
    BACKGROUND(-60 * 60 * 1000L);

    private final long offset;

    private Priority(long offset) {
        this.offset = offset;
    }

    public long toLong(long now) {
        return now + offset;
    }
}
