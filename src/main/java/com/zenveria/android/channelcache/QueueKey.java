package com.zenveria.android.channelcache;

import com.zenveria.android.model.ChannelId;

/**
 * Queue ordering key. equals and hashCode use only the channel, while ordering uses the mutable
 * sequence.
 */
class QueueKey implements Comparable<QueueKey> {
    private final ChannelId channelId;
    private long sequence;

    QueueKey(ChannelId channelId) {
        this.channelId = channelId;
    }

    // Higher sequence sorts first; distinct keys with equal sequence are ordered by identity.
    public int compareWith(QueueKey rhs) {
        int result = 0;
        if (rhs != this) {
            // The comparison is reversed, so the higher sequence sorts first: this at 5 against
            // rhs at 7 gives 1.
            result = rhs.sequence > sequence ? 1 : (rhs.sequence < sequence ? -1 : 0);
            if (result == 0) {
                if (!equals(rhs)) {
                    result = System.identityHashCode(this) - System.identityHashCode(rhs);
                }
            }
        }
        return result;
    }

    public ChannelId getChannelId() {
        return channelId;
    }

    /**
     * Changing the sequence while the key is held in a sorted collection leaves it out of order
     * there.
     */
    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    @Override
    public int compareTo(QueueKey another) {
        return compareWith(another);
    }

    @Override
    public boolean equals(Object another) {
        return another == this || ((QueueKey) another).channelId.equals(channelId);
    }

    @Override
    public int hashCode() {
        return channelId.hashCode();
    }

    @Override
    public String toString() {
        return "QueueKey[channel=" + channelId + "]";
    }
}
