/*
 * Asks for one category of downloader entries to be cleared. The event wraps a single EraseEvent,
 * whose string tag names the category. getByConst turns an integer choice into that category.
 */
package com.zenveria.android.event;

public class ClearDownloaderEvent extends BaseEvent {
    private final EraseEvent eraseEvent;

    public ClearDownloaderEvent(EraseEvent eraseEvent) {
        this.eraseEvent = eraseEvent;
    }

    /**
     * Delegates to the wrapped category, so a null EraseEvent makes this throw
     * NullPointerException.
     */
    public String getTag() {
        return eraseEvent.getTag();
    }

    public enum EraseEvent {
        ALL("clear_all_downloader"),
        FINISHED("clear_complete_downloader"),
        DOWNLOADING("clear_incomplete_downloader"),
        FAILED("clear_failed_downloader");

        private final String tag;

        EraseEvent(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return this.tag;
        }

        /**
         * Maps 0 to DOWNLOADING, 1 to FINISHED, 2 to FAILED and 3 to ALL. This numbering differs
         * from declaration order, so ordinal() cannot replace it. Any other value, such as 4,
         * throws RuntimeException.
         */
        public static EraseEvent getByConst(int value) {
            EraseEvent eraseEvent;

            switch (value) {
                case 0:
                    eraseEvent = DOWNLOADING;
                    break;
                case 1:
                    eraseEvent = FINISHED;
                    break;
                case 2:
                    eraseEvent = FAILED;
                    break;
                case 3:
                    eraseEvent = ALL;
                    break;
                default:
                    throw new RuntimeException("Unsupported erase type choice = " + value);
            }

            return eraseEvent;
        }
    }
}
