/*
 * Kinds of item with integer ids; findById indexes values() directly, so it works only while each
 * integerId equals its constant's ordinal, as it does now.
 */
package com.zenveria.android.enums;

public enum ItemType {

    CHANNEL(0), @Deprecated
    SHOW(1), EPISODE(2), DOCUMENT(3);

    public static ItemType findById(final int id, final ItemType defaultItemType) {
        if (id >= 0) {
            final ItemType[] values = values();
            if (id < values.length) {
                return values[id];
            }
        }
        return defaultItemType;
    }

    private final int integerId;

    private ItemType(final int integerId) {
        this.integerId = integerId;
    }

    public int getIntegerId() {
        return integerId;
    }

}
