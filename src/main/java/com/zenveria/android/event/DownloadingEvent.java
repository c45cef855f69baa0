/*
 * Reports one media entry's download progress as a coarse Status, plus a replayed flag that
 * defaults to false. statusOf collapses the entry's detailed download status into the six Status
 * values. Status then groups those values into active and done.
 */
package com.zenveria.android.event;

import com.zenveria.android.pieces.MediaEntry;

public class DownloadingEvent extends BaseEvent {

    private final Status status;
    private final MediaEntry entry;
    private final boolean replayed;

    public DownloadingEvent(Status status, MediaEntry entry) {
        this(status, entry, false);
    }

    public DownloadingEvent(Status status, MediaEntry entry, boolean replayed) {
        this.status = status;
        this.entry = entry;
        this.replayed = replayed;
    }

    /**
     * Maps REQUESTING to CONNECTING, LOADING to DOWNLOADING and SUCCEEDED to DOWNLOADED. FAILED,
     * NO_SPACE, UNAUTHENTICATED and UNKNOWN all map to FAILED, and CANCELLED or ERASED map to
     * CANCELED. Any other status keeps the default STARTED, and NO_SPACE, for example, yields
     * FAILED.
     */
    public static Status statusOf(MediaEntry entry) {
        Status result = Status.STARTED;
        switch (entry.getDownloadStatus()) {
            case REQUESTING:
                result = Status.CONNECTING;
                break;
            case LOADING:
                result = Status.DOWNLOADING;
                break;
            case SUCCEEDED:
                result = Status.DOWNLOADED;
                break;
            case FAILED:
            case NO_SPACE:
            case UNAUTHENTICATED:
            case UNKNOWN:
                result = Status.FAILED;
                break;
            case CANCELLED:
            case ERASED:
                result = Status.CANCELED;
                break;
        }
        return result;
    }

    public Status getStatus() {
        return status;
    }

    public MediaEntry getEntry() {
        return entry;
    }

    public boolean isReplayed() {
        return replayed;
    }

    @Override
    public String toString() {
        return "DownloadingEvent[status=" + status + ",entry=" + entry + "]";
    }

    public enum Status {
        STARTED,
        CONNECTING,
        DOWNLOADING,
        FAILED,
        CANCELED,
        DOWNLOADED;

        /**
         * isActive and isDone split the six values with no overlap, so exactly one of them is true
         * for any status.
         */
        public boolean isActive() {
            return (this == STARTED || this == CONNECTING || this == DOWNLOADING);
        }

        public boolean isDone() {
            return (this == FAILED || this == CANCELED || this == DOWNLOADED);
        }
    }
    
}
