package com.zenveria.android.pieces;

/**
 * Notification type with the code it is stored under.
 */
public enum DeviceSettings$NotificationType {
    NONE(0),
    EMAIL(1),
    PUSH(2);
    
    
    /**
     * This is the value written to the NOTIFICATION column.
     */
    final int code;
    
    private DeviceSettings$NotificationType(final int s) {
        this.code = s;
    }
    
    /**
     * Unknown codes fall back to NONE. For example, 5 gives NONE.
     */
    public static DeviceSettings$NotificationType getInstance(int i) {
        if (i == NONE.code) return NONE;
        if (i == EMAIL.code) return EMAIL;
        if (i == PUSH.code) return PUSH;
        return NONE;
    }
    
    public int code() {
        return code;
    }
}
