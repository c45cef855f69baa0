/*
 * Names media container formats by an upper-case id string, with NULL as the constant for a
 * missing or unrecognised format.
 */
package com.zenveria.android.enums;

import com.zenveria.android.utils.AppUtils;

public enum ContainerType {

    NULL(null), HLS("HLS"), MP4("MP4"), @Deprecated
    FLV("FLV"), @Deprecated
    RTMP("RTMP");

    public static ContainerType parse(final String s) {
        return valueOf(s, NULL);
    }

    /**
     * Matching is exact and case-sensitive; NULL has a null id, so it is returned only as the
     * default, never by matching.
     */
    public static ContainerType valueOf(final String s, final ContainerType defaultValue) {
        if (AppUtils.isNotEmpty(s)) {
            for (final ContainerType value : values()) {
                if (s.equals(value.stringId)) {
                    return value;
                }
            }
        }
        return defaultValue;
    }

    private final String stringId;

    private ContainerType(final String stringId) {
        this.stringId = stringId;
    }

    public String getStringId() {
        return stringId;
    }

    @Override
    public String toString() {
        return getStringId();
    }

}
