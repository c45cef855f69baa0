/*
 * Key of the loader's waiting-task TreeMap: sorted by a changeable deadline, largest first, yet
 * equal to another key by the loaded key alone.
 */
package com.zenveria.android.utils;

class QueueKey implements Comparable {

    final private int hash;

    final Object key;

    final AbstractLoader owner;

    /**
     * Part of the sort order, so it is set before the key enters the queue; changing it means
     * removing and re-inserting the key.
     */
    private long deadline;

    QueueKey(AbstractLoader owner, Object key) {

        this.owner = owner;

        this.key = key;

        // Cached from the key; a null key throws NullPointerException here.
        this.hash = key.hashCode();
    }

    /**
     * Orders keys by descending deadline. Keys with the same deadline
     * compare as equal if their keys are equal, otherwise by identity hash.
     */
    public int compareKeys(QueueKey that) {

        if (that == this) { return 0; }

        int code = that.deadline > this.deadline ? 1 : (that.deadline < this.deadline ? -1 : 0);

        if (code != 0) { return code; }

        if (this.equals(that)) { return 0; }

        return System.identityHashCode(this) + -System.identityHashCode(that);

    }

    public void setDeadline(long deadline) {

        this.deadline = deadline;
    }

    @Override
    public int compareTo(Object other) {

        return compareKeys((QueueKey) other);
    }

    @Override
    public boolean equals(Object o) {

        return (o == this) || ((QueueKey) o).key.equals(key);

    }

    @Override
    public int hashCode() {

        return hash;
    }

    @Override
    public String toString() {

        return "QueueKey[key=" + key + "]";
    }
}
