/*
 * Carries the connection status as ONLINE or OFFLINE. isOnline compares against ONLINE only, so a
 * null status reads as offline.
 */
package com.zenveria.android.event;

public class StatusEvent extends BaseEvent {

    private final Status status;

    public StatusEvent(Status status) {
        this.status = status;
    }
    
    // -- properties --
    
    public boolean isOnline() {
        return (status == Status.ONLINE);
    }
    
    // -- others --

    public static enum Status {
        /**
         * code() returns 1 for ONLINE and 0 for OFFLINE.
         */
        ONLINE(1), OFFLINE(0),;

        private final int code;

        private Status(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }

}
